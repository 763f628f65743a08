/*
 * Lists the plugins registered with the PTController singleton, one row per id from getPluginIds,
 * each showing the plugin's name and two version strings over alternating background colours.
 * Every call re-reads the controller, so the count and the id array must agree at the moment the
 * list asks.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.R;

public class PluginListAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return PTController.instance().getPluginsCount();
    }

    @Override
    public Object getItem(int i) {
        PTController controller = PTController.instance();
        String[] keys = controller.getPluginIds();
        PTModule plugin = controller.getPlugin(keys[i]);

        return plugin;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.mosdk_form_about_item, parent, false);
        }

        // Position 0 uses the "odd" colour, counting rows from one.
        if (position % 2 == 0)
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_odd"));
        else
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_even"));

        PTController controller = PTController.instance();
        String[] keys = controller.getPluginIds();
        PTModule plugin = controller.getPlugin(keys[position]);
        String name = plugin.pluginName();
        String version = plugin.pluginVersion();
        String inVersion = plugin.pluginInVersion();
        // Builds "name version/inVersion"; for example name Pay, version 1.2 and inVersion 7 give
        // "Pay 1.2/7".
        String text = name + " " + version + "/" + inVersion;

        TextView tv;

        tv = (TextView) view.findViewById(R.id.mosdk_tv_text);
        tv.setText(text);

        return view;
    }
}

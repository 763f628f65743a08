/*
 * Feeds the auth entries held by the PTController singleton into list rows, reading the controller
 * afresh on every call so the list follows its current state. A row is found by taking the id at
 * that position in getAuthIds and fetching that auth. Each row shows the auth's name and small
 * picture, both looked up as resources by name, over alternating background colours.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOAuth;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.R;

public class AuthListAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return PTController.instance().getAuthsCount();
    }

    @Override
    public Object getItem(int i) {
        PTController controller = PTController.instance();
        String[] keys = controller.getAuthIds();
        MOAuth auth = controller.getAuth(keys[i]);

        return auth;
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
            view = LayoutInflater.from(context).inflate(R.layout.mosdk_form_talist_item, parent, false);
        }

        // Even indices take the "odd" colour because rows count from one on screen: position 0 is
        // row 1.
        if (position % 2 == 0)
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_odd"));
        else
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_even"));

        PTController controller = PTController.instance();
        String[] keys = controller.getAuthIds();
        MOAuth auth = controller.getAuth(keys[position]);
        // The user id is used as a string resource name to look up the label.
        String name = MOUtil.getStringByName(context, auth.getUserId());

        TextView tv;
        ImageView iv;

        tv = (TextView) view.findViewById(R.id.mosdk_tv_text);
        tv.setText(name);  // name

        iv = (ImageView) view.findViewById(R.id.mosdk_iv_icon);
        ImageView gt = (ImageView) view.findViewById(R.id.mosdk_iv_gt);

        iv.setImageResource(MOUtil.getDrawableResId(context, auth.getPictureUrl(MOAuth.SIZE.SMALL)));
        gt.setImageResource(R.drawable.mosdk_platform_gt2);
        tv.setTextColor(MOUtil.getColorByName(context, "mosdk_view_list_item_name_cr3"));

        return view;
    }
}

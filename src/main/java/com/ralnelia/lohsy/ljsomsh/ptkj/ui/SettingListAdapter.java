/*
 * Renders a fixed two-row settings list whose labels come from string resources chosen by
 * position, each with the same icon, arrow and text colour over alternating backgrounds. No data
 * backs the rows: getItem returns no useful object, so callers tell the rows apart by position
 * alone.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.R;

public class SettingListAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // Only positions 0 and 1 exist, which is exactly what the switch below covers.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return "";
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
            view = LayoutInflater.from(context).inflate(R.layout.mosdk_form_setting_item, parent, false);
        }

        if (position % 2 == 0)
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_odd"));
        else
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_even"));

        String name = "";
        // Position 0 takes the i0 string and position 1 the i4 string; any other position would
        // leave the label empty.
        switch (position) {
            case 0:
                name = MOUtil.getStringByName(context, "mosdk_str_settingt_form_i0");
                break;
            case 1:
                name = MOUtil.getStringByName(context, "mosdk_str_settingt_form_i4");
                break;
        }

        TextView tv;
        ImageView iv;

        tv = (TextView) view.findViewById(R.id.mosdk_tv_text);
        tv.setText(name);

        iv = (ImageView) view.findViewById(R.id.mosdk_iv_icon);
        ImageView gt = (ImageView) view.findViewById(R.id.mosdk_iv_gt);

        // Icon, arrow and text colour are looked up by resource name on every bind and are the
        // same for both rows.
        iv.setImageResource(MOUtil.getDrawableResId(context, "mosdk_platform_r1"));
        gt.setImageResource(MOUtil.getDrawableResId(context, "mosdk_platform_gt2"));
        tv.setTextColor(MOUtil.getColorByName(context, "mosdk_view_list_item_name_cr3"));

        return view;
    }
}

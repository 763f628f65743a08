/*
 * Lists the users held by the Plugin singleton with a display name, an account-type icon and an
 * arrow, over alternating background colours. The first row is styled apart from the rest with its
 * own arrow image and text colour. All data is read from Plugin on each call, so the rows follow
 * its current user list.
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
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;

public class UserListAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return Plugin.getInstance().getUserCount();
    }

    @Override
    public Object getItem(int i) {
        return Plugin.getInstance().getUser(i);
    }

    @Override
    public long getItemId(int i) {
        // Long.parseLong throws NumberFormatException if the user's id is not a decimal number.
        return Long.parseLong(Plugin.getInstance().getUser(i).getID());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.mosdk_form_users_item, parent, false);
        }

        // Position 0 counts as row 1 and so takes the "odd" colour.
        if (position % 2 == 0)
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_odd"));
        else
            view.setBackgroundColor(MOUtil.getColorByName(context, "mosdk_platform_color_line_even"));

        PTUser user = (PTUser) getItem(position);

        TextView tv;
        ImageView iv;
        ImageView gt;

        String displayName = MOUtil.getAccountDisplayName(context, user);

        tv = (TextView) view.findViewById(R.id.mosdk_tv_text);
        tv.setText(displayName);  // name

        iv = (ImageView) view.findViewById(R.id.mosdk_iv_icon);
        // Guests get one platform icon and plain accounts another; quick accounts show Facebook if
        // bound, else Google if bound, with Facebook winning when both are.
        if (user.isGuestAccount()) {
            iv.setImageResource(R.drawable.mosdk_caltanix_icon_g_48);
        } else if (user.isQuickAccount()) {
            // A quick account bound to neither Facebook nor Google shows no icon.
            if (user.isFacebookBound()) {
                iv.setImageResource(R.drawable.mosdk_facebook_icon_48);
            } else if (user.isGoogleBound()) {
                iv.setImageResource(R.drawable.mosdk_google_icon_48);
            } else {
                iv.setImageDrawable(null);
            }
        } else {
            iv.setImageResource(R.drawable.mosdk_caltanix_icon_48);
        }

        gt = (ImageView) view.findViewById(R.id.mosdk_iv_gt);

        // Both branches set the arrow and the text colour, so a recycled view that once held row 0
        // does not keep its styling.
        if (position == 0) {
            gt.setImageResource(R.drawable.mosdk_platform_gt1);
            tv.setTextColor(MOUtil.getColorByName(context, "mosdk_view_list_item_name_cr1"));
        }
        else {
            gt.setImageResource(R.drawable.mosdk_platform_gt2);
            tv.setTextColor(MOUtil.getColorByName(context, "mosdk_view_list_item_name_cr2"));
        }

        return view;
    }
}

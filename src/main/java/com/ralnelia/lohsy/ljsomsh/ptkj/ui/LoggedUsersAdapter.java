/*
 * Lists the users held by the Plugin singleton, each row with a display name, an account-type icon
 * and a delete button. Tapping the name calls the listener's selectItem; tapping delete goes
 * through this adapter's onClick, which removes the user from Plugin, saves the list, refreshes
 * the rows and then calls deletedItem. With a null listener, taps still delete but nothing is
 * reported.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;

public class LoggedUsersAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ListView listView;
	private UserActionListener listener;

	public static interface UserActionListener {
		public void selectItem(int position,PTUser user);
		public void deletedItem(int position,PTUser user);
	}
	/**
	 * This context is the one used to save users after a delete; rows are inflated with the
	 * parent's context instead.
	 */
	public LoggedUsersAdapter(ListView listView,UserActionListener listener,Context context) {
		this.listView = listView;
		this.listener = listener;
		this.context = context;
	}
	@Override
	public int getCount() {
		return Plugin.getInstance().getUserCount();
	}

	@Override
	public Object getItem(int position) {
		return Plugin.getInstance().getUser(position);
	}

	@Override
	public long getItemId(int position) {
		// The user's id string must parse as a long, or Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(Plugin.getInstance().getUser(position).getID());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		View view = convertView;
		if (null == view) {
			view = LayoutInflater
					.from(context)
					.inflate(
							R.layout.mosdk_login_form_logged_users_listview_cell_layout,
							null);
		}

		final PTUser user = (PTUser) getItem(position);
		TextView tv = (TextView) view
				.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_textview);
		tv.setText(MOUtil.getAccountDisplayName(context, user));
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(listener != null) listener.selectItem(position, user);
			}
		});

		ImageView tip_image = (ImageView) view
				.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_tip_image);
		// Guest and plain accounts both get the avatar; only quick accounts switch on their
		// binding, and Facebook wins when both are bound.
		if (user.isGuestAccount()) {
			tip_image
					.setImageResource(R.drawable.mosdk_login_form_logged_user_avatar);
		} else if (user.isQuickAccount()) {
			// A quick account bound to neither Facebook nor Google shows no icon.
			if (user.isFacebookBound()) {
				tip_image
						.setImageResource(R.drawable.mosdk_login_form_facebook_tip);
			} else if (user.isGoogleBound()) {
				tip_image.setImageResource(R.drawable.mosdk_login_form_google_tip);
			} else {
				// Clearing the drawable stops a recycled row from keeping the icon of the user it
				// showed before.
				tip_image.setImageDrawable(null);
			}
		} else {
			tip_image
					.setImageResource(R.drawable.mosdk_login_form_logged_user_avatar);
		}

		ImageButton delButton = (ImageButton) view
				.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_delete_user);
		// The position is stored as the tag so the shared click handler can tell which row was
		// hit.
		delButton.setTag(position);

		delButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {

		int position = Integer.parseInt(v.getTag().toString());
		PTUser user = (PTUser) getItem(position);

		Plugin plugin = Plugin.getInstance();
		// The user is read before removal, so the listener still gets the deleted user object and
		// its old position.
		plugin.removeUser(user.getID());
		plugin.saveUsers(context);

		notifyDataSetChanged();
		if(listener != null) listener.deletedItem(position, user);
	}
}

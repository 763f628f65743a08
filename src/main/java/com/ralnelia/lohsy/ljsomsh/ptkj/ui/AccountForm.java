/*
 * Displays one stored user's account card and lets the player enter with that user, log out, bind
 * a guest or quick account, or open settings. The constructor reads the user from args under
 * "arg.user" and stores it in mUser. Title, icon, text colour and button visibility depend on two
 * things: whether the user is a guest or quick account, and whether the activity case is
 * "case.user.center". The button handlers hand off to Plugin, or switch forms through
 * PTActivity.state, using mUser.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTLogoutCallBack;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class AccountForm extends BaseForm implements PTConstants {

	public AccountForm(PTActivity activity, HashMap<String, Object> args) {
		super(activity);

		Context context = getContext();
		setContentView(R.layout.mosdk_form_account);

		// When the argument is missing or not a PTUser, the constructor returns after setting the
		// layout. mUser then stays null and no button listeners are attached.
		Object userObject = args.get("arg.user");
		if (userObject == null || !(userObject instanceof PTUser)) {
			PTLog.info("AccountForm.<init>: invalid user");
			return;
		}

		PTUser user = (PTUser) userObject;
		// True when the activity was opened as the user center. It shows close instead of back and
		// hides the enter button.
		boolean incase = "case.user.center".equals(activity.getCase());
		mUser = user;
		boolean isGuestOrQuick = mUser.isGuestAccount();
		// True when the account is either a guest or a quick account. For example, a quick account
		// that is not a guest gives false from the first call, then true from isQuickAccount.
		isGuestOrQuick = isGuestOrQuick ? isGuestOrQuick : mUser.isQuickAccount();

		ImageButton backButton = (ImageButton) findViewById(R.id.mosdk_id_back);
		// Back and close are never shown together: only close shows in the user center, and only
		// back shows elsewhere.
		backButton.setVisibility(incase ? View.INVISIBLE : View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		ImageButton closeButton = (ImageButton) findViewById(R.id.mosdk_id_close);
		closeButton.setVisibility(incase ? View.VISIBLE : View.INVISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-enables the floating window before the form is dismissed, so it can show
				// again once the user center closes.
				PTController.instance().enableFloatWondowToShow(context);
				onClose();
			}

		});

		TextView titleTextView = (TextView) findViewById(R.id.mosdk_tv_title);
		// Guest is checked before quick, so an account reporting both gets the guest title.
		String title = mUser.isGuestAccount() ? MOUtil.getStringByName(context, "mosdk_str_account_form_title_guest")
				: (mUser.isQuickAccount() ? MOUtil.getStringByName(context, "mosdk_str_account_form_title_ta")
						: MOUtil.getStringByName(context, "mosdk_str_account_form_title_mo"));
		titleTextView.setText(title);

		ImageView iconImageView = (ImageView) findViewById(R.id.mosdk_iv_icon);
		if (mUser.isGuestAccount()) {
			iconImageView.setImageResource(R.drawable.mosdk_caltanix_icon_g_120);
		} else if (mUser.isQuickAccount()) {
			if (mUser.isFacebookBound()) {
				iconImageView.setImageResource(R.drawable.mosdk_facebook_icon_120);
			} else if (mUser.isGoogleBound()) {
				iconImageView.setImageResource(R.drawable.mosdk_google_icon_120);
			}
		} else {
			iconImageView.setImageResource(R.drawable.mosdk_caltanix_icon_120);
		}

		TextView userTextView = (TextView) findViewById(R.id.mosdk_tv_user);
		// Guest and quick accounts use the second colour and full accounts use the first.
		userTextView.setTextColor(MOUtil.getColorByName(context, isGuestOrQuick ? "mosdk_view_list_item_name_cr2" : "mosdk_view_list_item_name_cr1"));
		userTextView.setText(MOUtil.getAccountDisplayName(context, mUser));

		Button logoutButton = (Button) findViewById(R.id.mosdk_id_logout);
		// Logout shows only for full accounts and bind only for guest or quick ones, so exactly
		// one of the two is visible.
		logoutButton.setVisibility(isGuestOrQuick ? View.INVISIBLE : View.VISIBLE);
		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLogout();
			}

		});

		Button bindButton = (Button) findViewById(R.id.mosdk_id_bind);
		bindButton.setVisibility(isGuestOrQuick ? View.VISIBLE : View.INVISIBLE);
		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBind();
			}

		});

		Button enterButton = (Button) findViewById(R.id.mosdk_id_enter);
		enterButton.setVisibility(incase ? View.INVISIBLE : View.VISIBLE);
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEnter();
			}

		});

		// The settings button is visible only in the user center when isSettingVisible returns
		// false. When it returns true, the settings button is hidden and whichever of bind or
		// logout is showing is widened to fill the row.
		boolean settingVisible = Plugin.getInstance().isSettingVisible();
		Button settingButton = (Button) findViewById(R.id.mosdk_id_setting);
		if (incase) {
			if (settingVisible) {
				settingButton.setVisibility(View.INVISIBLE);
				if (isGuestOrQuick) {
					// The layout params are changed and set back with setLayoutParams so that the
					// new width is applied.
					ViewGroup.LayoutParams bindParams = bindButton.getLayoutParams();
					bindParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					bindButton.setLayoutParams(bindParams);
				} else {
					ViewGroup.LayoutParams logoutParams = logoutButton.getLayoutParams();
					logoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					logoutButton.setLayoutParams(logoutParams);
				}	
			} else {
				settingButton.setVisibility(View.VISIBLE);
			}	
		} else {
			settingButton.setVisibility(View.INVISIBLE);
		}
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSetting();
			}

		});
	}

	@Override
	public void onBackPressed() {
		PTActivity activity = getActivity();
		// With nothing to go back to, back does nothing and this form stays on screen.
		if (!activity.canBack()) {
			return;
		}
		activity.back();
	}

	private void onClose() {
		PTActivity activity = getActivity();
		activity.dismiss();
	}

	private void onBind() {
		PTActivity activity = getActivity();
		// BindForm reads the user from the same "arg.user" key.
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("arg.user", mUser);
		activity.state(BindForm.class, args, true);
	}

	private void onLogout() {
		PTActivity activity = getActivity();
		// The uid is read before logout. Afterwards the user is removed from the plugin and the
		// updated list is saved.
		String uid = mUser.getID();
		Plugin plugin = Plugin.getInstance();
		// Logs the current user out, which also tells the logout listener.
		PTController.instance().logout(activity);
		plugin.removeUser(uid);
		plugin.saveUsers(activity);

		// If other stored users remain, the player goes to the user list; otherwise to the login
		// form. Both branches call clear() before switching.
		if (plugin.getUserCount() > 0) {
			activity.clear();
			activity.state(UsersForm.class);
		} else {
			activity.clear();
			activity.state(LoginForm.class);
		}
	}

	private void onEnter() {
		PTController controller = PTController.instance();
		// With no login listener set, the token login is skipped and only a log line is written.
		if (controller.getLoginListener() == null) {
			PTLog.info("LoginView.login: invalid listener");
			return;
		}

		PTActivity activity = getActivity();
		Plugin plugin = Plugin.getInstance();
		plugin.tokenLogin(activity, mUser);
	}

	private void onSetting() {
		PTActivity activity = getActivity();
		activity.state(SettingForm.class, true);
	}

	/**
	 * Set once in the constructor from args. It is null when the argument was invalid, and in that
	 * case no handler that reads it is attached.
	 */
	private PTUser mUser;
}

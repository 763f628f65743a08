/*
 * Binds a guest or quick account by collecting a new username, a password entered twice and an
 * email, checking each in a fixed order. It then passes the user's id, the username, an MD5 of the
 * password and the email to Plugin.bindAccount. The user arrives in args under "arg.user" and is
 * shown with a small icon and name. Validation stops at the first failed check and shows that
 * check's localized message. A reset button clears all four fields.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class BindForm extends BaseForm implements PTConstants {

	public BindForm(PTActivity activity, HashMap<String, Object> args) {
		super(activity);

		Context context = getContext();
		// The window background is set before the content view is applied.
		getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
		setContentView(R.layout.mosdk_form_bind);

		Object userObject = args.get("arg.user");
		// On an invalid argument the constructor returns early: the edit fields, listeners and
		// mResetButton are left unset.
		if (userObject == null || !(userObject instanceof PTUser)) {
			PTLog.info("AccountForm.<init>: invalid user");
			return;
		}

		PTUser user = (PTUser) userObject;
		ImageView iconImageView = (ImageView) findViewById(R.id.mosdk_iv_icon);
		// The icon follows the same rules as AccountForm but at the smaller size. A quick account
		// bound to neither provider keeps the layout's image.
		if (user.isGuestAccount()) {
			iconImageView.setImageResource(R.drawable.mosdk_caltanix_icon_g_48);
		} else if (user.isQuickAccount()) {
			if (user.isFacebookBound()) {
				iconImageView.setImageResource(R.drawable.mosdk_facebook_icon_48);
			} else if (user.isGoogleBound()) {
				iconImageView.setImageResource(R.drawable.mosdk_google_icon_48);
			}
		} else {
			iconImageView.setImageResource(R.drawable.mosdk_caltanix_icon_48);
		}

		TextView userTextView = (TextView) findViewById(R.id.mosdk_tv_user);
		// Always uses the second colour, the one AccountForm uses for guest and quick accounts,
		// which are the only accounts shown its bind button.
		userTextView.setTextColor(MOUtil.getColorByName(context, "mosdk_view_list_item_name_cr2"));
		userTextView.setText(MOUtil.getAccountDisplayName(context, user));

		mETUser = (EditText) findViewById(R.id.mosdk_et_user);
		mETPwd1 = (EditText) findViewById(R.id.mosdk_et_pwd1);
		mETPwd2 = (EditText) findViewById(R.id.mosdk_et_pwd2);
		mETEmail = (EditText) findViewById(R.id.mosdk_et_email);

		ImageButton backButton = (ImageButton) findViewById(R.id.mosdk_id_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		Button resetButton = (Button) findViewById(R.id.mosdk_id_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mETUser.setText("");
				mETPwd1.setText("");
				mETPwd2.setText("");
				mETEmail.setText("");
			}

		});

		Button bindButton = (Button) findViewById(R.id.mosdk_id_join);
		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the username is trimmed. The passwords and the email are taken exactly as
				// typed.
				String username = mETUser.getText().toString().trim();
				String pwd1 = mETPwd1.getText().toString();
				String pwd2 = mETPwd2.getText().toString();
				String email = mETEmail.getText().toString();

				// The order is: username empty, username alphanumeric, password empty, password
				// rule, confirmation empty, passwords match, email empty, email format. Only the
				// first failure is reported.
				if (username == null || username.isEmpty()) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_acc_new_empty");
					return;
				}

				if (!MOUtil.isAlphanumeric(username)) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_invalid_acc");
					return;
				}

				if (pwd1 == null || pwd1.isEmpty()) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_pwd_empty");
					return;
				}

				if (!MOUtil.isValidPassword(pwd1)) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_pwd1_invalid");
					return;
				}

				if (pwd2 == null || pwd2.isEmpty()) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_pwd2_empty");
					return;
				}

				// Only pwd1 is checked against the password rule; pwd2 only has to equal it.
				if (!pwd1.equals(pwd2)) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_pwd2_n_match");
					return;
				}

				if (email == null || email.isEmpty()) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_email_empty");
					return;
				}

				if (!MOUtil.isValidEmail(email)) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_email_invalid");
					return;
				}

				// The bind call receives the MD5 digest, not the typed password. A digest that is
				// not 32 hex characters is reported as an account or password error.
				String password = MOUtil.md5(pwd1);
				if (!MOUtil.isHex32(password)) {
					MOUtil.showInfoByKey(context, "mosdk_str_i_acc_or_pwd_error");
					return;
				}

				// The user captured from the constructor supplies the id of the account being
				// bound.
				bind((user.getID()), username, password, email);
			}

		});
        // The field holds the join button, not the reset button, so setAllBtnSendersEnable
        // re-enables join.
        mResetButton = bindButton;
	}

	@Override
	public void onBackPressed() {
		PTActivity activity = getActivity();
		activity.back();
	}

	private void bind(String uid, String username, String password, String email) {
		PTController controller = PTController.instance();
		// Without a login listener, the bind is not sent and only a log line is written.
		if (controller.getLoginListener() == null) {
			PTLog.info("BindView.bind: invalid listener");
			return;
		}

		PTActivity activity = getActivity();
		Plugin plugin = Plugin.getInstance();
		plugin.bindAccount(activity, uid, username, password, email);
	}

	/**
	 * Re-enables the join button; nothing in this form disables it.
	 */
	public void setAllBtnSendersEnable() {
		mResetButton.setEnabled(true);
	}

	private EditText mETUser;

	private EditText mETPwd1;

	private EditText mETPwd2;

	private EditText mETEmail;
	private Button mResetButton;
}

/*
 * Collects a new password twice for the account name passed in args under "arg.user.name" and
 * sends its MD5 through ResetPasswordRequest. On success it stores the returned user in the plugin
 * and completes the login. Control flows from resetPW, which validates input, to
 * sendResetPwRequest, which issues the request with a callback, to loginUser, which turns the
 * server's JSON into a stored PTUser. If the account argument is missing or empty, the constructor
 * returns before wiring the fields and the reset button.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralnelia.lohsy.ljsomsh.DataCallback;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ptkj.request.ResetPasswordRequest;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DLResetPWForm extends BaseForm implements PTConstants {


	public DLResetPWForm(PTActivity activity, HashMap<String, Object> args) {
		super(activity);

		getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
		setContentView(R.layout.mosdk_form_reset_password_layout);

		// The back button is shown only when the activity has a previous form to return to.
		boolean backEnabled = activity.canBack();
		// The id is resolved by resource name at run time rather than through R.id.
		ImageButton backButton = (ImageButton) findViewById(MOUtil.getIdResId(getContext(), "mosdk_id_back"));
		backButton.setVisibility(backEnabled ? View.VISIBLE : View.INVISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		account = (String) args.get("arg.user.name");
		// With no account there is nothing to reset, so the password fields and the button are
		// left without listeners.
		if (account == null || account.isEmpty()){
			return;
		}
		pwEditText = (EditText) findViewById(R.id.mosdk_pw_account);
		repeatPwEditText = (EditText) findViewById(R.id.mosdk_pw_account_repeat);
		resetBtn = (Button) findViewById(R.id.mosdk_reset_password_btn);
		resetBtn.setEnabled(true);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				resetPW();
			}
		});
	}

	private void resetPW(){
		Context context = getContext();
		String pwd1=pwEditText.getText().toString();
		String pwd2=repeatPwEditText.getText().toString();
		String password ;
		if (pwd1 == null || pwd1.isEmpty()) {
			pwEditText.requestFocus();
			MOUtil.showInfoByKey(context, "mosdk_str_i_pwd_empty");
			return;
		}
		// The digest is checked before the confirmation fields, so an unusable hash is reported
		// even while the second field is still empty.
		password = MOUtil.md5(pwd1);
		if (!MOUtil.isHex32(password)) {
			MOUtil.showInfoByKey(context, "mosdk_str_i_acc_or_pwd_error");
			return;
		}
		if (pwd2 == null || pwd2.isEmpty()) {
			repeatPwEditText.requestFocus();
			MOUtil.showInfoByKey(context, "mosdk_str_i_pwd2_empty");
			return;
		}
		// The two entries must match exactly; they are not trimmed.
		if (!pwd1.equals(pwd2)) {
			MOUtil.showInfoByKey(context, "mosdk_str_i_pwd2_n_match");
			return;
		}
		password = MOUtil.md5(pwd1);
		if (!MOUtil.isHex32(password)) {
			MOUtil.showInfoByKey(context, "mosdk_str_i_acc_or_pwd_error");
			return;
		}
		sendResetPwRequest(password);
	}

	private void sendResetPwRequest(String password){
		// A new request is made on each click, and its callback refers back to this form.
		ResetPasswordRequest request = new ResetPasswordRequest(getActivity());
		request.setCallback(new DataCallback() {
			@Override
			public void onResult(int code, Object data) {
				// The button is re-enabled on both success and error.
				resetBtn.setEnabled(true);
				MOUtil.showInfoByKey(DLResetPWForm.this.getContext(),"mosdk_str_reset_password_form_form_tip_for_reset_password_success");
				// Casts the loader's success data to JSONObject; loginUser then reads uid, account
				// and token from it.
				loginUser((JSONObject)data);
			}

			@Override
			public void onError(PTError error) {
				resetBtn.setEnabled(true);
				PTLog.error("mosdk: code = "+error.getCode() +",message = "+error.getMessage());
				// The server's error text, or an empty string for non-server failures, is shown as
				// a toast.
				MOUtil.showToast(DLResetPWForm.this.getContext(),"",error.getMessage());
			}
		});
		request.resetPassword(account,password);
	}

	private void loginUser(JSONObject data){
		// The plugin is fetched by its class-name string through the controller and cast to
		// Plugin.
		Plugin plugin = (Plugin) PTController.instance().getPlugin("com.ralnelia.lohsy.ljsomsh.ptkj.Plugin");
		try {
			String username;
			// A missing key throws JSONException. The catch only logs it, so the form stays open
			// with no message.
			String uid = data.getString("uid");
			username = data.getString("account");
			String token = data.getString("token");
			PTActivity activity = getActivity();
			// A new uid is refused once the stored count has reached the maximum. For example,
			// with a maximum of 5 and 5 users stored, a new uid sends the player back to login,
			// while a uid already stored passes this check.
			if ((!plugin.hasUser(uid)) && (plugin.getUserCount() >= plugin.getMaxAccounts())) {
				MOUtil.showErrorByKey(activity, "mosdk_str_i_acc_num_limit");
				activity.clear();
				activity.state(LoginForm.class);
				return;
			}

			PTUser user = plugin.addUser(activity, uid, username, token, true, true,true);
			// A null result from addUser is shown as an internal error, and login does not
			// proceed.
			if (user == null) {
				MOUtil.showErrorByKey(activity, "mosdk_str_i_internal_error");
				return;
			}

			plugin.onLoginSuccess(activity, user);

		} catch (JSONException e) {
			PTLog.info("mosdk: " + e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		PTActivity activity = getActivity();
		// With no previous form, back is ignored.
		if (!activity.canBack()) {
			return;
		}

		activity.back();
	}

	private void onClose() {
		PTActivity activity = getActivity();
		activity.dismiss();
	}

	/**
	 * Set from args in the constructor and sent as the account for the reset request.
	 */
	private String account;
	private EditText pwEditText;
	private EditText repeatPwEditText;
	private Button resetBtn;
}

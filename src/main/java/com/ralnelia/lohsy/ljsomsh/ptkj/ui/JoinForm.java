/*
 * Shows an account sign-up form inside a PTActivity, collecting a user name, a password typed
 * twice and an email. The join button checks the fields in a fixed order: account, password,
 * confirmation, email, then the password hash. It stops at the first failure, showing a message
 * looked up by key and recording a "joinfail" statistics event. Only when every check passes does
 * it pass the trimmed name, hashed password and email to join. The close button and the back key
 * both return through the activity's back method.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class JoinForm extends BaseForm {

	private EditText mETUser;
	private EditText mETPwd1;
	private EditText mETPwd2;
	private EditText mETEmail;
    private Button joinButton;

	public JoinForm(PTActivity activity, HashMap<String, Object> info) {
		super(activity);

		final Context context = this.getContext();

        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
		setContentView(R.layout.mosdk_form_join);

		mETUser = (EditText) findViewById(R.id.mosdk_et_user);
		mETPwd1 = (EditText) findViewById(R.id.mosdk_et_pwd1);
		mETPwd2 = (EditText) findViewById(R.id.mosdk_et_pwd2);
		mETEmail = (EditText) findViewById(R.id.mosdk_et_email);

        ImageButton ibClose = (ImageButton)findViewById(R.id.mosdk_id_back);
        // Closing goes through onBackPressed, so it behaves the same as the hardware back key.
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		/* Reset button */
		Button bt = (Button) findViewById(R.id.mosdk_id_reset);
        bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/* Reset input text. */
				mETUser.setText("");
				mETPwd1.setText("");
				mETPwd2.setText("");
                mETEmail.setText("");
			}
		});

		/* Join button */
		bt = (Button) findViewById(R.id.mosdk_id_join);
        bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only the user name is trimmed; the passwords and email are used exactly as
				// typed, so surrounding spaces in them are kept.
				String user = mETUser.getText().toString().trim();
				String pwd1 = mETPwd1.getText().toString();
				String pwd2 = mETPwd2.getText().toString();
                String email = mETEmail.getText().toString();

                // Recorded on every tap before any check, so a failed attempt logs both "join" and
                // "joinfail".
                PTController.instance().customEventStatistics("join");

                if((user != null) && (!user.isEmpty()) && (MOUtil.isValidAccount(user))) {
                    // do nothing
                }
                else {
                    // The empty case is tested first, so a blank field gets the empty message
                    // rather than the invalid one.
                    if(user == null || user.isEmpty()) {
                        MOUtil.showInfoByKey(context, "mosdk_str_i_acc_new_empty");
                    } else if (MOUtil.isValidAccount(user) == false) {
                        MOUtil.showInfoByKey(context, "mosdk_str_i_invalid_acc");
                    }
                    PTController.instance().customEventStatistics("joinfail");
                    return;
                }
				
				/* Check if the pwd1 is empty or invalid. */
				if ((pwd1 != null) && (!pwd1.isEmpty()) && (MOUtil.isValidPassword(pwd1))) {
					// Do nothing
				} 
                else {
					if(pwd1 == null || pwd1.isEmpty())
						MOUtil.showInfoByKey(context, "mosdk_str_i_pwd_empty");
					else
						MOUtil.showInfoByKey(context, "mosdk_str_i_pwd1_invalid");
					
					PTController.instance().customEventStatistics("joinfail");
					return;
				}
				
				/* Check if the pwd2 is empty or it doesn't match with pwd1. */
				if ((pwd2 != null) && (!pwd2.isEmpty()) && (pwd1.equals(pwd2))) {
					// Do nothing...
				} 
                else {
					if(pwd2 == null || pwd2.isEmpty())
						MOUtil.showInfoByKey(context, "mosdk_str_i_pwd2_empty");
					else
						MOUtil.showInfoByKey(context, "mosdk_str_i_pwd2_n_match");
					
					PTController.instance().customEventStatistics("joinfail");
					return;
				}

                /* Check if the input email address is valid. */
                if((email != null) && (!email.isEmpty()) && (MOUtil.isValidEmail(email))) {
                    // do nothing....
                }
                else {
                    if(email == null || email.isEmpty())
                        MOUtil.showInfoByKey(context, "mosdk_str_i_email_empty");
                    else
                        MOUtil.showInfoByKey(context, "mosdk_str_i_email_invalid");

                    PTController.instance().customEventStatistics("joinfail");
                    return;
                }

                // Only the hash leaves this form; a result that is not 32 hex characters aborts
                // with the generic account-or-password message.
                String hashedPwd = MOUtil.hashPassword(pwd1);
                if(!MOUtil.isHex32(hashedPwd)) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_acc_or_pwd_error");
                    PTController.instance().customEventStatistics("joinfail");
                    return;
                }


                join(user, hashedPwd, email);
			}
		});

        // Kept so setAllBtnSendersEnable can turn the join button back on; nothing in this class
        // turns it off.
        joinButton = bt;
	}

    @Override
    public void onBackPressed() {
        // Navigation is left to the activity instead of the form closing itself.
        PTActivity activity = getActivity();
        activity.back();
    }
	
	public void join(String user, String pwd, String email) {
		// Without a login listener the request is dropped with only a log line and a "joinfail"
		// event, and the user sees no message.
		if(PTController.instance().getLoginListener() == null) {
			PTLog.info("LoginView.login: invalid listener");
			PTController.instance().customEventStatistics("joinfail");
			return;
		}

        // Receives the already hashed password from the click handler, not the typed one.
        Plugin.getInstance().joinAccount(getActivity(), user, pwd, email);
	}

    public void setAllBtnSendersEnable() {
        joinButton.setEnabled(true);
    }
}

/*
 * Runs a two-step password recovery screen: the user requests a verification code by account and
 * email, then submits that code to move on to the reset form. Requesting a code disables its
 * button. On success it starts a one-second repeating timer whose tasks post "slot.appin.timer"
 * through PTController. This form registers for that slot, so each post reaches slotHandled and
 * then onTimer, which counts mSeconds down on the button label. The countdown, the timer and the
 * slot registration are shared across these methods, and onStop tears down both the registration
 * and the timer.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralnelia.lohsy.ljsomsh.DataCallback;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.SlotListener;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ptkj.request.CheckCodeRequest;
import com.ralnelia.lohsy.ljsomsh.ptkj.request.SendMailRequest;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DLVerificationForm extends BaseForm implements PTConstants, SlotListener {

    private EditText accountEditText;
    private EditText emailEditText;
    private EditText checkNumberEditText;
    private Button getCheckNumberBtn;
    private Button resetPasswordBtn;
    /**
     * Null while no countdown runs; it is created in the send-mail success callback and is
     * cancelled and cleared both when the countdown reaches zero and in onStop.
     */
    private Timer mTimer;
    /**
     * Seconds left in the countdown; it starts at 60 and is reset to 60 once it drops below 1, so
     * the next request counts down in full.
     */
    private int mSeconds;

    public DLVerificationForm(PTActivity activity) {
        super(activity);
    }

    /**
     * Only this constructor inflates the layout, registers for the timer slot and wires the
     * buttons; it does not read the map argument.
     */
    public DLVerificationForm(PTActivity activity, HashMap<String, Object> map) {
        super(activity);

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);

        setContentView(R.layout.mosdk_form_find_password_layout);

        // canBack is read once here to decide whether the back icon is shown, while onBackPressed
        // checks it again on every press.
        final boolean canBack = activity.canBack();

        final Context context = getContext();
        mSeconds = 60;
        // Timer ticks reach onTimer only through this slot, so registration must exist before any
        // countdown starts; onStop undoes it.
        PTController.instance().slotRegister("slot.appin.timer", this);

        ImageButton button = (ImageButton)findViewById(MOUtil.getIdResId(context, "mosdk_id_back"));
        if (canBack) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountEditText = (EditText)findViewById(R.id.mosdk_et_account);
        emailEditText = (EditText)findViewById(R.id.mosdk_et_mail);
        checkNumberEditText = (EditText)findViewById(R.id.mosdk_et_check_number);

        getCheckNumberBtn = (Button)findViewById(R.id.mosdk_find_password_send_check_number_btn);
        getCheckNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCheckNumber();
            }
        });

        resetPasswordBtn = (Button)findViewById(R.id.mosdk_send_check_number_to_mo_server_btn);
        resetPasswordBtn.setEnabled(true);
        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    protected void onStop() {

        // Unregistering stops further ticks from reaching onTimer, and cancelling the timer stops
        // further posts. Clearing mTimer lets the next successful send build a fresh Timer, since
        // a cancelled java.util.Timer cannot schedule again.
        PTController.instance().slotUnregister("slot.appin.timer");
        Timer timer = this.mTimer;
        if (timer != null) {
            timer.cancel();
            this.mTimer = null;
        }

        super.onStop();
    }

    public DLVerificationForm(PTActivity activity, int styleResId) {
        super(activity, styleResId);
    }

    /**
     * 发送获取验证码请求
     */
    @SuppressWarnings("StatementWithEmptyBody")
    private void getCheckNumber() {
        final Context ctx = this.getContext();
        final EditText etAccount = this.accountEditText;
        final EditText etMail = this.emailEditText;

        String account = etAccount.getText().toString().trim();
        String mail = etMail.getText().toString();


        // Checks run in order and stop at the first failure, focusing the failing field and
        // showing its keyed message. The request is sent only when the trimmed account is
        // non-empty and alphanumeric and the mail is non-empty.
        if (null == account || account.isEmpty()) {
            etAccount.requestFocus();
            MOUtil.showInfoByKey(ctx, "mosdk_str_i_acc_empty");
        } else if (!MOUtil.isAlphanumeric(account)) {
            etAccount.requestFocus();
            MOUtil.showInfoByKey(ctx, "mosdk_str_i_invalid_acc");
        } else if (null == mail || mail.isEmpty()) {
            etMail.requestFocus();
            MOUtil.showInfoByKey(ctx, "mosdk_str_i_email_empty");
        } else {
            sendGetCheckNumberRequestTohuanyi(account, mail);
        }

    }

    private void sendGetCheckNumberRequestTohuanyi(String account, String mail) {
        // The button stays disabled until onError re-enables it or onTimer finishes the countdown,
        // so no second request can be sent while one is pending or counting down.
        this.getCheckNumberBtn.setEnabled(false);
        SendMailRequest request = new SendMailRequest(getActivity());
        request.setCallback(new DataCallback() {
            @Override
            public void onResult(int code, Object data) {
                Context mContext = getContext();
                MOUtil.showInfoByKey(mContext, "mosdk_str_findpassword_form_get_verification_succdess_des");
                // A form stopped meanwhile starts no countdown.
                if (!isShowing()) {
                    return;
                }

                if (null == mTimer) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            PTController.instance().slotMessage("slot.appin.timer", null);
                        }
                    };
                    // Passing true makes this a daemon Timer; its first tick fires 1000 ms after
                    // scheduling and then every 1000 ms.
                    Timer timer = new Timer(true);
                    mTimer = timer;

                    timer.schedule(task, 1000, 1000);

                } else {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            PTController.instance().slotMessage("slot.appin.timer", null);
                        }
                    };

                    mTimer.schedule(task, 1000, 1000);
                }
            }

            @Override
            public void onError(PTError error) {
                // Re-enabling here lets the user retry, and no countdown is started on failure.
                getCheckNumberBtn.setEnabled(true);
                PTLog.error("mosdk: code = " + error.getCode() + ",message = " + error.getMessage());
                MOUtil.showToast(getContext(), "", error.getMessage());
            }
        });
        request.sendMail(account, mail);

    }

    /**
     * 根据邮箱验证码请求重置密码
     */
    private void resetPassword() {
        final Context ctx = getContext();
        final EditText etAccount = this.accountEditText;
        final EditText etMail = this.emailEditText;
        final EditText etCheckNumber = this.checkNumberEditText;

        final String account = etAccount.getText().toString().trim();
        final String mail = etMail.getText().toString();
        final String checknumber = etCheckNumber.getText().toString();

        // Uses the same checks as getCheckNumber, plus a non-empty code. The code is checked last,
        // so an empty account or mail is reported first.
        if (null == account || account.isEmpty()) {
            etAccount.requestFocus();
            MOUtil.showInfoByKey(ctx, "mosdk_str_i_acc_empty");
        } else if (!MOUtil.isAlphanumeric(account)) {
            etAccount.requestFocus();
            MOUtil.showInfoByKey(ctx, "mosdk_str_i_invalid_acc");
        } else if (null == mail || mail.isEmpty()) {
            etMail.requestFocus();
            MOUtil.showInfoByKey(ctx, "mosdk_str_i_email_empty");
        } else if (MOUtil.isNonEmpty(checknumber)) {
            sendResetPasswordRequestTohuanyi(account, mail, checknumber);
        } else {
            etCheckNumber.requestFocus();
            MOUtil.showInfoByKey(ctx, "mosdk_str_i_checknumber_empty");
        }

    }

    private void sendResetPasswordRequestTohuanyi(final String account, String mail, String checknumber) {
        // Prevents a second submission while this one is pending; both callbacks re-enable the
        // button.
        this.resetPasswordBtn.setEnabled(false);

        CheckCodeRequest request = new CheckCodeRequest(getActivity());

        request.setCallback(new DataCallback() {
            @Override
            public void onResult(int code, Object data) {
                jumpToResetPasswordForm(account);
                resetPasswordBtn.setEnabled(true);
            }

            @Override
            public void onError(PTError error) {
                PTLog.error("mosdk: code = " + error.getCode() + ",message = " + error.getMessage());
                MOUtil.showToast(getContext(), "", error.getMessage());
                resetPasswordBtn.setEnabled(true);
            }
        });
        // Only the account and the typed code are sent; the mail was validated above but is not
        // part of this request.
        request.checkVerificationCode(account, checknumber);

    }

    private void jumpToResetPasswordForm(String account) {

        Plugin.getInstance();
        HashMap<String, Object> args = new HashMap<String, Object>();
        // The reset form receives the account under the "arg.user.name" key.
        args.put("arg.user.name", account);

        getActivity().state(DLResetPWForm.class, args, true);
    }

    @Override
    public void onBackPressed() {

        final PTActivity activity = getActivity();
        // When the activity cannot go back, the press is ignored, which matches the back icon
        // hidden in the constructor.
        if (!activity.canBack()) return;
        activity.back();
    }

    @Override
    public void slotHandled(String slot, Map<String, Object> message) {
        // compareTo returns 0 exactly when the two strings are equal, so only the timer slot
        // triggers a tick.
        if (0 == slot.compareTo("slot.appin.timer")) {
            onTimer();
        }

    }

    /**
     * Each call takes one second off mSeconds and shows the result on the request button. Starting
     * from 60, the first tick shows 59 and the sixtieth shows 0.
     */
    public void onTimer() {
        int seconds = this.mSeconds - 1;
        mSeconds = seconds;

        Button button = this.getCheckNumberBtn;
        Context context = this.getContext();

        String format = MOUtil.formatString(context, "mosdk_str_findpassword_form_btn_enter_s",
                seconds);
        button.setText(format);

        // At 0 the countdown ends: the timer is cancelled and cleared, mSeconds returns to 60, and
        // the button gets back its original title and is enabled for another request.
        if (1 > seconds) {
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }

            mSeconds = 60;

            String title = MOUtil.getStringByName(context,
                    "mosdk_str_findpassword_form_get_verification_btn_title");

            button.setText(title);
            button.setEnabled(true);
        }
    }

}

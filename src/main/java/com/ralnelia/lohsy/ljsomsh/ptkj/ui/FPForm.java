/*
 * Shows a form that collects an account and a second value, validates both on confirm and passes
 * them to findPassword. Reset clears both fields, and back returns to LoginForm.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * Find password account form
 */
@SuppressWarnings("Contract")
public class FPForm extends BaseForm {

    private EditText mETUser;
    private EditText mETPhrase;

    public FPForm(PTActivity activity, HashMap<String, Object> args) {
        super(activity);

        final Context context = getContext();
        setContentView(R.layout.mosdk_form_fp);

        mETUser = (EditText)findViewById(R.id.mosdk_et_user);
        mETPhrase = (EditText)findViewById(R.id.mosdk_et_phrase);

        ImageButton ib = (ImageButton)findViewById(R.id.mosdk_id_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ib = (ImageButton)findViewById(R.id.mosdk_id_phrase);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhrase();
            }
        });

        Button btn = (Button)findViewById(R.id.mosdk_id_reset);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResset();
            }
        });

        btn = (Button)findViewById(R.id.mosdk_id_confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("StatementWithEmptyBody")
            @Override
            public void onClick(View v) {
                // The account is trimmed while the second field is used as typed; the first
                // failing check shows its keyed message and stops.
                String passportTxt = mETUser.getText().toString().trim();
                String confirmTxt = mETPhrase.getText().toString();

                if (null == passportTxt || passportTxt.isEmpty()) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_acc_new_empty");
                } else if (!MOUtil.isAlphanumeric(passportTxt)) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_invalid_acc");
                } else if (null == confirmTxt || confirmTxt.isEmpty()) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_email_empty");
                } else if (!MOUtil.isAlnum32(confirmTxt)) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_email_invalid");
                } else {
                    findPassword(passportTxt, confirmTxt);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always switches the activity to LoginForm through state, whereas the other forms
        // here call back().
        getActivity().state(LoginForm.class);
    }

    private void onPhrase() {
    }

    public void findPassword(String user, String mail) {

    }

    /**
     * Clears both inputs; no validation message or other state is touched.
     */
    private void onResset() {
        mETUser.setText("");
        mETPhrase.setText("");
    }
}

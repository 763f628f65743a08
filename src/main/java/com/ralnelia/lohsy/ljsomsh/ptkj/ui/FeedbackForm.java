/*
 * Shows an entry form with a title, a content field and an image button. Confirm validates the two
 * text fields and passes them to findPassword, reset clears them, and back pops the activity.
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

public class FeedbackForm extends BaseForm {
    private EditText mETTitle;
    private EditText mETContext;
    private ImageButton mIBImage;

    public FeedbackForm(PTActivity activity, HashMap<String, Object> arg) {
        super(activity);

        final Context context = getContext();
        setContentView(R.layout.mosdk_form_feedback);
        mETTitle = (EditText)findViewById(R.id.mosdk_et_title);
        mETContext = (EditText)findViewById(R.id.mosdk_et_content);

        ImageButton ib = (ImageButton)findViewById(R.id.mosdk_id_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ib = (ImageButton)findViewById(R.id.mosdk_id_image);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImage();
            }
        });
        // The image button is kept in a field so onImage can swap its picture later.
        mIBImage = ib;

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
                // The title is trimmed and the content is not. The checks run in order: title
                // non-empty, title alphanumeric, content non-empty, content passing isAlnum32;
                // findPassword is called only after all four pass.
                String passport = mETTitle.getText().toString().trim();
                String confirm = mETContext.getText().toString();

                if (null == passport || passport.isEmpty()) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_acc_new_empty");
                } else if (!MOUtil.isAlphanumeric(passport)) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_invalid_acc");
                } else if (null == confirm || confirm.isEmpty()) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_email_empty");
                } else if (!MOUtil.isAlnum32(confirm)) {
                    MOUtil.showInfoByKey(context, "mosdk_str_i_email_invalid");
                } else {
                    findPassword(passport, confirm);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        getActivity().back();
    }

    public void findPassword(String user, String mail) {

    }

    private void onImage() {
        // Uses the compiled resource id directly, so every click sets the same drawable.
        mIBImage.setImageResource(R.drawable.mosdk_caltanix_icon_120);
    }

    private void onResset() {
        mETTitle.setText("");
        mETContext.setText("");
    }
}

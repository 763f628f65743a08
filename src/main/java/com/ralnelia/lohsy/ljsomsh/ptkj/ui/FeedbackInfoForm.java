/*
 * Shows a read-only detail view of one feedback entry: its title, content, creation time, reply,
 * reply time and replier, all filled once in the constructor from fixed text. Back pops the
 * activity, and the image button changes its picture when tapped.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class FeedbackInfoForm extends BaseForm {

    private ImageButton mIBImage;
    private TextView mTVTitle;
    private TextView mTVContent;
    private TextView mTVTime;
    private TextView mTVReply;
    private TextView mTVReplyTime;
    private TextView mTVReplyCS;

    public FeedbackInfoForm(PTActivity activity, HashMap<String, Object> arg) {
        super(activity);

        final Context context = getContext();
        setContentView(R.layout.mosdk_form_feedback_info);

        ImageButton ib = (ImageButton)findViewById(R.id.mosdk_id_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackInfoForm.this.onBackPressed();
            }
        });

        ib = (ImageButton)findViewById(R.id.mosdk_id_image);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImage();
            }
        });
        this.mIBImage = ib;

        TextView tv = (TextView)findViewById(R.id.mosdk_tv_title);
        tv.setText("ABCDEFG-HIJKLMN");
        this.mTVTitle = tv;

        tv = (TextView)findViewById(R.id.mosdk_tv_content);
        tv.setText("OPQ-RST-UVW-XYZ");
        this.mTVContent = tv;

        tv = (TextView)findViewById(R.id.mosdk_tv_created);
        // The time and replier lines go through MOUtil.formatString with a string key, so the
        // surrounding wording comes from resources and only the value passed in is inserted.
        tv.setText(MOUtil.formatString(context, "mosdk_form_feedback_info_t1", "2016-08-08 20:08:08"));
        this.mTVTime = tv;

        tv = (TextView)findViewById(R.id.mosdk_tv_reply);
        tv.setText("U can say u abc");
        this.mTVReply = tv;

        tv = (TextView)findViewById(R.id.mosdk_tv_reply_time);
        tv.setText(MOUtil.formatString(context, "mosdk_form_feedback_info_t2", "2016-08-08 20:20:20"));
        this.mTVReplyTime = tv;

        tv = (TextView)findViewById(R.id.mosdk_tv_reply_cs);
        tv.setText(MOUtil.formatString(context, "mosdk_form_feedback_info_cs", "ABC"));
        this.mTVReplyCS = tv;
    }

    @Override
    public void onBackPressed() {
        getActivity().back();
    }

    private void onImage() {
        // The drawable is looked up by name at run time through MOUtil.getDrawableResId rather
        // than through an R constant as in FeedbackForm.
        mIBImage.setImageResource(MOUtil.getDrawableResId(getContext(), "mosdk_caltanix_icon_120"));
    }
}

/*
 * Shows an update prompt with a title, a message and one button, whose text and target URL are
 * given at construction. The texts are applied to the layout in onCreate, and the button opens the
 * URL in a browser through MOUtil.openUrlInBrowser.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpdateTipDialog extends Dialog {
    private String title;
    private String content;
    private String okText;
    private String url;

    private Activity activity;

    public UpdateTipDialog(@NonNull Activity activity,String title,String content,String ok,String url) {
        super(activity, R.style.mosdk_style_update_tipDialog);
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.okText = ok;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosdk_u_tip_form_layout);

        // Together with the empty onBackPressed, this ignores outside taps and Back. The button
        // handler opens the URL without dismissing, so the prompt stays up afterwards.
        setCanceledOnTouchOutside(false);

        TextView tv = findViewById(R.id.id_mosdk_u_tip_title_textView);
        tv.setText(this.title);
        tv = findViewById(R.id.id_mosdk_u_tip_content_textView);
        tv.setText(this.content);
        Button button = findViewById(R.id.id_mosdk_u_tip_ok_button);

        button.setText(this.okText);
        // Goto Events
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data
                String urlStr = UpdateTipDialog.this.url;
                // Open it
                MOUtil.openUrlInBrowser(activity,urlStr);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * No operation
     */
    @Override
    public void onBackPressed() {
    }
}

/*
 * Shows an about screen with a back button, the SDK version text read from PTController, and a
 * list bound to a PluginListAdapter. The args map is not read.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * 关于.
 */
public class AboutForm extends BaseForm {

    public AboutForm(PTActivity activity, HashMap<String, Object> args) {
        super(activity);
        getContext();
        setContentView(R.layout.mosdk_form_about);

        ImageButton backButton = (ImageButton) findViewById(R.id.mosdk_id_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        PTController sdk = PTController.instance();
        TextView verTextView = (TextView) findViewById(R.id.mosdk_tv_ver);
        // The version is read once at construction, so the text reflects getVersion at that
        // moment.
        verTextView.setText(sdk.getVersion());

        // The adapter takes no arguments here; the rows it supplies are decided inside
        // PluginListAdapter.
        PluginListAdapter adapter = new PluginListAdapter();
        ListView listView = (ListView) findViewById(R.id.mosdk_lv_items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the previous form, without the canBack check that AccountForm
        // makes.
        PTActivity activity = getActivity();
        activity.back();
    }
}

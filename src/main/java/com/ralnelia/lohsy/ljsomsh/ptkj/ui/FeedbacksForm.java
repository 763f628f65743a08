/*
 * Shows a list backed by AuthListAdapter in which tapping a row starts an auth login for the
 * matching id from PTController. It also has buttons to go back and to open FeedbackForm.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class FeedbacksForm extends BaseForm implements PTConstants {
    public FeedbacksForm(PTActivity activity, HashMap<String, Object> map) {
        super(activity);

        getContext();
        setContentView(R.layout.mosdk_form_feedbacks);

        ImageButton btn = (ImageButton)findViewById(R.id.mosdk_id_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn = (ImageButton)findViewById(R.id.mosdk_id_add);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onAdd();
            }
        });

        // The plugin instance is captured once here and reused by every row click.
        final Plugin plugin = Plugin.getInstance();
        AuthListAdapter authListAdapter = new AuthListAdapter();

        ListView listView = (ListView)findViewById(R.id.mosdk_lv_items);

        listView.setAdapter(authListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into getAuthIds(), so the
                // adapter's rows must follow that array's order; a position past its end throws
                // ArrayIndexOutOfBoundsException.
                String authId = PTController.instance().getAuthIds()[position];
                plugin.authLogin(getActivity(), authId);
            }
        });
    }

    @Override
    public void onStop() {
        // The superclass stop runs before the log line is written.
        super.onStop();

        PTLog.info("FeedbacksForm.onStop");
    }

    @Override
    public void onBackPressed() {
        getActivity().back();
    }

    private void onAdd() {
        // The add button opens the feedback entry form, passing true to state.
        getActivity().state(FeedbackForm.class, true);
    }
}

/*
 * Settings screen with a back button that calls the activity's back() and a list whose row
 * positions map to actions: row 0 calls onHelp and row 1 opens AboutForm.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class SettingForm extends BaseForm implements PTConstants {
	public SettingForm(PTActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		getContext();
		setContentView(R.layout.mosdk_form_setting);
		
		findViewById(R.id.mosdk_id_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingForm.this.onBackPressed();
			}
		});
		
		SettingListAdapter adapter = new SettingListAdapter();
		ListView listView = (ListView) findViewById(R.id.mosdk_lv_items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are matched by position, not by content, so the adapter must keep help as
				// the first row and about as the second. Any later row is ignored.
				switch(position) {
				case 0:SettingForm.this.onHelp();break;
				case 1:SettingForm.this.onAbout();break;
				
				default:break;
				}
			}
		});
	}

	/**
	 * Delegates to the activity's back(), unlike forms that dismiss the activity outright.
	 */
	@Override
	public void onBackPressed() {
		getActivity().back();
	}

	private void onFeedbacks() {
		getActivity().state(FeedbacksForm.class, true);
	}

	private void onAbout() {
		getActivity().state(AboutForm.class, true);
	}

	private void onHelp() {
	}
}

/*
 * Lists third-party authorization sources and logs the player in through whichever one is tapped.
 * Construction asks Plugin to run authorization with this form as the AuthCallBack, then fills the
 * list. A row tap passes the id at that position in the controller's auth id array to
 * Plugin.authLogin. When that succeeds, authLoginSuccess hands the resulting MOAuth to
 * Plugin.loginWithAuth; the cancel, failure and logout callbacks do nothing.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnelia.lohsy.ljsomsh.AuthCallBack;
import com.ralnelia.lohsy.ljsomsh.MOAuth;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class TAListForm extends BaseForm implements PTConstants, AuthCallBack {
	
	public TAListForm(PTActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		getContext();
		setContentView(R.layout.mosdk_form_talist);
		
		findViewById(R.id.mosdk_id_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TAListForm.this.onBackPressed();
			}
		});
		
		// Declared final so the row click listener below can capture it.
		final Plugin plugin = Plugin.getInstance();
		plugin.runAuthorization(activity, this);
		AuthListAltAdapter adapter = new AuthListAltAdapter();
		ListView listView = (ListView) findViewById(R.id.mosdk_lv_items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PTController controller = PTController.instance();
				// The array is fetched on every tap and indexed directly by row position, so the
				// adapter's rows must follow the same order as getAuthIds.
				String[] ids = controller.getAuthIds();
				plugin.authLogin(getActivity(), ids[position]);
			}
		});
	}
		
	@Override
	public void onStop() {
		super.onStop();
		
		PTLog.info("TAListForm.onStop");
	}
	
	/**
	 * Delegates to the activity's back() instead of dismissing it.
	 */
	@Override
	public void onBackPressed() {
		getActivity().back();
	}

	@Override
	public void authLoginSuccess(MOAuth auth) {
		PTLog.info("authLoginSuccess: " + auth.getNickname());
		
		Plugin plugin = Plugin.getInstance();
		plugin.loginWithAuth(getActivity(), auth);
	}

	@Override
	public void authLoginCancelled(MOAuth auth) {
	}

	@Override
	public void authLoginFailure(MOAuth auth, PTError error) {
	}

	@Override
	public void authLogoutSuccess(MOAuth auth) {
	}

	@Override
	public void authLogoutFailure(MOAuth auth, PTError error) {
	}
}

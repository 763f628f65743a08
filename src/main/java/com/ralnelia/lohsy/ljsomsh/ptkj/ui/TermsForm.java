/*
 * Terms screen that holds up login until the player answers. The back and close buttons are hidden
 * and the hardware back key is ignored, so the player leaves by agreeing or disagreeing. Agreeing
 * records agreement in MosdkPrefs and lets Plugin continue; disagreeing cancels the login and
 * dismisses the activity. The two more links open MOWebForm with a URL read from string resources
 * and pass this form as arg.listener, and this class implements the web form's listener callbacks.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.base.MosdkPrefs;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.MOWebForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class TermsForm extends BaseForm implements PTConstants, MOWebForm.WebFormListener {
	/**
	 * Kept so agreed() can swap the agree button's drawable and enabled state.
	 */
	private Button mAgree;
	/**
	 * The agree button is enabled only while both of these flags are true.
	 */
	private boolean mChecked1;
	private boolean mChecked2;
	
	public TermsForm(PTActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		Context context = getContext();
		setContentView(R.layout.mosdk_form_terms);
		
		ImageButton back = (ImageButton) findViewById(R.id.mosdk_id_back);
		back.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ImageButton close = (ImageButton) findViewById(R.id.mosdk_id_close);
		close.setVisibility(View.INVISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});
		
		findViewById(R.id.mosdk_id_more1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLink1();
			}
		});
		
		findViewById(R.id.mosdk_id_more2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLink2();
			}
		});
		
		findViewById(R.id.mosdk_id_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDisagree();
			}
		});
		
		Button agree = (Button) findViewById(R.id.mosdk_id_agree);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAgree();
			}
		});
		mAgree = agree;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		PTLog.info("LoginForm.onStop");
	}
	
	/**
	 * Left empty so the system back key cannot get past the terms.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * Shows back and hides close on the web form, so the player leaves a linked page through back.
	 */
	@Override
	public void onCreate(MOWebForm form) {
		form.showBackButton(true);
		form.showCloseButton(false);
	}
	
	@Override
	public void onMessage(MOWebForm form, String url) {
	}

	/**
	 * Steps out of the web form through its own activity's back().
	 */
	@Override
	public void onBack(MOWebForm form) {
		form.getActivity().back();
	}

	@Override
	public void onClose(MOWebForm form) {
	}
	
	public void onDestroy(MOWebForm form) {
	}
	
	private void onChecked1(CompoundButton view, boolean checked) {
		mChecked1 = checked;
		// The non-short-circuit & still gives a plain AND: with mChecked1 true and mChecked2 false
		// the result is false, so the button stays disabled.
		agreed(mChecked1 & mChecked2);
	}

	private void onChecked2(CompoundButton view, boolean checked) {
		mChecked2 = checked;
		agreed(mChecked1 & mChecked2);
	}

	private void agreed(boolean agreed) {
		Context context = getContext();
		Button button = mAgree;
		// Picks the drawable by resource name to match the state: the agree drawable when enabled,
		// the disagree drawable when disabled.
		int id = MOUtil.getDrawableResId(context, agreed ? "mosdk_mo_agree" : "mosdk_mo_disagree");
		button.setBackgroundResource(id);
		button.setEnabled(agreed);
	}

	private void onLink1() {
		Context context = getContext();
		String url = MOUtil.getStringByName(context, "mosdk_terms_url1");
		// A missing or empty URL string makes the tap do nothing.
		if (url != null && !url.isEmpty()) {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("arg.listener", this);
			hash.put("arg.url", url);
			getActivity().state(MOWebForm.class, hash, true);
		}
	}

	private void onLink2() {
		Context context = getContext();
		String url = MOUtil.getStringByName(context, "mosdk_terms_url2");
		if (url != null && !url.isEmpty()) {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("arg.listener", this);
			hash.put("arg.url", url);
			getActivity().state(MOWebForm.class, hash, true);
		}
	}

	private void onAgree() {
		Context context = getContext();
		MosdkPrefs.saveTermsAgreed(context, true);
		Plugin.getInstance().afterTermsAgreed(getActivity());
	}

	private void onDisagree() {
		Plugin.getInstance().cancelLogin();
		getActivity().dismiss();
	}

	private void onClose() {
	}

}

/*
 * Account picker shown before login, with an optional auto-enter countdown. When args carry
 * arg.auto as Boolean true, a daemon Timer posts slot.appin.timer through PTController once a
 * second, and slotHandled routes it to onTimer. The countdown ends by logging in the first stored
 * user. Adding, opening an account, settings, entering, closing and back each call onPause first,
 * which stops the countdown for the rest of the form's life and rearranges the buttons. onStop
 * unregisters the slot and cancels the timer so ticks stop once the form stops.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralnelia.lohsy.ljsomsh.AuthCallBack;
import com.ralnelia.lohsy.ljsomsh.MOAuth;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.SlotListener;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UsersForm extends BaseForm implements PTConstants, AuthCallBack, SlotListener {
	
	/**
	 * Once true it stays true for the form's lifetime: onTimer returns early and later onPause
	 * calls return at once.
	 */
	private boolean mPaused;
	/**
	 * Seconds left on the auto-enter countdown: 5 in auto mode, otherwise 0, and onPause sets it
	 * back to 0.
	 */
	private int mSeconds;
	private Button mPause;
	private Button mSetting;
	private Button mEnter;
	private Timer mTimer;
	
	public UsersForm(final PTActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		final Context context = getContext();
		setContentView(R.layout.mosdk_form_users);
		
		Object arg = args.get("arg.auto");
		// Anything other than a Boolean, including null, counts as false.
		final boolean auto = arg == null || !(arg instanceof Boolean) ? false : (Boolean) arg;
		
		mSeconds = auto ? 5 : 0; // 5s
		
		findViewById(R.id.mosdk_id_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsersForm.this.onAdd();
			}
		});
		
		ImageButton close = (ImageButton) findViewById(R.id.mosdk_id_close);
		close.setVisibility(View.INVISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsersForm.this.onClose();
			}
		});
		
		UserListAdapter adapter = new UserListAdapter();
		ListView listView = (ListView) findViewById(R.id.mosdk_lv_items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UsersForm.this.onItem(position);
			}
		});

		mPause = (Button) findViewById(R.id.mosdk_id_pause);
		mPause.setVisibility(auto ? View.VISIBLE : View.INVISIBLE);
		mPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsersForm.this.onPause();
			}
		});
		
		Plugin plugin = Plugin.getInstance();
		// gone takes isSettingVisible as it is. When true, the setting button is hidden and,
		// outside auto mode, Enter widens to full width; onPause applies the same layout.
		boolean gone = plugin.isSettingVisible();
		mSetting = (Button) findViewById(R.id.mosdk_id_setting);
		if (gone) mSetting.setVisibility(View.INVISIBLE);
		else mSetting.setVisibility(!auto ? View.VISIBLE : View.INVISIBLE);
		mSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsersForm.this.onSetting();
			}
		});
		
		mEnter = (Button) findViewById(R.id.mosdk_id_enter);
		// In auto mode the label shows the seconds left, starting at 5.
		if (auto) {
			mEnter.setText(MOUtil.formatString(context, "mosdk_str_list_form_btn_enter_s", mSeconds));
		} else {
			if (gone) {
				ViewGroup.LayoutParams layoutParams = mEnter.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				mEnter.setLayoutParams(layoutParams);
			}
			mEnter.setText(MOUtil.getStringByName(context, "mosdk_str_list_form_btn_enter"));
		}
		mEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsersForm.this.onEnter();
			}
		});
		
		// The slot is registered before the timer is scheduled, so the first tick already has a
		// receiver.
		plugin.runAuthorization(activity, this);
		PTController controller = PTController.instance();
		controller.slotRegister("slot.appin.timer", this);
		if (auto) {
			final PTController controller2 = controller;
			TimerTask task = new TimerTask() {
			    @Override
			    public void run() {
					controller2.slotMessage("slot.appin.timer", null);
			    }
			};
			// A daemon timer thread does not by itself keep the process alive.
			mTimer = new Timer(true);
			mTimer.schedule(task, 1000, 1000); // 一秒后开始，每一秒执行
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
		
	@Override
	public void onStop() {
		// Cancelling a timer that onPause already cancelled does no harm, because Timer.cancel can
		// be called more than once.
		PTController controller = PTController.instance();
		controller.slotUnregister("slot.appin.timer");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		super.onStop();
		
		PTLog.info("LV.onStop");
	}

	@Override
	public void authLoginSuccess(MOAuth auth) {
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
		PTLog.info("authLoginSuccess: " + auth.getNickname());
		
		Plugin plugin = Plugin.getInstance();
		plugin.loginWithAuth(getActivity(), auth);
	}

	@Override
	public void authLogoutFailure(MOAuth auth, PTError error) {
	}
	
	private void onAdd() {
		onPause();
		getActivity().state(LoginForm.class, true);
	}
	
	private void onClose() {
		onPause();
		getActivity().dismiss();
		Plugin plugin = Plugin.getInstance();
		plugin.cancelLogin();
	}
	
	/**
	 * Opens AccountForm for the user at the tapped row, so list rows must follow Plugin's user
	 * order.
	 */
	private void onItem(int i) {
		onPause();
		Plugin plugin = Plugin.getInstance();
		PTUser user = plugin.getUser(i);
		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("arg.user", user);
		getActivity().state(AccountForm.class, hash, true);
	}
	
	/**
	 * Ends auto mode: zeroes the countdown, hides the pause button, restores Enter's plain label
	 * and cancels the timer, but keeps the mTimer reference for onStop.
	 */
	public void onPause() {
		if (mPaused) return;
		mPaused = true;
		mSeconds = 0;
		mPause.setVisibility(View.INVISIBLE);
		Plugin plugin = Plugin.getInstance();
		Button button = mEnter;
		if (plugin.isSettingVisible()) {
			mSetting.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			button.setLayoutParams(layoutParams);
		} else {
			mSetting.setVisibility(View.VISIBLE);
		}
		if (mTimer != null) mTimer.cancel();
		Context context = getContext();
		button.setText(MOUtil.getStringByName(context, "mosdk_str_list_form_btn_enter"));
	}
	
	private void onSetting() {
		onPause();
		getActivity().state(SettingForm.class, true);
	}
	
	/**
	 * Logs in only with the user at index 0, and only when at least one user exists and it is
	 * non-null; otherwise the tap just pauses.
	 */
	public void onEnter() {
		onPause();
		Plugin plugin = Plugin.getInstance();
		if (0 < plugin.getUserCount()) {
			PTUser user = plugin.getUser(0);
			if (user != null) {
				plugin.tokenLogin(getActivity(), user);
			}
		}
		
	}

	/**
	 * Back only stops the countdown and leaves the form open.
	 */
	@Override
	public void onBackPressed() {
		onPause();
	}
	
	/**
	 * Other slot names are ignored.
	 */
	@Override
	public void slotHandled(String slot, Map<String,Object> args) {
		switch(slot) {
		case "slot.appin.timer":onTimer();break;
		default:break;
		}
	}

	public void onTimer() {
		// Decrements before display: starting at 5 the label reads 4, 3, 2, 1, 0 over five
		// seconds, and Enter fires on the 0 tick. A tick queued before a pause does nothing.
		if (mPaused) return;
		mEnter.setText(MOUtil.formatString(getContext(), "mosdk_str_list_form_btn_enter_s", --mSeconds));
        if (0 >= mSeconds) this.onEnter();
    }
}

/*
 * Shows a dialog for a configured in-game activity, with a reward button, a description panel and
 * a content image, all filled from values that PTController looks up by the key strings held in
 * the fields. The reward button sends a CommonActivityRequest built from the app name, activity
 * id, package name and user ids, then at once opens the activity URL in MOWebLoaderActivity. The
 * web page opens whatever the request returns, and the request callback only logs. The constructor
 * reads the user and game user from the parameter map, and the reward button needs the game user
 * to be present. The close button and the back key both run close(), which turns the controller's
 * floating window back on and then dismisses the host activity.
 */
package com.ralnelia.lohsy.ljsomsh.activitymodes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.BitmapLoader;
import com.ralnelia.lohsy.ljsomsh.DataCallback;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.MOWebLoaderActivity;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

/**
 * A dialog form whose texts, links and image address come from controller values looked up by the
 * key strings in its fields.
 */
public class ActivityMode1 extends BaseForm implements PTConstants {
	public final static String TAG = "SnsView";
	public final static String AD_NAME = "fbshare";
	public static final String ARG_AUSER = "arg.sns.user";
	public static final String ARG_AGAMEUSER ="arg.sns.gameuser" ;
	public static final String ARG_ASHARE = "arg.sns.share";
	private Context mContext;
	PTUser mUser;
	PTGameUser mGameUser;
	private PTActivity mActivity;
	private String mosdk_fw_ca_title = "mosdk_fw_ca_title";
	private String mosdk_fw_ca_content_image_url = "mosdk_fw_ca_content_image_url";

	private String mosdk_fw_ca_rewardBtn_title = "mosdk_fw_ca_rewardBtn_title" ;
	private String mosdk_fw_ca_activity_description_btn_title = "mosdk_fw_ca_activity_description_btn_title";
	private String mosdk_fw_ca_activity_description = "mosdk_fw_ca_activity_description";
	private String mosdk_fw_ca_activity_url = "mosdk_fw_ca_activity_url";
	private String mosdk_fw_ca_activity_id = "mosdk_fw_ca_activity_id";
	private String mosdk_fw_ca_activity_success_tip = "mosdk_fw_ca_activity_success_tip";
	private String mosdk_fw_ca_activity_fail_tip = "mosdk_fw_ca_activity_fail_tip";
	
	
	public ActivityMode1(PTActivity activity,
						 HashMap<String, Object> param) {
		// The dialog theme is looked up by its resource name "CustomDialog" instead of a compiled
		// resource id.
		super(activity, MOUtil.getStyleResId(activity, "CustomDialog"));

		mActivity = activity;
		mContext = getContext();
		// Both casts take whatever the caller put under these keys, and a missing key leaves the
		// field null.
		mUser = (PTUser) param.get(ARG_AUSER);
		mGameUser = (PTGameUser) param.get(ARG_AGAMEUSER);
	}

	String[] tableTypes = null;

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mosdk_common_activity_mode1_layout);

		Button closeBtn = (Button) findViewById(R.id.id_mosdk_activity_close_activity_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				close();
			}
		});

		final PTController controller =  PTController.instance();
		// The reward button's label comes from the controller, like every other text and URL in
		// this dialog.
		String gotoBtnText = controller.getValue(mosdk_fw_ca_rewardBtn_title);

		Button gotoBtn = (Button) findViewById(R.id.id_mosdk_activity_mode1_goto_activity_btn);
        gotoBtn.setText(gotoBtnText);
        gotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String app = controller.getValue("mosdk_app_name");
				String activityId = controller.getValue(mosdk_fw_ca_activity_id);
				String bundleId = mActivity.getPackageName();
				// The user id comes from the controller's current user, while the role and server
				// ids come from the game user passed to the constructor.
				String userId = controller.getUser().getID();
				// mGameUser must be non-null here, or the click fails before any request is sent.
				String gameUserId = mGameUser.getRoleId();
				String serverId = mGameUser.getServerId();
				CommonActivityRequest request = new CommonActivityRequest(mActivity);
				request.setCallback(new DataCallback() {
					@Override
					public void onResult(int stateId, Object result) {
						PTLog.info("onRequestFinish");
					}

					@Override
					public void onError(PTError error) {
						PTLog.info("onRequestError" + error);
					}
				});
				// The request is sent without waiting for its result, and the web page below opens
				// straight after it, so a failed request does not stop the page from opening.
				request.requestActivity(app, activityId, bundleId, userId, gameUserId, serverId);

				String url = controller.getValue(mosdk_fw_ca_activity_url);
				openWebWithUrl(url);
			}
		});

		final RelativeLayout hintView = (RelativeLayout) findViewById(R.id.id_mosdk_activity_mode1_decription_view);
		String showDesBtnText = controller.getValue(mosdk_fw_ca_activity_description_btn_title);
		final String desContent = controller.getValue(mosdk_fw_ca_activity_description);

		TextView desContentTV = (TextView) findViewById(R.id.id_mosdk_activity_mode1_description_content_textview);

		desContentTV.setText(desContent);
		// Reset on each onCreate so the description toggle starts from its hidden-state branch.
		desIsAppeared = false;
		Button showDesBtn = (Button) findViewById(R.id.id_mosdk_activity_mode1_show_description_btn);
		showDesBtn.setText(showDesBtnText);
		showDesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// desIsAppeared picks the branch: true hides the description panel and false shows
				// it.
				if (desIsAppeared) {
					hintView.setVisibility(View.GONE);
				} else {
					hintView.setVisibility(View.VISIBLE);
				}
			}
		});
		Button closeDescriptionBtn = (Button) findViewById(R.id.id_mosdk_activity_mode1_close_descripyion_btn);
		closeDescriptionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintView.setVisibility(View.GONE);
			}
		});


		// 加载图片
		final ImageView imageView = (ImageView) findViewById(R.id.id_mosdk_activity_mode1_content_image_view);
		BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
		bitmapLoader.setCallback(new BitmapLoader.BitmapCallback() {
			@Override
			public void onBitmap(int stateId, Bitmap bitmap) {
				// Only state 0 puts the bitmap on the view, so any other state leaves the image
				// view as its layout defines it.
				if (stateId == 0) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		String imageURL = controller.getValue(mosdk_fw_ca_content_image_url);
		// A null or empty configured URL falls back to a fixed image address.
		if (imageURL!=null&&!imageURL.isEmpty()) {
			bitmapLoader.load(imageURL);
		}else{
			bitmapLoader.load("http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png");
		}

	}
	private boolean desIsAppeared = false;

	/**
	 * Returns the configured title value. The channel argument is not used in the lookup.
	 */
	private String getTitle(String channel) {

		PTController controller = PTController.instance();
		return controller.getValue(mosdk_fw_ca_title);
	}


	/**
	 * Returns the index of the first entry in tableTypes that equals curType, or 0 if none does;
	 * tableTypes must be set before the call. With {"a","b"}, "b" gives 1 and "c" gives 0.
	 */
	private int getIndex(String curType) {


		int result = 0;

		for (int i = 0; i < tableTypes.length; ++i) {
			if (tableTypes[i].equals(curType)) {
				result = i;
				break;
			}
		}

		return result;
	}



	private void openWebWithUrl(String url){
		// The intent is built from the application context, and the URL travels as the string
		// extra "urlforload".
		Intent intent = new Intent(mActivity.getApplicationContext(), MOWebLoaderActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("urlforload",url);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
	}

	@Override
	public void show() {
		super.show();

	}

	@Override
	public void onBackPressed() {

		 close();
	}

	public void close() {


		// The floating window is turned back on before the host activity is dismissed.
		PTController.instance().enableFloatWondowToShow(mActivity);
		getActivity().dismiss();


	}

}

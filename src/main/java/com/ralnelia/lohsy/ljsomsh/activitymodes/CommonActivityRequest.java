/*
 * Sends one server request for a common activity through ActivityDataLoader, to the controller's
 * configured host and port on a fixed path. requestActivity turns its arguments into a parameter
 * map. notifyCallback then shows server error codes to the user and forwards only successful
 * results to the callback.
 */
package com.ralnelia.lohsy.ljsomsh.activitymodes;

import com.ralnelia.lohsy.ljsomsh.ActivityDataLoader;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CommonActivityRequest extends ActivityDataLoader implements PTConstants {

	private PTActivity activity;

	/**
	 * init must run in the constructor so that host, port and path are set before requestActivity
	 * calls requestData.
	 */
	public CommonActivityRequest(PTActivity activity) {
		String host = PTController.instance().getmCaltanixHost();
		int port = PTController.instance().getmCaltanixPort();
		this.activity = activity;
		super.init(activity, host, port, "/platform/activity/commonacitvity");
	}

	/**
	 * "app" and "userId" go in as given, while the activity id, package, game user id and server
	 * id are URL-encoded first.
	 */
	public void requestActivity(String app, String actId, String bundleId, String userId, String gameUserId, String serverId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app", app);
		params.put("activityId", MOUtil.urlEncode(actId));
		params.put("package", MOUtil.urlEncode(bundleId));
		params.put("userId", userId);
		params.put("gameUserId",MOUtil.urlEncode(gameUserId));
		params.put("serverId", MOUtil.urlEncode(serverId));
		super.requestData(params);
	}

	@Override
	protected void notifyCallback(int stateId, Object data) throws JSONException {
		// A server error state carries a server error code in the data map's "code" entry, which is shown
		// to the user. The callback is only told about state 0, so other states never reach it.
		if(PTError.MOERROR_SERVER_RET_ERROR == stateId) {
			// Expects the data for this state to be a HashMap that holds an Integer under "code";
			// a missing code fails at intValue().
			HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
			Integer code = (Integer) dataMap.get("code");
			MOUtil.showErrorCode(activity, code.intValue());
		} else if(stateId == 0) {
			this.getCallback().onResult(stateId, data);
		}
	}


}

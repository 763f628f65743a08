/*
 * Posts a share event for a game user to the onshare endpoint and reports the outcome. The
 * constructor takes host and port from PTController and sets the path on the ActivityDataLoader
 * base. share collects the user fields into a parameter map and calls requestData, and the base
 * then calls notifyCallback. On a server error reply, the code from the reply map is shown on the
 * stored activity and the callback is skipped. Any other return code goes to the callback with a
 * null result.
 */
package com.caltanix.sdk.facebook;

import android.app.Activity;

import com.ralnelia.lohsy.ljsomsh.ActivityDataLoader;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FacebookOnshareRequest extends ActivityDataLoader implements PTConstants{

    private Activity activity = null;

	public FacebookOnshareRequest(PTActivity activity) {
		String host = PTController.instance().getmCaltanixHost();
		int port = PTController.instance().getmCaltanixPort();
		this.activity = activity;
		
		super.init(activity, host, port, "/platform/activity/facebook/onshare");
	}

	public void share(String aActivityId, String aPackageName, PTGameUser aGameUser) {
		Map<String, String> aParams = new HashMap<String, String>();
		
		// The "userid" parameter carries aActivityId and is left unencoded; every other value is
		// URL-encoded.
		aParams.put("userid", aActivityId);
		aParams.put("gameuserid", MOUtil.urlEncode(aGameUser.getRoleId()));
		aParams.put("serverid", MOUtil.urlEncode(aGameUser.getServerId()));
		aParams.put("locale", MOUtil.urlEncode(aGameUser.getLocale()));
		aParams.put("extra", MOUtil.urlEncode(aGameUser.getExtra()));
		
		super.requestData(aParams);
	}
	
	
	@Override
	protected void notifyCallback(int aRet, Object aResultObj) throws JSONException {

		// A server error reply makes the result a map whose "code" is shown to the user, and the
		// caller's callback is not invoked.
		if (PTError.MOERROR_SERVER_RET_ERROR == aRet)
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> aObj = (Map<String, Object>)aResultObj;
			Integer code = (Integer)aObj.get("code");
			String  message = (String) aObj.get("message");
			PTLog.info("mosdk:FacebookOnshareHttp code = %d | message = %s", code, message);
            MOUtil.showErrorCode(activity, code);

			return;
		}

		getCallback().onResult(aRet, null);
	}
}

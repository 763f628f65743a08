/*
 * Callbacks for the outcome of Facebook invite and share flows: success, cancel and error for
 * each.
 */
package com.caltanix.sdk.facebook;

import com.facebook.FacebookException;

import java.util.List;

public interface FacebookShareListener {

	void onInviteSuccess(List<String> invitedIds);
	
	void onInviteCancel();
	
	void onInviteError(FacebookException e);

	void onShareSuccess();

	void onShareCancel();

	void onShareError();
}

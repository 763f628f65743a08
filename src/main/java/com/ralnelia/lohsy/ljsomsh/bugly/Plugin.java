/*
 * Starts Bugly crash reporting from an app id and key read through the PTController config, then
 * registers itself as a controller listener. pluginInit is guarded by the inited flag, so repeat
 * calls after success return true without touching Bugly again. pluginDestory only removes the
 * listener, and the activity hooks and accept do nothing and return false.
 */
package com.ralnelia.lohsy.ljsomsh.bugly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;

public class Plugin implements PTConstants, PTModule, ParamFilter
{
	public boolean pluginInit(Context ctx)
	{
		if (inited) {
			PTLog.info("Bugly: re-inited");
			return true;
		}

		if (ctx == null) {
			PTLog.info("Bugly: invalid context");
			return false;
		}

		String s;
		PTController pc = PTController.instance();

		s = pc.getValue("mosdk_bugly_app_id");
		// An absent app id counts as success so the host carries on without crash reporting;
		// inited stays false and no listener is added, so a later call reads the config again.
		if (s == null || s.isEmpty()) {
			PTLog.info("mosdk: Bugly: app id is not setup");
			return true;
		}

		String k = pc.getValue("mosdk_bugly_app_key");
		// The key is required but never passed to Bugly; only the app id goes to initCrashReport.
		if (k == null || k.isEmpty()) {
			PTLog.info("mosdk: Bugly invalid app key");
			return false;
		}

		Application app = (Application) ctx.getApplicationContext();
		CrashReport.initCrashReport(app.getApplicationContext(), s, true);

		appId = s;
		appKey = k;

		inited = true;
		PTLog.info("mosdk：Bugly inited");
		return registerListener();
	}

	public void pluginDestory()
	{
		PTController.instance().removeListener(this);
	}

	public void pluginOnDestroy(Context ctx) {
	}

	public boolean pluginActived(Context ctx)
	{
		return false;
	}

	public boolean pluginInactived(Context ctx)
	{
		return false;
	}

	public boolean pluginNewIntent(Activity act, Intent data)
	{
		return false;
	}

	public boolean pluginActivityResult(Activity act, int rqc, int rpc, Intent data)
	{
		return false;
	}

	public boolean accept(NamedParams np)
	{
		return false;
	}

	public String pluginId()
	{
		return "com.ralnelia.lohsy.ljsomsh.bugly.Plugin";
	}

	public String pluginName()
	{
		return "Bugly plugin";
	}

	public String pluginVersion()
	{
		return null;
	}

	public String pluginInVersion()
	{
		return null;
	}

	private boolean registerListener()
	{
		PTController c = PTController.instance();
		c.addListener(this);
		return true;
	}

	private String appId;
	private String appKey;
	/**
	 * Set only after CrashReport.initCrashReport returns.
	 */
	private boolean inited;
}

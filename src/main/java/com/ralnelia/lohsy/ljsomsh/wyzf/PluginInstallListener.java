/*
 * Receives package added and removed broadcasts and forwards only those for the single package
 * given at construction to the callback. Other packages are only printed, and a null callback
 * stops the matching case before its print.
 */
package com.ralnelia.lohsy.ljsomsh.wyzf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PluginInstallListener extends BroadcastReceiver {
	public interface InstallCallback {
		void onPackageAdded(String packageName);
		void onPackageRemoved(String packageName);
	}
	
	/**
	 * Compared case-sensitively with the package name taken from the broadcast.
	 */
	private String packageName;
	
	private InstallCallback callback;
	
	public PluginInstallListener(InstallCallback callback,String packageName){
		this.callback = callback;
		this.packageName=packageName;
	}
	 @Override
	 public void onReceive(Context context, Intent intent) {
	   String action = intent.getAction();
	   if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
	    // The package name is the scheme-specific part of the package: URI, e.g. package:x.y gives
	    // x.y.
	    String packageName = intent.getData().getSchemeSpecificPart();
	    if (packageName.equals(this.packageName)){
	    	// A null callback returns at once, skipping the print below.
	    	if(callback ==null){
	    		return;
	    	}
	    	callback.onPackageAdded(packageName);
	    	
	    }
	    System.out.println("安装了:" + packageName + "包名的程序");
	   }

	   // Both checks run on each broadcast, but only one action can match.
	   if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
	    String packageName = intent.getData().getSchemeSpecificPart();
	    if (packageName.equals(this.packageName)){
	    	if(callback ==null){
	    		return;
	    	}

	    	callback.onPackageRemoved(packageName);
        }
	    System.out.println("卸载了:" + packageName + "包名的程序");
	   }

	  }
}

/*
 * Default base for channel integrations: every lifecycle and channel hook is an empty no-op for
 * subclasses to override, and the protected helpers send results to Unity through
 * UnityPlayer.UnitySendMessage. Each fixed helper targets the ChannelManager object with its own
 * method name; only the init helper takes its target from the caller.
 */
package com.dorvatia.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class ChannelBase1 {
    protected void UnitySendMessageChangeAccount(String msg) {
        UnityPlayer.UnitySendMessage("ChannelManager", "ChangeAccountFromChannel", msg);
    }

    /**
     * Unlike the other helpers, the object and method come from initSdk, so the init result goes
     * wherever Unity asked.
     */
    protected void UnitySendMessageChangeInit(String objName, String callback, String msg) {
        UnityPlayer.UnitySendMessage(objName, callback, msg);
    }

    protected void UnitySendMessageLogin(String msg) {
        UnityPlayer.UnitySendMessage("ChannelManager", "Login", msg);
    }

    protected void UnitySendMessageRequestProducts(String msg) {
        UnityPlayer.UnitySendMessage("ChannelManager", "RequestProducts", msg);
    }

    protected void UnitySendMessagePay(String msg) {
        UnityPlayer.UnitySendMessage("ChannelManager", "Pay", msg);
    }
	
	public void initSdk(String objName, String callback){
	}
	
	public void onCreate(Bundle savedInstanceState){
    }
	
	public void onStart() {
	}
	
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	public void onStop() {
	}
	
    public void onRestart() {
    }
    
    public void onDestroy() {
    }
    
    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackPressed(){
    	return false;
    }
	
	public void onNewIntent(Intent intent) {
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
	
	public void onConfigurationChanged(Configuration newConfig){

	}
	
	public void startLogin(String json){
    }
	
	public void startPay(String json){
    }
	
	public void uploadPlayerInfo(String json){
    }
	
	public void startLogout(){
    }
	
	public void startExit() {
    }
	
	public void startShare() {
    }
	
	public void showFAQs(){
	}
	
	public void showConversation(){
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

	}

}

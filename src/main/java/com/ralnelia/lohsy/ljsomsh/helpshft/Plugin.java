/*
 * Installs the Helpshift SDK once an app id, key and domain name are found among the controller's
 * values, then registers with PTController to receive named events. An event that asks for FAQs or
 * a conversation carries an Activity under arg_helpshft_activity. accept stores that activity in a
 * field and opens the matching Support screen. When a Support session ends, the stored activity is
 * handed back to the controller so its floating window can show again. The lifecycle hooks other
 * than init and destroy do nothing and return false.
 */
package com.ralnelia.lohsy.ljsomsh.helpshft;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;

import java.io.File;

public class Plugin implements PTModule, PTConstants, Support.Delegate, ParamFilter {

    private Activity activity;

    @Override
    public String pluginName() {
        return "helpshft plugin";
    }

    @Override
    public String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.helpshft.Plugin";
    }

    @Override
    public String pluginVersion() {
        return "1.0";
    }

    @Override
    public String pluginInVersion() {
        return "1.0";
    }

    @Override
    public boolean pluginInit( Context aContext ) {
        // A null context is only logged here and does not end init at this point.
        if (aContext == null) {
            PTLog.info("moadk:helpshft  pluginInit aContext == null");
        }
        PTController ctrl = PTController.instance();
        String app_id = ctrl.getValue("mosdk_helpshift_api_id");
        String app_key = ctrl.getValue("mosdk_helpshift_api_key");
        String domain_name = ctrl.getValue("mosdk_helpshift_domain_name");
        // Each of the three settings must be non-empty. If any is missing, init returns false
        // before the SDK is touched or the listener is added.
        if( app_id == null || app_id.isEmpty() ){
            PTLog.info("mosdk:helpshft app_id == null");
            return false;
        }
        if( app_key == null || app_key.isEmpty() ){
            PTLog.info("mosdk:helpshft app_key == null");
            return false;
        }
        if( domain_name == null || domain_name.isEmpty() ){
            PTLog.info("mosdk:helpshft domain_name == null");

            return false;
        }
        InstallConfig installConfig = new InstallConfig.Builder().build();
        Core.init(All.getInstance());
        // Bad credentials are only logged. Init still registers the listener and returns true, so
        // events are handled afterwards anyway.
        try {
            // The cast requires the application context to be an Application subclass, or it
            // throws ClassCastException.
            Core.install((Application) aContext.getApplicationContext(), app_key, domain_name, app_id, installConfig);
        }
        catch (InstallException e) {
            PTLog.info("invalid install credentials : " + e);
        }
        // Registering lets accept receive the controller's named events, and pluginDestory removes
        // the registration again.
        ctrl.addListener(this);
        return true;
    }

    @Override
    public boolean pluginInactived( Context aContext ) {

        return false;
    }

    @Override
    public boolean pluginActived( Context aContext ) {
        return false;
    }

    @Override
    public void pluginOnDestroy( Context aContext ) {
    }

    @Override
    public void pluginDestory() {
        PTController.instance().removeListener(this);
    }

    @Override
    public boolean pluginNewIntent( Activity aActivity, Intent aIntent ) {
        return false;
    }

    @Override
    public boolean pluginActivityResult( Activity aActivity, int requestCode, int resultCode, Intent aIntent ) {
        return false;
    }

    public void showConversation( Activity activity ){

        Support.showConversation(activity);
    }

    public void showFAQs( Activity activity ){
        // This is the only place this plugin sets itself as the Support delegate.
        Support.setDelegate(this);
        Support.showFAQs(activity);
    }

    @Override
    public void sessionBegan() {

    }

    @Override
    public void sessionEnded() {
        // Passes the activity stored by the last matched event in accept, which is null if no
        // event has set it yet.
        PTController.instance().enableFloatWondowToShow(activity);
    }

    @Override
    public void newConversationStarted(String newConversationMessage) {

    }

    @Override
    public void userRepliedToConversation(String newMessage) {

    }

    @Override
    public void conversationEnded() {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {

    }

    @Override
    public void didReceiveNotification(int newMessageCount) {

    }

    @Override
    public void displayAttachmentFile(File localFilePath) {

    }

    @Override
    public boolean accept( NamedParams aParams ) {
            String eventname = aParams.getName();
            if (eventname == null || eventname.isEmpty()) {
                return false;
            }
            // Names must match exactly, including the "helpshdt" spelling of the FAQ event.
            switch (eventname) {
                case "event.platform.helpshdt.showFAQs": {
                    // The cast throws ClassCastException if the parameter holds anything other
                    // than an Activity. The activity is kept for sessionEnded.
                    activity =  (Activity)aParams.get("arg_helpshft_activity");
                    showFAQs(activity);
                }
                break;
                case "event.platform.helpshft.showConversation": {
                    activity =  (Activity)aParams.get("arg_helpshft_activity");
                    showConversation(activity);
                }
                break;
                default:
            }
        // Returns false whether or not an event matched.
        return false;
    }
}

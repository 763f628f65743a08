/*
 * Drives SDK startup from the first creation of the main activity. It starts loading the "launch"
 * ad and, on a background thread, the settings sync, and the two may finish in either order. The
 * sync result comes back through the "slot.alc.sync" slot to onSyncResult, which runs
 * PTController.init, picks a game-flow branch and may show an update or announcement dialog. An ad
 * with a countdown opens a PTActivity with case "case.progress", which onHostCreate fills with
 * MOProgressForm. The flags syncDone, adShown and progressShown decide when finishInit reports
 * success or failure to PTController.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.ralnelia.lohsy.ljsomsh.ads.AasConfig;
import com.ralnelia.lohsy.ljsomsh.ads.AdInfo;
import com.ralnelia.lohsy.ljsomsh.ui.MOProgressForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

class LifecycleHandler implements
        Application.ActivityLifecycleCallbacks, PTConstants,
        SlotListener, TransferManager.AdListener,
        MOProgressForm.ProgressFormListener, PTActivity.Listener {
    /**
     * Main activity captured in onMainActivityCreated; redirectTo opens links from it, and the
     * sync-failure dialog reads its strings from it.
     */
    private Activity currentActivity;
    /**
     * Ad info from the last adInfo callback, passed to the progress form as "arg.info".
     */
    private AdInfo announcement;
    /**
     * Set on the first main-activity creation, so later creations return early without repeating
     * startup.
     */
    private boolean initStarted;
    /**
     * Set once any sync result arrives, whether it succeeded or failed; showAds and onComplete
     * call finishInit only after it is true.
     */
    private boolean syncDone;
    /**
     * Sync outcome combined with PTController.init; finishInit picks initSuccess or initFailure by
     * it.
     */
    private boolean initSuccess;
    /**
     * True once adInfo has been delivered, even when the ad info is null.
     */
    private boolean adShown;
    /**
     * True while the countdown progress form is up; it blocks finishInit in onSyncResult until
     * onComplete clears it.
     */
    private boolean progressShown;

    /**
     * Shared with the progress form as "arg.progress". startSync adds a primary step, the sync
     * result adds a secondary step, and its label becomes the failure message passed to
     * initFailure.
     */
    private ProgressModel progressModel = new ProgressModel();

    /* the startup ad's placement */
    static final String AD_NAME = "launch";

    /**
     * Subscribes to three sources: the sync slot, Activity lifecycle events and PTActivity host
     * events; unregister undoes them in reverse order.
     */
    public void register(PTController def) {
        Application app = def.getApplication();

        def.slotRegister("slot.alc.sync", this);
        app.registerActivityLifecycleCallbacks(this);
        PTActivity.addListener(this);
    }

    public void unregister(PTController def) {
        Application app = def.getApplication();
        if (app == null) return;

        PTActivity.removeListener(this);
        app.unregisterActivityLifecycleCallbacks(this);
        def.slotUnregister("slot.alc.sync");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        PTController def = PTController.instance();
        String name = activity.getClass().getName();
        // Only the activity whose class name matches the configured main activity name starts the
        // SDK; all other activities are ignored.
        if (name.equals(def.getMainActivityName())) {
            PTLog.info("OAC: " + name);
            this.onActivityReady(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void slotHandled(String slot, Map<String, Object> args) {
        // Only the sync slot is routed; other slot names are ignored.
        switch (slot) {
            case "slot.alc.sync":
                this.onSyncResult(args);
                break;
        }
    }

    @Override
    public void onHostDestroy(PTActivity activity) {
    }

    @Override
    public void onHostConfigChanged(PTActivity activity, Configuration config) {
    }

    @Override
    public boolean onHostCreate(PTActivity activity, Bundle bundle) {
        Intent intent = activity.getIntent();
        // The "case" extra selects what this host shows; showAds starts the host with
        // "case.progress". Returning false for a missing or unknown case leaves the activity to
        // other listeners.
        String type = intent.getStringExtra("case");

        if (type == null || type.isEmpty()) {
            PTLog.info("ALC.onCreate: invalid type");
            return false;
        }

        switch (type) {
            case "case.progress":
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("arg.listener", this);
                args.put("arg.progress", this.progressModel);
                args.put("arg.info", this.announcement);
                activity.state(MOProgressForm.class, args);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onHostActivityResult(PTActivity activity, int reqCode, int respCode, Intent data) {
        return false;
    }

    @Override
    public boolean onHostNewIntent(PTActivity activity, Intent intent) {
        return false;
    }

    @Override
    public void onHostPause(PTActivity activity) {
    }

    @Override
    public void onHostResume(PTActivity activity) {
    }

    @Override
    public void onAdClicked(MOProgressForm progress, AdInfo adInfo) {
        PTActivity ac = progress.getActivity();

        ac.dismiss();
        this.redirectTo(adInfo);
    }

    @Override
    public void onComplete(MOProgressForm progress, AdInfo adInfo) {
        PTActivity ac = progress.getActivity();

        ac.dismiss();
        if (adInfo.isRedirect()) {
            this.redirectTo(adInfo);
        }
        this.progressShown = false;
        if (this.syncDone) {
            this.finishInit();
        }
    }

    private void onActivityReady(Activity launchActivity) {
        onMainActivityCreated(launchActivity);
    }

    public void onMainActivityCreated(Activity activity) {
        PTController def = PTController.instance();


        // Guards against running startup twice in one process.
        if (initStarted) {
            PTLog.info("OAC: is created");
            return;
        }
        initStarted = true;

        // Uses the activity as the init listener only when none is set yet and the activity
        // implements PTInitCallBack.
        if (def.getInitListener() == null) {
            if (activity instanceof PTInitCallBack) {
                def.setInitListener((PTInitCallBack) activity);
            }
        }

        this.progressModel.reset();
        // No saved config marks a first launch. isAuthorize then gates the loading indicator, the
        // first-init statistics event and the exit dialog shown when sync fails.
        boolean launchFirst = !AasConfig.hasSavedAas(activity);

        def.isAuthorize = launchFirst;

        currentActivity = activity;
        // The startup ad loads while the settings sync; adInfo shows it.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        def.getTransfer().startAdLoad(activity, AD_NAME, metrics.widthPixels, metrics.heightPixels, 0, this);
        startSync(activity);
        if (def.isAuthorize) {
            // Only first launches show this indicator; showAds hides it when the ad info arrives.
            PTActivity.showLoading(activity, "");
        }
    }

    void startSync(Activity activity) {
        PTController def = PTController.instance();

        ProgressModel progress = this.progressModel;
        // Counts one primary step for the sync; onSyncResult adds the matching secondary step on
        // success or failure.
        progress.addProgress(1);
        progress.setLabel("Sync the settings");

        new Thread() {
            @Override
            public void run() {
                // Runs on a worker thread. The config, possibly null, and the activity travel
                // under the slot name that register subscribed to, so slotHandled routes them to
                // onSyncResult.
                AasConfig client = AasConfig.initialize(activity);
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("arg.return", client);
                args.put("arg.activity", activity);
                def.slotMessage("slot.alc.sync", args);
            }
        }.start();
    }

    private void onSyncResult(Map<String, Object> args) {
        PTController def = PTController.instance();

        ProgressModel progress = this.progressModel;


        // A null config means the sync failed.
        AasConfig client = (AasConfig) args.get("arg.return");
        def.aasClient = client;
        boolean success = (client != null);
        // Set before the outcome is known, so a later showAds or onComplete still calls
        // finishInit, which then reports failure if initSuccess is false.
        this.syncDone = true;

        Activity activity = (Activity) args.get("arg.activity");

        if (success) {
            // def.init can still turn success false, but the init result below is read from the
            // config either way.
            success = def.init(client, progress);

            if (success) {
                progress.setLabel("Sync complete.");
                progress.addSecondaryProgress(1);
            }

            int initResult = client.getInitResult();
            PTLog.info("mosdk: client.getInitResult() = " + initResult);
            // Only 0 and 1 select a normal flow (0 without control, 1 under control); any other
            // value takes the error branch.
            if (initResult == 0) {
                PTController.instance().gameFlowIsWithoutControl(activity);
            } else if (initResult == 1) {
                PTController.instance().gameFlowIsUnderControl(activity);
            } else {
                PTController.instance().gameFlowHasError(activity);
            }

            if (def.isAuthorize) {
                def.customEventStatistics("first chushihua");
            }
        } else {
            progress.setLabel("Sync failed!");
            progress.addSecondaryProgress(1);

            // On a first launch a dialog appears whose button ends the process; on later launches
            // the failure only sets the label and is reported through finishInit.
            if (def.isAuthorize) {
                String message = currentActivity.getResources().getString(R.string.mosdk_message_for_syns_failed);
                String ok = currentActivity.getResources().getString(R.string.mosdk_title_for_syns_failed_alter_ok_btn);
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }).create().show();
            }
        }
        this.initSuccess = success;

        // Init finishes once: here when the ad has arrived with no progress form to wait for,
        // otherwise from showAds or onComplete.
        if (this.adShown && !this.progressShown) {
            this.finishInit();
        }

        // At most one of the two dialogs appears: the update dialog takes precedence, and the
        // announcement is checked only when no update dialog was shown.
        if (this.showUpdateDialog(client, activity)) {
            return;
        }
        if (this.showTipsDialog(client, activity)) {
            return;
        }
    }

    public boolean showTipsDialog(AasConfig client, final Activity ac) {
        if (client == null) {
            PTLog.info("mosdk: showUpdateTips client == null");
            return false;
        }
        if (ac == null) {
            PTLog.info("mosdk: showUpdateTips ac == null");
            return false;
        }

        String announcementEnable = client.getAppVar("mosdk_announcement_enable");
        PTLog.info("mosdk: showAnnouncement  announcementEnable = " + announcementEnable);
        // The announcement shows only when the app variable is exactly "Y"; the return value tells
        // the caller that a dialog was shown.
        if ("Y".equals(announcementEnable)) {
            new AnnouncementDialog(ac).show();
            return true;
        } else {
            return false;
        }
    }

    public boolean showUpdateDialog(AasConfig client, final Activity ac) {
        if (client == null) {
            PTLog.info("mosdk: showUpdateTips client == null");
            return false;
        }
        if (ac == null) {
            PTLog.info("mosdk: showUpdateTips ac == null");
            return false;
        }
        Dialog dialog;
        // "tips" builds a dismissible alert with an optional link, "update" builds
        // UpdateTipDialog, and any other value shows nothing and returns false.
        String type = client.getAppVar("mosdk_tip_logic_type");

        if ("tips".equals(type)) {
            String title = client.getAppVar("mosdk_tip_logic_title");
            String content = client.getAppVar("mosdk_tip_logic_content");
            String okBtn = client.getAppVar("mosdk_tip_logic_ok_btn_title");
            String cancelBtn = client.getAppVar("mosdk_tip_logic_cancle_btn_title");

            final String link = client.getAppVar("mosdk_tip_logic_link");

            //触发此逻辑不强制退出游戏
            dialog = new AlertDialog.Builder(ac).setTitle(title).setMessage(content).setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty or missing link turns OK into a plain dismiss, like Cancel.
                    if (link == null || link.length() == 0) {
                        return;
                    }
                    MOUtil.openUrlInBrowser(ac, link);
                }
            }).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create();
            dialog.show();
            return true;
        } else if ("update".equals(type)) {
            String title = client.getAppVar("mosdk_tip_logic_title");
            String content = client.getAppVar("mosdk_tip_logic_content");
            String okBtn = client.getAppVar("mosdk_tip_logic_ok_btn_title");

            final String link = client.getAppVar("mosdk_tip_logic_link");

            //触发此逻辑不强制退出游戏
            dialog = new UpdateTipDialog(ac, title, content, okBtn, link);
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void adInfo(Activity activity, AdInfo adInfo) {
        this.showAds(activity, adInfo);
    }

    /**
     * A null ad counts as no ad: no form and no redirect. With a countdown above 0 it opens the
     * progress host and returns, leaving finishInit to onComplete or onSyncResult. Otherwise it
     * redirects if asked and finishes init only when the sync is already done.
     */
    private void showAds(Activity activity, AdInfo announcementInfo) {
        this.announcement = announcementInfo;

        this.adShown = true;
        this.progressShown = false;

        PTActivity.hideLoading();

        if (announcementInfo != null) {
            int seconds = announcementInfo.getProgressSeconds();
            if (seconds > 0) {
                this.progressShown = true;
                PTActivity.start(activity, "case.progress");
                return;
            }

            if (announcementInfo.isRedirect()) {
                this.redirectTo(announcementInfo);
            }
        }

        if (!this.syncDone) return;

        this.finishInit();
    }

    private void finishInit() {
        PTController def = PTController.instance();

        ProgressModel progress = this.progressModel;

        // On failure the current progress label, "Sync failed!" for example, is reported as the
        // reason.
        if (this.initSuccess) {
            def.initSuccess();
        } else {
            def.initFailure(progress.getLabel());
        }
    }

    private void redirectTo(AdInfo adInfo) {
        // Links always open from the captured main activity, not from the progress form's
        // activity; with no activity, or with an empty action URL, nothing happens.
        Activity ac = this.currentActivity;
        if (ac == null) {
            PTLog.info("redirect - invalid activity.");
            return;
        }

        String url = adInfo.getActionUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        MOUtil.openUrlInBrowser(ac, url);
    }
}

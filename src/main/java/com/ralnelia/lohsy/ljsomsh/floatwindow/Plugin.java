/*
 * A plugin module that shows and hides the floating window in response to named platform events
 * and acts on its menu selections. pluginInit registers it with PTController so that accept
 * receives NamedParams. The show event stores the activity and game user, then starts the float
 * window. From API 23 without overlay permission, it instead opens the system overlay settings
 * once, with the attempt recorded in MosdkPrefs. The settings result comes back with request code
 * 300 to pluginActivityResult, which tries showing again. didSelectItem uses the stored activity
 * and game user, so a show event must come before any selection.
 */
package com.ralnelia.lohsy.ljsomsh.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.PTShareType;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.base.MosdkPrefs;

public class Plugin implements PTConstants, PTModule,FloatWindowListener,ParamFilter{

    private Activity activity;
    private PTGameUser gameUser;

    @Override
    public String pluginName() {
        return null;
    }

    @Override
    public String pluginId() {
        return PLUGIN_ID_FoaltWindow;
    }

    @Override
    public String pluginVersion() {
        return null;
    }

    @Override
    public String pluginInVersion() {
        return null;
    }

    @Override
    public boolean pluginInit(Context context) {
        PTController.instance().addListener(this);
        return true;
    }

    @Override
    public boolean pluginActived(Context activity) {
        return false;
    }

    @Override
    public boolean pluginInactived(Context activity) {
        return false;
    }

    @Override
    public void pluginDestory() {
        PTController.instance().removeListener(this);
    }

    @Override
    public void pluginOnDestroy(Context activity) {
    }

    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent) {
        return false;
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The code 300 matches the request code given to startActivityForResult in accept. This
        // returns true for that code whatever happens, and false for any other code.
        if (requestCode == 300) {
            //6.0开始，需要用户主动授予权限
            if (Build.VERSION.SDK_INT >= 23) {
                // A refusal shows the toast; so does a failure to show.
                try{
                    // Uses the activity saved by the most recent show or dismiss event.
                    if (!Settings.canDrawOverlays(this.activity)) {
                        throw new SecurityException("overlay permission refused");
                    }
                    FloatWindowManager.getInstance().show(this.activity,this);
                }catch (Exception e){
                    Toast.makeText(this.activity,"ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝",Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean accept(NamedParams params) {
        String name = params.getName();

        // Null or empty names, and names matching neither case below, return false.
        if (name != null && !name.isEmpty()) {

            switch (name) {
                case "event.platform.floatwindow.showfloatwindow": {
                    activity = (Activity) params.get("arg_floatwindow_activity");
                    gameUser = (PTGameUser) params.get("arg_floatwindow_gameuser");
                    FloatWindowManager manager = FloatWindowManager.getInstance();

                    //检查悬浮窗权限
                    if(Build.VERSION.SDK_INT >= 23){
                        if (!Settings.canDrawOverlays(activity.getApplicationContext())) {

                            //尚未被尝试过
                            if(!MosdkPrefs.hasTriedAlterPermission(activity)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, 300);
                                MosdkPrefs.saveAlterPermissionTried(activity, true);
                            }else{
                                PTLog.info("mosdk:HasTriedToGrantAlterPermissionStatus");
                                return false;
                            }

                        }else{
                            manager.show(activity,this);
                        }
                    }else{
                        manager.show(activity,this);
                    }

                    // Reached when permission is already granted, when the API is below 23, or
                    // when the settings screen was just opened.
                    return true;
                }
                case "EVENT_floatwindow_dismissfloatwindow": {

                    // Dismiss reads only the activity, so gameUser keeps the value from the last
                    // show event.
                    activity = (Activity) params.get("arg_floatwindow_activity");
                    FloatWindowManager manager = FloatWindowManager.getInstance();
                    manager.hide(activity);

                    return true;
                }
                default:
                    break;
            }
        }

        return false;
    }


    @Override
    public void didSelectItem(int index, String type) {
        PTLog.info("didSelectItem index = "+index+" type = "+type);
        PTController controller = PTController.instance();
        // "uc", "f" and "ca" act only when a user is logged in, "a" and "cs" act regardless, "sv"
        // opens FloatWebDialog, and unknown types do nothing here.
        switch (type) {
            case "uc":
                if(controller.logined()){
                    controller.showUserCenter(activity);
                }
                break;
            case "f":
                if(controller.logined()){
                    PTUser user = controller.getUser();
                    controller.getShare(PTShareType.Facebook).showSnsView(activity, user, gameUser, null);
                }
                break;
            case "ca":
                if(controller.logined()){
                    PTUser user = controller.getUser();
                    controller.getShare(PTShareType.Facebook).showActivityMode1View(activity, user, gameUser, null);
                }
                break;
            case "a":
                controller.showAnnouncement(activity);
                break;
            case "cs":
                controller.showFAQs(activity);
                break;
            case "sv":
                new FloatWebDialog(activity).show();
                break;
            default:
                break;

        }
        // Runs after every type, including unknown ones, so any selection calls
        // disableFloatWondowToShow.
        controller.disableFloatWondowToShow(activity);
    }

    /**
     * Tap and drag events are received but take no action.
     */
    @Override
    public void onFloatWindowClick() {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragMove() {

    }

    @Override
    public void onDragEnd() {

    }
}

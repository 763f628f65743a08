package com.ralnelia.lohsy.ljsomsh.gamecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTLoginCallBack;
import com.ralnelia.lohsy.ljsomsh.PTModule;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.gamecontrol.smallGame.SmallGameActivity;
import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.ParamFilter;
import com.ralnelia.lohsy.ljsomsh.base.MosdkPrefs;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

/**
 * Listens for controller events and, after login, routes the user to the small game or the test
 * server when the flow is under control, otherwise to the official server.
 */
public class Plugin implements ParamFilter, PTModule, PTConstants {

    private boolean smallGameLaunched = false;

    private Boolean underControl = false;

    private boolean testServer = false;

    private boolean initialized = false;

    public boolean isTestServer() {
        return testServer;
    }

    @Override
    public String pluginId() {
        return "com.ralnelia.lohsy.ljsomsh.gamecontrol.Plugin";
    }

    @Override
    public String pluginName() {
        return null;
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
        // Repeated init returns early so the listener is registered only once.
        if (initialized) {
            PTLog.info("mosdk: gamecontroll reInit");
            return true;
        }
        PTController.instance().addListener(this);
        PTLog.info("mosdk: gamecontrol init success");
        initialized = true;
        return true;
    }

    @Override
    public boolean accept(NamedParams np) {
        String name = np.getName();
        if (name == null || name.isEmpty()) {
            return false;
        }

        switch (name) {
            case "event.platform.billing.logined": {
                final PTActivity activity = (PTActivity) np.get("arg.activity");
                PTUser user = (PTUser) np.get("arg.user");
                handleLogin(activity, user);
                break;
            }
            case "event.platform.game.flow.under.control": {

                this.underControl = true;

                // While the flow is under control, testServer mirrors underControl. The "without
                // control" event does not reset testServer; only startOfficialGame clears it.
                testServer = this.underControl;

                Activity act = (Activity) np.get("arg.activity");
                PTController.instance().customEventStatistics(act, "chushihua black");

                break;
            }

            case "event.platform.game.flow.without.control": {

                this.underControl = false;

                Activity act = (Activity) np.get("arg.activity");
                PTController.instance().customEventStatistics(act, "nchushihua ok");
                break;
            }

            default:
                break;
        }
        // Always false, even for events this plugin handled.
        return false;
    }

    @Override
    public void pluginOnDestroy(Context act) {

    }

    @Override
    public boolean pluginNewIntent(Activity act, Intent intent) {
        return false;
    }

    @Override
    public boolean pluginActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean pluginActived(Context act) {
        return false;
    }

    @Override
    public boolean pluginInactived(Context act) {
        return false;
    }

    @Override
    public void pluginDestory() {
        PTController.instance().removeListener(this);
    }

    public void handleLogin(PTActivity activity, PTUser user) {
        PTController.instance().customEventStatistics("login success");
        if (activity == null) {
            PTLog.error("mosdk: caltanixGameControl activity == null");
            return;
        }
        activity.getApplicationContext();
        // The activity is dismissed before the user check, so a null user still closes it.
        activity.dismiss();
        if (user == null) {
            PTLog.error("mosdk: caltanixGameControl user == null");
            return;
        }

        // Each login is routed afresh.
        smallGameLaunched = false;
        if (this.underControl) {
            startGame(activity, user);

        } else {

            startOfficialGame(activity, user);
            PTController.instance().customEventStatistics("normal games");
        }
    }

    private void startGame(Activity act, PTUser user) {
        // Record value 1 marks the test or small-game path; it is set back to 0 when no handler
        // takes over.
        MosdkPrefs.saveOfficialServerRecord(act, 1);

        PTController pc = PTController.instance();
        String smallGameEnable = pc.getValue("mosdk_game_control_small_game_enable");

        if (smallGameEnable != null && "Y".equals(smallGameEnable)) {
            act.startActivity(new Intent(act.getApplicationContext(), SmallGameActivity.class));
            smallGameLaunched = true;

            PTLog.info("msodk：Y.equals(smallGameEnable) ");
        } else {
            PTGameControlCallBack ls = PTController.instance().getmGameControlListener();
            if (ls == null) {
                PTLog.info("mosdk: gameControlListener == null");
            } else {
                ls.shouldGoToTestServer(user);
                smallGameLaunched = true;
            }
        }

        pc.customEventStatistics("small games");

        if (!smallGameLaunched) {
            notifyLoginSuccess(user);
            MosdkPrefs.saveOfficialServerRecord(act.getApplicationContext(), 0);
        }
    }

    private void startOfficialGame(Activity act, PTUser user) {
        MosdkPrefs.saveOfficialServerRecord(act.getApplicationContext(), 0);
        testServer = false;

        PTGameControlCallBack ls = PTController.instance().getmGameControlListener();
        if (ls == null) {
            PTLog.info("mosdk: gameControlListener == null");
        } else {
            ls.shouldGoToOfficialServer(user);

            PTController.instance().customEventStatistics("normal games");
            smallGameLaunched = true;
        }

        // The app's login callback fires only when nothing else took over the flow.
        if (!smallGameLaunched) {
            notifyLoginSuccess(user);
        }
    }

    private void notifyLoginSuccess(PTUser user) {
        PTLoginCallBack listener = PTController.instance().getLoginListener();
        if (listener == null) {
            PTLog.info("Caltanix.loginSuccess: invalid login listener");
        } else {
            listener.loginSuccess(user);
        }
    }
}

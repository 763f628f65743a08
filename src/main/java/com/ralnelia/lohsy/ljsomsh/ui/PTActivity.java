/*
 * Hosts the SDK's dialog forms in one activity and relays its lifecycle callbacks to registered
 * listeners. Callers start it with a case string, and onCreate records that case and publishes the
 * instance through a static reference that the static helpers read. The state methods build a
 * BaseForm subclass by reflection from an "arg.class" map entry and show it. They can first hide
 * the current form onto a stack, which back pops last-in first-out. A single static loading dialog
 * is shown and dismissed apart from the forms.
 */
package com.ralnelia.lohsy.ljsomsh.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.BindForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.JoinForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.LoginForm;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Vector;

/*
 Host activity for the SDK's dialog forms
 */
@SuppressWarnings("deprecation")
public class PTActivity extends FragmentActivity implements PTConstants {
    // Listener
    public static interface Listener {
        /**
         * onCreate ignores the returned boolean, so every registered listener is called.
         */
        public boolean onHostCreate(PTActivity aActivity, Bundle aSavedState);

        public void onHostDestroy(PTActivity aActivity);

        public void onHostPause(PTActivity aActivity);

        public void onHostResume(PTActivity aActivity);

        public void onHostConfigChanged(PTActivity aActivity, Configuration aConfig);

        /**
         * Returning true claims the result: onActivityResult stops at the first listener that
         * returns true and skips the superclass call.
         */
        public boolean onHostActivityResult(PTActivity aActivity, int aRequestCode, int aResultCode, Intent aData);

        /**
         * Same contract as onHostActivityResult: the first true return consumes the intent before
         * the superclass sees it.
         */
        public boolean onHostNewIntent(PTActivity aActivity, Intent aIntent);
    }

    /**
     * Most recently created host. showLoading checks it before showing, and onDestroy clears it
     * only while it still points at the dying instance.
     */
    private static PTActivity gActivity;
    /**
     * Shared by all instances and created in the static initializer, so addListener works before
     * any activity exists; listeners are called in registration order.
     */
    private static Vector<Listener> gListeners;
    /**
     * The one tracked loading dialog, so hideLoading can close it from any caller.
     */
    private static Dialog gDialog = null;

    static {
        gListeners = new Vector<Listener>();
    }

    // Instance

    private BaseForm mForm;
    /**
     * Forms hidden by state(..., true), oldest first; back pops the last element. It is created in
     * onCreate, so the stack methods need onCreate to have run.
     */
    private Vector<BaseForm> mStack;
    /**
     * Stays null when onCreate found no case; dismiss sets it to an empty string.
     */
    private String mCase;

    /**
     * Searches only the back stack, bottom first. The current form in mForm is not searched, so a
     * showing LoginForm that was never stacked gives null.
     */
    public LoginForm getLogingForm(){
        if(mStack != null && !mStack.isEmpty()){
            for(int i=0; i < mStack.size(); i++){
                BaseForm f = mStack.get(i);
                if(f instanceof LoginForm){
                    return (LoginForm)f;
                }
            }
        }
        return null;
    }

    /**
     * Same bottom-first stack search as getLogingForm, for BindForm.
     */
    public BindForm getBindForm(){
        if(mStack != null && !mStack.isEmpty()){
            for(int i=0; i < mStack.size(); i++){
                BaseForm f = mStack.get(i);
                if(f instanceof BindForm){
                    return (BindForm)f;
                }
            }
        }
        return null;
    }


    public JoinForm getJoinForm(){
        if(mStack != null && !mStack.isEmpty()){
            for(int i=0; i < mStack.size(); i++){
                BaseForm f = mStack.get(i);
                if(f instanceof JoinForm){
                    return (JoinForm) f;
                }
            }
        }
        return null;
    }

    public static void setActivity(PTActivity aActivity) {
        gActivity = aActivity;
    }

    public static PTActivity getActivity() {
        return gActivity;
    }

    public static boolean isActivitySet() {
        return (null != gActivity);
    }

    /**
     * Null is ignored. Vector allows duplicates, so a listener added twice is called twice per
     * event.
     */
    public static void addListener(Listener aListener) {
        if (null == aListener)
            return;
        gListeners.addElement(aListener);
    }

    public static void removeListener(Listener aListener) {
        if (null == aListener)
            return;
        // removeElement drops only the first match, so a listener added twice needs two removals.
        gListeners.removeElement(aListener);
    }

    // Start
    public static final String CASE_NAME = "case";
    public static final String CASE_PARAMS = "case.params";


    public static void start(Context aContext, String aCase) {
        Intent pIntent = new Intent(aContext, PTActivity.class);
        pIntent.putExtra(CASE_NAME, aCase);
        aContext.startActivity(pIntent);
    }

    public static void start(Context aContext, String aCase, Bundle aParams) {
        Intent pIntent = new Intent(aContext, PTActivity.class);
        pIntent.putExtra(CASE_NAME, aCase);
        // onCreate reads only CASE_NAME; the bundle stays on the intent for anything that calls
        // getIntent.
        pIntent.putExtra(CASE_PARAMS, aParams);
        aContext.startActivity(pIntent);
    }

    // Cases

    public static final String TYPE_MC_MEMBER = "mycard.member";
    public static final String TYPE_MC_BILLING = "mycard.billing";
    public static final String TYPE_MC_INGAME = "mycard.ingame";

    public static final String VIEW_MC_CARDS = "view.mycard.cards";
    public static final String VIEW_MC_CARD = "view.mycard.card";
    public static final String VIEW_MC_INGAME = "view.mycard.ingame";


    // Create
    @Override
    public void onCreate(Bundle aBundle) {
        super.onCreate(aBundle);

       // Called before setContentView, which the framework requires for window features.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When the controller has no stored value, the default of unspecified lets the system
        // choose the orientation.
        int aScreenOrientation = PTController.instance().getInt("mosdk_app_screen_modifiers", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        PTLog.info("MOActivity orient: " + aScreenOrientation);
        setRequestedOrientation(aScreenOrientation);

        // Content
        setContentView(MOUtil.getLayoutResId(PTActivity.this, "mosdk_platform_activity"));
        // Field
        mStack = new Vector<BaseForm>();
        // Published before the case check, so even a host launched without a case is reachable
        // through getActivity.
        setActivity(this);

        // Parser
        String aCase = getIntent().getStringExtra(CASE_NAME);
        // A missing or empty case ends onCreate early. mCase stays null and no listener gets
        // onHostCreate, though later lifecycle callbacks still reach them.
        if ((null == aCase) || (true == aCase.isEmpty())) {
            PTLog.info("MOActivity.onCreate: invalid case");
            return;
        }
        mCase = aCase;

        // Listener
        for (int i = 0; i < gListeners.size(); ++i) {
            Listener aListener = gListeners.elementAt(i);
            // aBundle is null on a first launch and holds saved state on re-creation.
            aListener.onHostCreate(this, aBundle);
        }
    }

    // Destroy

    @Override
    public void onDestroy() {
        // Forms are dismissed before listeners are told and before the global reference is
        // cleared, so listeners still see a valid activity. A newer instance keeps the reference.
        hideForm();

        for (int i = 0; i < gListeners.size(); ++i) {
            Listener aListener = gListeners.elementAt(i);
            aListener.onHostDestroy(this);
        }
        if (gActivity == this) {
            setActivity(null);
        }

        super.onDestroy();
    }
    // Pause

    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < gListeners.size(); ++i) {
            Listener aListener = gListeners.elementAt(i);
            aListener.onHostPause(this);
        }
    }

    // Resume
    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < gListeners.size(); ++i) {
            Listener aListener = gListeners.elementAt(i);
            aListener.onHostResume(this);
        }
    }

    // ConfigChanged
    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        for (int i = 0; i < gListeners.size(); ++i) {
            Listener aListener = gListeners.elementAt(i);
            aListener.onHostConfigChanged(this, aNewConfig);
        }
    }

    // ActivityResult

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        for (int i = 0; i < gListeners.size(); ++i) {
            Listener aListener = gListeners.elementAt(i);
            // Example: with listeners A then B, if A returns false and B returns true, B consumes
            // the result and super is never called.
            if (false == aListener.onHostActivityResult(this, aRequestCode, aResultCode, aData))
                continue;
            return;
        }
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    // NewIntent

    @Override
    protected void onNewIntent(Intent aIntent) {
        for (int i = 0; i < gListeners.size(); ++i) {
            Listener aListener = gListeners.elementAt(i);
            if (false == aListener.onHostNewIntent(this, aIntent))
                continue;
            return;
        }
        super.onNewIntent(aIntent);
    }

    // Back

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the first press of the back key
        if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // state

    public void state(Class<?> aClass) {
        // Replaces the current form without keeping it for back.
        HashMap<String, Object> aParams = new HashMap<String, Object>();
        aParams.put("arg.class", aClass);
        state(aParams, false);
    }

    public void state(Class<?> aClass, boolean aIsCanBack) {
        HashMap<String, Object> aParams = new HashMap<String, Object>();
        aParams.put("arg.class", aClass);
        state(aParams, aIsCanBack);
    }

    public void state(Class<?> aClass, HashMap<String, Object> aParams) {
        // These overloads write arg.class into the caller's own map, and that same map is what the
        // form's constructor receives.
        if (null == aParams) {
            PTLog.info("MOActivity.state: invalid arguments");
            return;
        }
        aParams.put("arg.class", aClass);
        state(aParams, false);
    }

    public void state(Class<?> aClass, HashMap<String, Object> aParams, boolean aIsCanBack) {
        if (null == aParams) {
                PTLog.info("MOActivity.state: invalid arguments");
            return;
        }
        aParams.put("arg.class", aClass);
        state(aParams, aIsCanBack);
    }

    /**
     * Validates the class, retires the current form (stacking or dismissing it), then builds and
     * shows the new one. It returns false on any rejection or construction failure.
     */
    public boolean state(HashMap<String, Object> aParams, boolean aIsCanBack) {
        if (null == aParams) {
            PTLog.info("MOActivity.state: invalid arguments");
            return false;
        }
        Object aValue = aParams.get("arg.class");
        // A missing or non-Class value is rejected before anything on screen changes.
        if ((null == aValue) || (false == (aValue instanceof Class))) {
            PTLog.info("MOActivity.state: invalid class");
            return false;
        }
        Class<?> aClass = (Class<?>) aValue;
        // Checked up front so the cast after newInstance cannot fail on a class that is not a
        // form.
        if (false == BaseForm.class.isAssignableFrom(aClass)) {
            PTLog.info("MOActivity.state: invalid form class - " + aClass.getName());
            return false;
        }

        // The current form is stacked only while it is showing. A current form that is not showing
        // is neither stacked nor dismissed; its reference is simply dropped.
        BaseForm aFrom = mForm;
        if ((null != aFrom) && (aFrom.isShowing())) {
            if (aIsCanBack) {
                aFrom.hide();
                mStack.addElement(aFrom);
            }
            else {
                aFrom.dismiss();
            }
        }
        // Cleared before construction so a failed construction leaves no current form, a case back
        // allows for.
        mForm = null;

        try {
            // getConstructor matches the exact runtime classes of this activity and of aParams.
            // For example, with a plain HashMap and a PTActivity host, the form needs a public
            // (PTActivity, HashMap) constructor.
            Constructor<?> aConstructor = aClass.getConstructor(getClass(), aParams.getClass());
            aFrom = (BaseForm) aConstructor.newInstance(this, aParams);
            mForm = aFrom;
            aFrom.show();
            return true;
        }
        catch (Exception aException) {
            // Reached for a missing constructor and for exceptions thrown inside the form's
            // constructor. Either way, the previous form has already been hidden or dismissed.
            PTLog.info("MOActivity.state: newInstance - " + aException);
            return false;
        }
    }

    // back

    public boolean canBack() {
        // True once at least one form has been stacked by state(..., true) and not yet popped.
        return (false == mStack.isEmpty());
    }

    public void back() {
        Vector<BaseForm> aStack = mStack;
        if (true == aStack.isEmpty()) {
            PTLog.info("MOActivity.state: empty stack");
            return;
        }
        // A form whose construction failed left no current form to dismiss.
        if (null != mForm) {
            mForm.dismiss();
        }
        // Last-in first-out: with forms A then B stacked, the first back shows B from index 1 and
        // the second shows A from index 0.
        int aIndex = aStack.size() - 1;
        BaseForm aForm = aStack.elementAt(aIndex);
        aStack.removeElementAt(aIndex);
        String aClassName = aForm.getClass().getName();
        PTLog.info("MOActivity.back: " + aIndex + " " + aClassName);
        mForm = aForm;
        // The stacked dialog object is shown again, not rebuilt, so its field values carry over.
        aForm.show();
    }

    // clear

    public void clear() {
        // Dismisses the current form and every stacked one, then empties the stack, so canBack is
        // false afterwards.
        if (null != mForm) {
            mForm.dismiss();
            mForm = null;
        }

        Vector<BaseForm> aStack = mStack;
        for (int i = 0, s = aStack.size(); i < s; ++i) {
            BaseForm aForm = aStack.elementAt(i);
            aForm.dismiss();
        }
        aStack.clear();
    }

    // hide
    public void hideForm() {
        // Unlike clear, showing forms are dismissed but kept in mStack. mForm is nulled even when
        // its dialog was not showing.
        BaseForm aForm = mForm;
        mForm = null;
        if ((null != aForm) && (aForm.isShowing()))
            aForm.dismiss();

        Vector<BaseForm> aStack = mStack;
        for (int i = 0, s = aStack.size(); i < s; ++i) {
            aForm = aStack.elementAt(i);
            if ((null != aForm) && (aForm.isShowing()))
                aForm.dismiss();
        }
    }

    // Loading

    public static void showLoading(Context aContext, String aTitle) {
        // A null context does nothing; a null title becomes empty, which leaves the layout's own
        // text in place.
        if (null == aContext)
            return;
        if (null == aTitle)
            aTitle = "";

        // Any earlier loading dialog is closed first, so at most one is tracked in gDialog.
        hideLoading();

        int aStyle = MOUtil.getStyleResId(aContext, "mosdk_loading_dialog");

        Dialog aDialog = new Dialog(aContext, aStyle);
        Window aWindow = aDialog.getWindow();
        // Fresh params centred with zero offsets replace the window's attributes.
        WindowManager.LayoutParams aLParams = new WindowManager.LayoutParams();
        aLParams.x = 0;
        aLParams.y = 0;
        aLParams.gravity = Gravity.CENTER;
        aWindow.setAttributes(aLParams);

        LayoutInflater aLayoutInflater = LayoutInflater.from(aContext);
        View aView = aLayoutInflater.inflate(MOUtil.getLayoutResId(aContext, "mosdk_platform_loading"), null);
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.setContentView(aView);

        ImageView aImage = (ImageView) aView.findViewById(R.id.mosdk_id_loading_img);
        TextView aText = (TextView) aView.findViewById(R.id.mosdk_id_loading_text);
        // The title is passed through MOUtil.getStringByName before display, not set directly.
        if ((null != aTitle) && (false == aTitle.isEmpty()))
            aText.setText(MOUtil.getStringByName(aContext, aTitle));

        // The image's background must be an AnimationDrawable or the cast throws; start runs its
        // frames.
        AnimationDrawable pAnimationDrawable = (AnimationDrawable) aImage.getBackground();
        pAnimationDrawable.start();

        // With no published host, the dialog is built and animated but neither tracked nor shown.
        if (null == getActivity())
            return;

        gDialog = aDialog;
        if (null == gDialog)
            PTLog.info("mosdk: showLoading null == gDialog");

        aDialog.show();
    }

    public void showLoading(String aTitle) {
        showLoading(this, aTitle);
    }

    public static void hideLoading() {
        PTLog.info("mosdk:MOActivity hideLoading()");
        Dialog aDialog = gDialog;
        // With no tracked dialog this returns at once.
        if ((null == aDialog)) {
            PTLog.info("mosdk:MOActivity hideLoading() null == aDialog || null == gActivity");
            return;
        }
        // The tracked dialog is dismissed only while it is showing and a host is published.
        // gDialog is cleared in every case that gets past the null check.
        if ((true == aDialog.isShowing()) && (null != getActivity()))
            aDialog.dismiss();
        gDialog = null;
    }

    public static boolean isLoading() {
        // Reports whether a dialog is tracked, not whether it is still on screen.
        return (null != gDialog);
    }

    // dismiss

    public void dismiss() {
        // onDestroy, triggered by finish, calls hideForm again and notifies the listeners.
        hideForm();
        mCase = "";
        finish();
    }

    // Get/Set

    public String getCase() {
        return mCase;
    }

    public BaseForm getForm() {
        // Null while no form is current, including after a failed state call, clear or hideForm.
        return mForm;
    }


}

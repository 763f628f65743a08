/*
 * Stand-in for the Unity engine's host part (not rebuilt), run in the Robolectric host. It starts
 * the platform-server stand-in, installs the store stand-in, launches the launcher activity
 * through the Application, and then acts as Unity and as the user:
 *   <method> <arguments>     calls that public method of the main activity as Unity would
 *                            (a JSON argument is the rest of the line)
 *   tap <view id name|text> [n]   clicks the n-th such view on the top-most screen
 *   type <view id name> <text>    types into that field of the top-most screen
 *   back                     presses Back on the top-most screen
 *   show                     prints the top-most screen's texts and buttons
 *   background / foreground  the user leaves the app and comes back
 *   wait                     lets the main looper and the background work settle
 * It prints every UnitySendMessage, every screen that opens and every toast, grants the runtime
 * permissions asked for, and answers the activities that the stand-ins start for a result.
 * Start: UnityHost.main [script file]; without one it reads standard input. With the system property
 * stubs.state naming a folder, the app's preferences and the platform server's accounts are kept
 * there between starts, as on one phone and one server.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = UnityHost.HostApplication.class)
public class UnityHost {
    private static PlatformServer server;
    private static final String STATE = System.getProperty("stubs.state", "");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Activity, Object[]> forResult = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private final Set<Object> answered = new HashSet<>();
    private String launcher;
    private final List<String> opened = new ArrayList<>();
    private int toasts;

    public static void main(String[] args) {
        if (args.length > 0)
            System.setProperty("unity.script", args[0]);
        Result r = new JUnitCore().run(UnityHost.class);
        r.getFailures().forEach(f -> System.out.println("Host failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // a start after an earlier one on this phone finds the permissions granted then
        UnityHost host = launch(true, !STATE.isEmpty() && new File(STATE, "shared_prefs").isDirectory());
        String script = System.getProperty("unity.script", "");
        try (BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new FileReader(script))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("> " + line);
                try {
                    host.command(line);
                } catch (Exception e) {
                    System.out.println("Host: " + line + " failed - " + e);
                }
                host.keepPrefs(); // typed input ends with Ctrl-C: what is done so far is kept
            }
        }
        host.settle();
        host.keepPrefs();
    }

    private void keepPrefs() {
        if (!STATE.isEmpty()) {
            android.app.QueuedWork.waitToFinish();
            copy(prefsDir(app), new File(STATE, "shared_prefs"));
        }
    }

    /** The folder in which the app's shared preferences live. */
    private static File prefsDir(android.content.Context context) {
        return context.getSharedPreferencesPath("x").getParentFile();
    }

    /** The app as the start runs it: the preferences that an earlier start kept are back before it reads them. */
    public static class HostApplication extends com.dalderex.xlslm.GameApplication {
        @Override
        public void onCreate() {
            if (!STATE.isEmpty())
                copy(new File(STATE, "shared_prefs"), prefsDir(this));
            super.onCreate();
        }
    }

    private static void copy(File from, File to) {
        try {
            to.mkdirs();
            for (File f : from.exists() ? from.listFiles() : new File[0])
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the platform server (once a process), installs the app's signature and the store, and launches the app. */
    public static UnityHost launch() throws Exception {
        return launch(true, false);
    }

    /**
     * Launches the app; without the server, as on a machine that can't reach the platform; with the
     * runtime permissions granted already, as on a device where the user allowed them before.
     */
    public static UnityHost launch(boolean withServer, boolean permissionsGranted) throws Exception {
        UnityHost host = new UnityHost();
        Application app = host.app;
        if (withServer)
            server();
        if (permissionsGranted)
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("3082016a30820113a003020102020467a1b2c3")};
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayStore.class.getName()), PlayStore.instance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        host.launcher = launch.getComponent().getClassName();
        host.open(launch, null, -1);
        host.settle();
        return host;
    }

    /** The platform server, started on the port that the app's resources name. */
    public static PlatformServer server() throws Exception {
        if (server == null) {
            Application app = RuntimeEnvironment.getApplication();
            server = new PlatformServer(System.getProperty("stubs.data", "stubs/platform-data.json"), "stubs/ad.png");
            int port = app.getResources().getInteger(app.getResources().getIdentifier("mosdk_caltanix_port", "integer", app.getPackageName()));
            if (!STATE.isEmpty())
                server.keepIn(STATE);
            server.start(port, System.getProperty("stubs.keystore", "target/srv.p12"), "changeit");
        }
        return server;
    }

    /** The links and system screens opened so far, as "action data". */
    public List<String> opened() {
        return opened;
    }

    /** The launcher activity that is running now; a restart of the app opens a new one. */
    public Activity mainActivity() {
        for (int i = activities.size() - 1; i >= 0; --i)
            if (activities.get(i).get().getClass().getName().equals(launcher) && !activities.get(i).get().isFinishing())
                return activities.get(i).get();
        throw new IllegalStateException("the app is not running");
    }

    public Activity topActivity() {
        return activities.get(activities.size() - 1).get();
    }

    public void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "wait": settle(); return;
            case "show": System.out.print(show()); return;
            case "back": back(); return;
            case "background": toBackground(); return;
            case "foreground": toForeground(); return;
            case "tap": {
                // tap <name or text> [n]: a last word that is a number is n
                String rest = line.substring(4).trim();
                String[] last = rest.split("\\s+");
                boolean counted = last.length > 1 && last[last.length - 1].matches("\\d+");
                tap(counted ? rest.substring(0, rest.lastIndexOf(' ')).trim() : rest, counted ? Integer.parseInt(last[last.length - 1]) : 0);
                return;
            }
            case "type": type(w[1], w.length > 2 ? w[2] : ""); return;
            default:
                Object r = call(w[0], line.substring(w[0].length()).trim());
                if (r != null)
                    System.out.println("=> " + r);
        }
    }

    /** Calls a public method of the main activity as Unity does; the arguments are strings. */
    public Object call(String method, String args) throws Exception {
        Activity main = mainActivity();
        // Arguments split at spaces, except that a leading { or [ keeps the rest as one argument.
        // Unity passes each argument whole, spaces and all, so a string argument that holds a
        // space can't be given here the way Unity would give it.
        String[] a = args.isEmpty() ? new String[0] : args.startsWith("{") || args.startsWith("[") ? new String[] {args} : args.split("\\s+");
        for (Method m : main.getClass().getMethods()) {
            // The first public method with that name and argument count wins, and every argument
            // is a String. A method that takes an int or a boolean therefore fails at invoke,
            // whereas Unity's Call passes typed values and picks the method by its signature.
            if (m.getName().equals(method) && m.getParameterCount() == a.length) {
                Object r = m.invoke(main, (Object[]) a);
                settle();
                return r;
            }
        }
        throw new NoSuchMethodException(method + " with " + a.length + " argument(s)");
    }

    public void tap(String name, int n) {
        View v = find(name, n);
        if (v == null)
            throw new IllegalArgumentException("no view " + name + " on the screen");
        if (v.getParent() instanceof ListView && !v.hasOnClickListeners()) {
            ListView list = (ListView) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else if (clickable(v) != null) {
            clickable(v).performClick();
        } else {
            // a view that follows the finger (the float window) gets a touch instead
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View root = v.getRootView();
            long t = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        }
        settle();
    }

    /** The user leaves the app: its main activity pauses and stops. */
    public void toBackground() {
        controller(mainActivity()).pause().stop();
        settle();
    }

    /** The user comes back to the app. */
    public void toForeground() {
        controller(mainActivity()).restart().start().resume();
        settle();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : activities)
            if (c.get() == a)
                return c;
        throw new IllegalStateException("no such screen");
    }

    /** Back goes to the top-most window: a dialog, else the activity. */
    public void back() {
        View top = roots().get(0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView() == top) {
                d.onBackPressed();
                settle();
                return;
            }
        }
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().getWindow().getDecorView() == top) {
                c.get().onBackPressed();
                settle();
                return;
            }
        }
    }

    /** The view itself or the nearest parent that takes a click, as a finger on it would reach. */
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p.hasOnClickListeners())
                return p;
        return null;
    }

    public void type(String name, String text) {
        View v = find(name, 0);
        if (!(v instanceof EditText))
            throw new IllegalArgumentException("no field " + name + " on the screen");
        ((EditText) v).setText(text);
        settle();
    }

    /** The top-most screen's visible texts and buttons, one a line. */
    public String show() {
        StringBuilder sb = new StringBuilder();
        List<View> roots = roots();
        for (View root : roots) {
            if (root != roots.get(0) && root.getClass().getName().endsWith("DecorView"))
                continue; // under the top screen; the overlays above it still show
            sb.append("[").append(screenName(root)).append("]\n");
            appendViews(sb, root);
        }
        return sb.toString();
    }

    private void appendViews(StringBuilder sb, View root) {
        for (View v : views(root)) {
            String id = v.getId() > 0 ? idName(v) : "";
            if (v.isShown() && (v instanceof TextView || (v instanceof android.widget.ImageView && !id.isEmpty()))) {
                sb.append("  ").append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " " + id).append(": ")
                        .append(v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription()).append('\n');
            }
        }
    }

    /** Runs the main looper and waits for background work until all has been quiet for a while. */
    public void settle() {
        Looper main = Looper.getMainLooper();
        int quiet = 0;
        for (int round = 0; round < 1200 && quiet < 8; ++round) {
            boolean busy = !shadowOf(main).isIdle();
            shadowOf(main).idleFor(Duration.ofMillis(50));
            busy |= answerPermissions() | openStarted() | closeFinished() | runServices() | workerRunning();
            report();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The app's own worker threads (plain new Thread()s) that are still running. */
    private static boolean workerRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().startsWith("Thread-"))
                return true;
        return false;
    }

    // ---- what the device and the user do

    private boolean answerPermissions() {
        boolean any = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest req = shadowOf(c.get()).getLastRequestedPermission();
            if (req != null && answered.add(req)) {
                shadowOf(app).grantPermissions(req.requestedPermissions);
                // A new int array is all 0, which is PERMISSION_GRANTED, so every permission asked
                // for is granted. On a device the user is asked and may deny.
                int[] granted = new int[req.requestedPermissions.length];
                System.out.println("Host: permissions granted " + Arrays.toString(req.requestedPermissions));
                c.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
                any = true;
            }
        }
        return any;
    }

    private boolean openStarted() {
        List<Object[]> results = new ArrayList<>();
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(c.get()).getNextStartedActivityForResult()) != null; )
                results.add(new Object[] {r.intent, c.get(), r.requestCode});
        }
        boolean any = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            Activity caller = null;
            int code = -1;
            for (Object[] r : results) {
                if (r[0] == i || ((Intent) r[0]).filterEquals(i)) {
                    caller = (Activity) r[1];
                    code = (int) r[2];
                    results.remove(r);
                    break;
                }
            }
            open(i, caller, code);
            any = true;
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity caller, int requestCode) {
        ComponentName cn = intent.getComponent();
        // Granted at once with RESULT_OK. On a device the user has to switch the setting on in the
        // Settings screen, and may not.
        if (android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction()) && caller != null) {
            System.out.println("Host: overlay permission granted");
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            deliver(caller, requestCode, Activity.RESULT_OK, null);
            return;
        }
        if (cn == null) {
            opened.add(intent.getAction() + " " + intent.getDataString());
            System.out.println("Host: opened " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            System.out.println("Screen: " + cls.getSimpleName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            activities.add(c);
            if (caller != null)
                forResult.put(c.get(), new Object[] {caller, requestCode});
            c.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("Host: no activity " + cn.getClassName());
        }
    }

    private boolean closeFinished() {
        boolean any = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            Activity a = c.get();
            if (!a.isFinishing())
                continue;
            if (a.getClass().getName().equals(launcher) && !a.isDestroyed()) {
                if (workerRunning())
                    continue; // it may be restarting the app: wait for its thread
                if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()) || restarted(a)) {
                    // The app restarted itself: its old process is gone, so its screen gets no more callbacks.
                    org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
                    activities.remove(c);
                    System.out.println("Screen closed: " + a.getClass().getSimpleName() + " (the app restarted)");
                    continue;
                }
            }
            activities.remove(c);
            System.out.println("Screen closed: " + a.getClass().getSimpleName());
            c.pause().stop().destroy();
            Object[] caller = forResult.remove(a);
            if (caller != null)
                deliver((Activity) caller[0], (int) caller[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            any = true;
        }
        return any;
    }

    /** A newer launcher screen than the finishing one runs: the app restarted (an older one means a duplicate launch). */
    private boolean restarted(Activity old) {
        boolean newer = false;
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == old)
                newer = true;
            else if (newer && c.get().getClass().getName().equals(launcher) && !c.get().isFinishing())
                return true;
        }
        return false;
    }

    private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(caller, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            System.out.println("Host: result not delivered - " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean runServices() {
        boolean any = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() == null)
                continue;
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create().startCommand(0, 1));
                    System.out.println("Service started: " + i.getComponent().getShortClassName());
                } catch (ClassNotFoundException e) {
                    System.out.println("Host: no service " + name);
                }
            }
            any = true;
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
            if (s != null) {
                s.destroy();
                System.out.println("Service stopped: " + i.getComponent().getShortClassName());
            }
            any = true;
        }
        return any;
    }

    private void report() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && seenDialogs.add(d))
                System.out.println("Screen: " + screenName(d.getWindow().getDecorView()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- the screens

    /**
     * Windows from the top down: each activity under the dialogs it shows (latest first), the top
     * activity first; then the overlay windows (the float window), which the screens don't hide.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; --i)
            if (dialogs.get(i).isShowing() && !tracked(owner(dialogs.get(i))))
                roots.add(dialogs.get(i).getWindow().getDecorView());
        for (int a = activities.size() - 1; a >= 0; --a) {
            Activity activity = activities.get(a).get();
            for (int i = dialogs.size() - 1; i >= 0; --i)
                if (dialogs.get(i).isShowing() && owner(dialogs.get(i)) == activity)
                    roots.add(dialogs.get(i).getWindow().getDecorView());
            roots.add(activity.getWindow().getDecorView());
        }
        android.view.WindowManager wm = (android.view.WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews())
            if (!v.getClass().getName().endsWith("DecorView") && v.isShown())
                roots.add(v);
        return roots;
    }

    /** The activity that a dialog was made for. */
    private static Activity owner(Dialog d) {
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity))
            c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private boolean tracked(Activity a) {
        for (ActivityController<? extends Activity> c : activities)
            if (c.get() == a)
                return true;
        return false;
    }

    /** The first shown view of that id name (or text) on the top-most screen that has one, or null. */
    public View view(String name) {
        return find(name, 0);
    }

    private View find(String name, int n) {
        for (View root : roots())
            for (View list : views(root))
                if (list instanceof ListView && list.isShown())
                    ((ListView) list).setSelection(0);
        View v = search(name, n);
        // not in sight: scroll the lists, as the user would
        for (View root : v == null ? roots() : new ArrayList<View>()) {
            for (View list : views(root)) {
                if (!(list instanceof ListView) || !list.isShown())
                    continue;
                for (int pos = 0; v == null && pos < ((ListView) list).getCount(); ++pos) {
                    ((ListView) list).setSelection(pos);
                    v = search(name, n);
                }
            }
        }
        return v;
    }

    private View search(String name, int n) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots()) {
            int k = n;
            for (View v : views(root)) {
                boolean match = id != 0 ? v.getId() == id : v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText()));
                if (match && v.isShown() && k-- == 0)
                    return v;
            }
        }
        return null;
    }

    private static List<View> views(View root) {
        // lay the window out first, as a frame would, so that lists have made their rows
        android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); ++i) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int j = 0; j < g.getChildCount(); ++j)
                    all.add(g.getChildAt(j));
            }
        }
        return all;
    }

    private String idName(View v) {
        try {
            return app.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private String screenName(View root) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getWindow().getDecorView() == root)
                return d.getClass().getSimpleName();
        for (ActivityController<? extends Activity> c : activities)
            if (c.get().getWindow().getDecorView() == root)
                return c.get().getClass().getSimpleName();
        return root.getClass().getSimpleName();
    }
}

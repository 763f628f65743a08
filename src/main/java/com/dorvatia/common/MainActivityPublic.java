/*
 * Hosts the Unity player and passes each lifecycle callback and each game-facing call (login, pay,
 * share and the like) to one static Channel, which every onCreate that is not a repeat launch
 * creates. A launch flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT sets mRepeatCreate and finishes at
 * once. From then on, all its callbacks except onRestart and onNewIntent return before reaching
 * the Channel. Each onCreate also runs CheckVersion, which compares the installed version name
 * with the one saved in preferences and clears cached files when they differ. The other public
 * helpers read device state, copy bundled assets to disk and restart the process, and all of them
 * reach the system through the static activity field.
 */
package com.dorvatia.common;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Implements OnRequestPermissionsResultCallback so that permission results, including those
 * PermissionUtils requests with code 100, arrive in onRequestPermissionsResult and go on to the
 * Channel.
 */
public class MainActivityPublic extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final String TAG = "MainActivityPublic";
    /**
     * Set only in onCreate for a launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT; once it is true,
     * the callbacks below return early instead of driving the shared Channel.
     */
    public boolean mRepeatCreate = false;
    /**
     * Shared by all instances; the helpers use it instead of this, so they need an onCreate to
     * have set it and no onDestroy of that same instance to have cleared it.
     */
    private static Activity activity = null;

    /**
     * Set to true only by CheckVersion, and only when a stored version exists and differs from the
     * current one; a fresh install with no stored version leaves it false.
     */
    private boolean isFirstRun = false;
    /**
     * Preferences key under which CheckVersion stores the last seen versionName.
     */
    private final String CLIENT_VERSION = "CLIENT_VERSION";

    /**
     * Replaced by each onCreate that is not a repeat launch, so a repeat instance talks to the
     * Channel of the instance already running.
     */
    private static Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static activity is set before anything else, because CheckVersion and the helper
        // methods all go through it rather than this. A launch that only brings the running
        // instance to the front (see below) leaves it and its channel as they are.
        boolean repeat = activity != null && (this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (!repeat) {
            activity = this;

            channel = new Channel(this);
            channel.onCreate(savedInstanceState);
        }

        super.onCreate(savedInstanceState);

        // Runs for repeat launches too, before the finish below. Because it reads the static
        // activity, in that case it uses the running instance's preferences and package.
        CheckVersion();

        // This test leaves out the activity != null part used for repeat, so an instance that set
        // up activity and channel above also finishes here when it carries the flag. Its onDestroy
        // then clears the static activity.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
            finish();
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mRepeatCreate) {
            Log.i(TAG, "onStart is repeat activity!");
            return;
        }

        channel.onStart();

        // Runtime permission checks apply from Android 6.0 (API 23); earlier versions grant the
        // manifest permissions at install, so nothing is requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.checkSelfPermission(activity)) {
                PermissionUtils.requestMultiPermissions(activity);
            } else {
                // PermissionUtils sets this flag after sending the user to the system settings
                // page; once every permission is granted on a later start, the process is
                // restarted.
                if (PermissionUtils.needRestartApp) {
                    restartApp();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (mRepeatCreate) {
            Log.i(TAG, "onRestart is repeat activity!");
        }

        // Unlike most callbacks, this one and onNewIntent still reach the Channel for a repeat
        // instance.
        channel.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (mRepeatCreate) {
            Log.i(TAG, "onNewIntent is repeat activity!");
        }

        channel.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mRepeatCreate) {
            Log.i("onResume", "is repeat activity!");
            return;
        }

        channel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mRepeatCreate) {
            Log.i(TAG, "AppActivity:onPause is repeat activity!");
            return;
        }

        channel.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mRepeatCreate) {
            Log.i(TAG, "onStop is repeat activity!");
            return;
        }

        channel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A finishing duplicate leaves the shared static to the instance that set it.
        if (activity == this) {
            activity = null;
        }

        if (mRepeatCreate) {
            Log.i(TAG, "onDestroy is repeat activity!");
            return;
        }

        channel.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mRepeatCreate) {
            Log.i(TAG, "onActivityResult is repeat activity!");
            return;
        }

        channel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mRepeatCreate) {
            Log.i(TAG, "onConfigurationChanged is repeat activity!");
            return;
        }

        channel.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mRepeatCreate) {
            Log.i(TAG, "onRequestPermissionsResult is repeat activity!");
            return;
        }

        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (mRepeatCreate) {
            Log.i(TAG, "onBackPressed is repeat activity!");
            return;
        }

        // A true result from the Channel means it handled the back press, so the default behaviour
        // (finishing the activity) is skipped.
        if (channel.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    // ********************************
    public void initSdk(String objName, String callback) {
        // These forwarders hold no logic of their own. Each passes its arguments straight to the
        // static channel, so a non-repeat onCreate must have run first.
        channel.initSdk(objName, callback);
    }

    public void startLogin(String extra) {
        channel.startLogin(extra);
    }

    public void startLogout() {
        channel.startLogout();
    }

    public void startExit() {
        channel.startExit();
    }

    public void startPay(String extra) {
        channel.startPay(extra);
    }

    public void uploadPlayerInfo(String extra) {
        channel.uploadPlayerInfo(extra);
    }

    public void showFAQs() {
        channel.showFAQs();
    }

    public void showConversation() {
        channel.showConversation();
    }

    public void startShare() {
        channel.startShare();
    }

    // 重启应用
    public void restartApp() {
        Log.v("MainActivityPublic", "restartApp 11111111111111111111111");

        // The background thread starts the launcher activity with CLEAR_TOP and then kills the
        // current process, so the app comes back up in a new process.
        new Thread() {
            @Override
            public void run() {
                // This instance, not the static field, which onDestroy may clear before this runs.
                Context ctx = MainActivityPublic.this;
                PackageManager packageManager = ctx.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(intent);
                Process.killProcess(Process.myPid());
            }
        }.start();

        Log.v("MainActivityPublic", "restartApp 2222222222222222");
        // This runs on the calling thread while the restart thread runs, and no order is set
        // between finishing here and the process kill.
        activity.finish();
    }

    /**
     * Maps the SIM operator string to a code: "46000" or "46002" give "1", "46001" gives "2",
     * "46003" gives "3", and null or any other value gives "0".
     */
    public String getSimOperatorInfo() {
        Log.v("MainActivityPublic", "getSimOperatorInfo");
        TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorString = telManager.getSimOperator();
        if (operatorString == null) {
            Log.v("MainActivityPublic", "--------------------------------operatorString = null!!!!");
            return "0";
        }

        if (operatorString.equals("46000") || operatorString.equals("46002")) {
            return "1";
        } else if (operatorString.equals("46001")) {
            return "2";
        } else if (operatorString.equals("46003")) {
            return "3";
        }
        Log.v("MainActivityPublic", "--------------------------------operatorString = " + operatorString);
        return "0";
    }

    public String getIMEIIp() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A device id is returned only when READ_PHONE_STATE is granted. Every other path,
            // including any exception, returns "-1".
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Log.v("MainActivityPublic", "--------------------------------GetIMEIIp Error: " + e.getMessage());
        }
        return "-1";
    }

    // 获得本机IP
    public String getHostIp() {
        Log.v("MainActivityPublic", "--------------------------------GetHostIp");

        try {
            // Walks the interfaces in the order the system lists them and returns the first
            // non-loopback address, which may be IPv4 or IPv6. With no such address, or on any
            // exception (including a null enumeration), it returns "".
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        Log.v("Unity", "--------------------------------GetHostIp IP: " + inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.v("MainActivityPublic", "--------------------------------GetHostIp Error: " + ex.getMessage());
        } catch (Exception ex) {
            Log.v("MainActivityPublic", "--------------------------------GetHostIp Error: " + ex.getMessage());
        }

        return "";
    }

    /**
     * Returns the installed package's versionName, or "" if the lookup throws; CheckVersion
     * compares against this value.
     */
    public String GetVersion() {
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            Log.d(activity.getPackageName(), info.versionName);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean IsFirstRun() {
        return this.isFirstRun;
    }

    /**
     * Three cases. With no stored version, it only saves the current one. With a different stored
     * version, it deletes the cached assembly file and the external files folder, sets isFirstRun,
     * then saves. With the same version, it neither deletes nor writes. Example: stored "1.0" and
     * installed "1.1" clears files; stored "1.1" and installed "1.1" does nothing.
     */
    private void CheckVersion() {
        String crtVersion = GetVersion();

        // Activity-level preferences, so the stored version is tied to the class of the static
        // activity rather than to an app-wide preferences file.
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        String oldVersion = pref.getString(CLIENT_VERSION, "");
        boolean is_first_run = true;
        if (oldVersion.isEmpty()) {
            Log.d("MainActivityPublic", "First RUN:" + crtVersion);
        } else {
            Log.d("MainActivityPublic", "newVersion : " + crtVersion);
            Log.d("MainActivityPublic", "oldVersion : " + oldVersion);
            is_first_run = !oldVersion.equals(crtVersion);
            Log.d("MainActivityPublic", "oldVersion != newVersion : " + is_first_run);

            if (is_first_run) {
                // The path is built by hand under the app's internal files directory; only a
                // version change reaches this, not a fresh install.
                String assemblyPath = "/data/data/" + activity.getPackageName() + "/files/Assembly-CSharp.dll";
                File assemblyFile = new File(assemblyPath);
                if (assemblyFile.exists()) {
                    assemblyFile.delete();
                    Log.d("MainActivityPublic", "delete2 : " + assemblyPath);
                }
                // delete the app's files on external storage
                String rootPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + activity.getPackageName() + "/files";
                DeleteFile(new File(rootPath));
                this.isFirstRun = true;
            }
        }
        if (is_first_run) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(CLIENT_VERSION, crtVersion);
            // commit writes synchronously, so the new version is on disk before onCreate
            // continues.
            editor.commit();
        }
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete fails on a
     * non-empty directory. A null listFiles result (an I/O error) leads to a direct delete
     * attempt. Every delete result is ignored.
     */
    private void DeleteFile(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] fileArr = file.listFiles();
            if (fileArr == null || fileArr.length == 0) {
                file.delete();
                return;
            }

            for (File subFile : fileArr) {
                DeleteFile(subFile);
            }
            file.delete();
        }
    }

    /**
     * Copies one asset to dstpath in 1024-byte chunks after removing any existing file. The parent
     * directory must already exist, or FileOutputStream throws FileNotFoundException, which is
     * printed and swallowed like every other I/O error.
     */
    public void CopyFile(String path, String dstpath) {
        AssetManager assetManager = activity.getAssets();
        try {
            File dstfile = new File(dstpath);
            if (dstfile.exists()) {
                dstfile.delete();
            }
            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream readIs = assetManager.open(path); OutputStream writeOs = new FileOutputStream(dstfile)) {
                byte[] buffer = new byte[1024];
                int readBytes;
                while ((readBytes = readIs.read(buffer)) > 0) {
                    writeOs.write(buffer, 0, readBytes);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the direct entries of one asset folder, each opened as a file, with no
     * recursion. A failing entry is printed and the loop moves on to the next.
     */
    public void CopyDir(String path, String objpath) {
        String[] fileNames;
        try {
            fileNames = activity.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        File dstfolder = new File(objpath);
        if (!dstfolder.exists()) {
            dstfolder.mkdirs();
        }
        AssetManager assetManager = activity.getAssets();
        for (String fileName : fileNames) {
            try {
                File dstfile = new File(dstfolder, fileName);
                if (dstfile.exists()) {
                    dstfile.delete();
                }

                try (InputStream readIs = assetManager.open(path + "/" + fileName);
                     OutputStream writeOs = new FileOutputStream(dstfile)) {
                    byte[] buffer = new byte[1024];
                    int readBytes;
                    while ((readBytes = readIs.read(buffer)) > 0) {
                        writeOs.write(buffer, 0, readBytes);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same copy as CopyDir on a new thread and reports progress to Unity by sending the
     * percentage as a string to the given object and method. The call returns at once, before any
     * file is copied.
     */
    public void CopyResAsyn(final String objName, final String callback, final String assetsPath, final String dstfolderPath) {
        new Thread() {
            @Override
            public void run() {
                String[] fileNames;
                try {
                    fileNames = activity.getAssets().list(assetsPath);
                } catch (IOException e) {
                    // A failed listing ends the thread silently, so in this case the callback
                    // never receives "100".
                    return;
                }

                File dstfolder = new File(dstfolderPath);
                if (!dstfolder.exists()) {
                    dstfolder.mkdirs();
                }

                Log.v("MainActivityPublic", "" + fileNames.length);
                AssetManager assetManager = activity.getAssets();

                int count = fileNames.length;
                int processed = 0;
                int progress;
                int last_progress = 0;
                for (String fileName : fileNames) {
                    try {
                        File dstfile = new File(dstfolder, fileName);
                        if (dstfile.exists()) {
                            dstfile.delete();
                        }

                        try (InputStream readIs = assetManager.open(assetsPath + "/" + fileName);
                             OutputStream writeOs = new FileOutputStream(dstfile)) {
                            byte[] buffer = new byte[1024];
                            int readBytes;
                            while ((readBytes = readIs.read(buffer)) > 0) {
                                writeOs.write(buffer, 0, readBytes);
                            }
                        }

                        // Computed before processed is incremented, so it counts only the files
                        // before this one. Example with 4 files: the values are 0, 25, 50 and 75.
                        // The 0 equals the initial last_progress and is not sent, so 25, 50 and 75
                        // are sent, then the final 100. A file that fails to copy sends no
                        // progress but is still counted.
                        progress = processed * 100 / count;
                        if (progress != last_progress) {
                            last_progress = progress;
                            UnityPlayer.UnitySendMessage(objName, callback, "" + progress);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    processed += 1;
                }

                // Sent whenever the listing succeeded, even when every copy failed. With zero
                // entries the loop never divides by count, so only this message is sent.
                UnityPlayer.UnitySendMessage(objName, callback, "" + 100);
            }
        }.start();
    }

    public void copyTextToClipboard(String text) {
        try {
            // A thread without a Looper gets one prepared before the clipboard service is used;
            // loop() is never called on it.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("data", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            Log.v("MainActivityPublic", "--------------------------------copyTextToClipboard Error: " + e.getMessage());
        }
    }
}

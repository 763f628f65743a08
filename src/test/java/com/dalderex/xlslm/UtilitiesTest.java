package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Job 18: the device and file utilities that Unity calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void utilitiesAnswerUnity() throws Exception {
        // the app was installed before in an older version, with files cached on external storage
        Application app = RuntimeEnvironment.getApplication();
        // The stored version 0.9 differs from GetVersion's 1.0, so launch counts as a first run
        // and clears the old external files below.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("CLIENT_VERSION", "0.9").commit();
        File cached = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dalderex.xlslm/files/old.bundle");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperatorInfo answers "2" for this operator code.
        shadowOf(tm).setSimOperator("46001");
        shadowOf(tm).setDeviceId("861234567890123");

        UnityHost host = UnityHost.launch(true, true);
        assertEquals(true, host.call("IsFirstRun", ""));
        assertFalse("the old version's files are deleted", cached.exists());
        assertEquals("1.0", host.call("GetVersion", ""));
        assertEquals("2", host.call("getSimOperatorInfo", ""));
        assertEquals("861234567890123", host.call("getIMEIIp", ""));
        // Without READ_PHONE_STATE, getIMEIIp answers "-1" and does not fail.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals("-1", host.call("getIMEIIp", ""));
        assertNotNull(host.call("getHostIp", ""));

        File dst = new File(app.getCacheDir(), "copies");
        // The argument is one string, source then destination, split at a space.
        host.call("CopyFile", "Data/level1.txt " + new File(app.getCacheDir(), "one.txt"));
        assertEquals("level 1\n", new String(Files.readAllBytes(new File(app.getCacheDir(), "one.txt").toPath())));
        host.call("CopyDir", "Data " + dst);
        // The Data folder holds four entries, and each is copied.
        assertEquals(4, dst.list().length);
        host.call("CopyResAsyn", "GameRoot OnCopy Data " + new File(app.getCacheDir(), "async"));
        List<String> messages = UnityPlayer.messages();
        int n = messages.size();
        // CopyResAsyn reports to the named object and method after each entry: 4 entries give 25,
        // 50, 75 and 100, the last four messages sent.
        assertEquals(List.of("GameRoot OnCopy 25", "GameRoot OnCopy 50", "GameRoot OnCopy 75", "GameRoot OnCopy 100"),
                messages.subList(n - 4, n));

        host.call("copyTextToClipboard", "ABCD-1234");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABCD-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Activity before = host.mainActivity();
        host.call("restartApp", "");
        // restartApp finishes the old activity and starts a new main one.
        assertNotEquals(before, host.mainActivity());
        assertTrue(before.isFinishing());
    }
}

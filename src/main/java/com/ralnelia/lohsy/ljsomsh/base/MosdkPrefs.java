/*
 * Stores and reads the client's settings in the private "mosdk" preferences file, with a save and
 * a get method for most settings, plus a one-time move of stored accounts from the
 * "caltanix_accounts" file into Plugin. Every writer commits through apply(), so readers in this
 * process see the new value at once while the disk write finishes in the background. String
 * setters turn null into "", and most string getters fall back to "" when a key is missing.
 * restoreAccounts hands each stored account to Plugin and then wipes its source file, so a second
 * call does nothing until that file is written again.
 */
package com.ralnelia.lohsy.ljsomsh.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralnelia.lohsy.ljsomsh.PTUser;

// 客户端保存的一切配置
public class MosdkPrefs {
    public static void restoreAccounts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("caltanix_accounts", Context.MODE_PRIVATE);

        // A missing or empty uid list means there is nothing to move, and returning here also
        // leaves the source file uncleared.
        String uids = prefs.getString("account_uid", "");
        if (uids == null || uids.isEmpty()) {
            return;
        }

        String usernames = prefs.getString("account_user", "");
        String accessTokens = prefs.getString("account_token", "");

        Log.d("MOSDK", "ACC: " + uids + "/" + usernames);

        // The uids use a plain split, which drops trailing empty strings: "a,b," yields two
        // entries. The loop count follows the uids, and usernames and tokens are read at the same
        // index, so the three lists must stay aligned by position.
        String[] uidsArr = uids.split(",");
        // A trailing empty value stays an entry, so the lists keep their positions.
        String[] usernamesArr = usernames.split(",", -1);
        String[] accessTokensArr = accessTokens.split(",", -1);

        Plugin mos = Plugin.getInstance();
        for (int i = 0; i < uidsArr.length; ++ i) {
            String uid = uidsArr[i];
            String user = usernamesArr[i];
            String token = accessTokensArr[i];
            boolean saveAutomatically = true;
            boolean postCallback = true;
            PTUser pm = new PTUser(uid, user, token);
            // Accounts are added in stored order; the meaning of the three flags is decided inside
            // Plugin.addUser.
            mos.addUser(context, pm, false, saveAutomatically, postCallback);
        }

        // clear
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing the whole file after the loop makes the move one-shot: the next call reads an
        // empty uid list and returns at the early check.
        editor.clear();
        editor.apply();
    }

    public static void saveLanguage(Context context, String language) {
        // Null is stored as "", which getLanguage reports the same way as a language that was
        // never set.
        if (language == null) language = "";

        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putString("mosdk.setup.language", language);
        editor.apply();
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
        String language = prefs.getString("mosdk.setup.language", "");

        // Both a missing key and a stored empty string come back as "".
        if (language == null || language.isEmpty()) {
            return "";
        }

        return language;
    }

    public static void saveTermsAgreed(Context context, boolean agreed) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putBoolean("mosdk.terms.agreed", agreed);
        editor.apply();
    }

    public static boolean isTermsAgreed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
        return prefs.getBoolean("mosdk.terms.agreed", false);
    }

    /**
     * Returns false and writes nothing when the name or key is null or empty. Otherwise all four
     * strings go through one editor, so they are applied together. A null secret or uri is stored
     * as "".
     */
    public static boolean saveAppConfig(Context context, String appName, String appKey, String appSecret, String appUri, int appAccountVersion) {
        if (appName == null || appName.isEmpty() || appKey == null || appKey.isEmpty()) {
            return false;
        }

        if (appSecret == null) {
            appSecret = "";
        }

        if (appUri == null) {
            appUri = "";
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putString("mosdk.app.name", appName);
        editor.putString("mosdk.app.key", appKey);
        editor.putString("mosdk.app.secret", appSecret);
        editor.putString("mosdk.app.uri", appUri);
        editor.apply();

        return true;
    }

    public static void saveUserList(Context context, String userList) {
        // Null is stored as "", which getUserList reports the same way as an unset list.
        if (userList == null) userList = "";

        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putString("mosdk.user.list", userList);
        editor.apply();
    }

    public static String getUserList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
        String userList = prefs.getString("mosdk.user.list", "");

        if (userList == null || userList.isEmpty()) {
            return "";
        }

        return userList;
    }

    public static void saveLastUser(Context context, String lastUser) {
        // Null is stored as "", so getLastUser cannot tell a cleared last user from one that was
        // never saved.
        if (lastUser == null) lastUser = "";

        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putString("mosdk.user.last", lastUser);
        editor.apply();
    }

    public static String getLastUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
        String lastUser = prefs.getString("mosdk.user.last", "");

        if (lastUser == null || lastUser.isEmpty()) {
            return "";
        }

        return lastUser;
    }

    public static void saveGuestAccountId(Context context, String guestAccountId) {
        if (guestAccountId == null) guestAccountId = "";

        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putString("mosdk.guest.account.id", guestAccountId);
        editor.apply();
    }

    public static String getGuestAccountId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
        // Unlike the other string getters, this returns the stored value without the empty check.
        // It falls back to "" only when the key is absent.
        return prefs.getString("mosdk.guest.account.id", "");
    }

    public static void saveAlterPermissionTried(Context context, boolean isTried) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putBoolean("MOSDK.hasTriedToGrantAlterPermission", isTried);
        editor.apply();
    }

    public static boolean hasTriedAlterPermission(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
        return prefs.getBoolean("MOSDK.hasTriedToGrantAlterPermission", false);
    }

    public static void saveOfficialServerRecord(Context context, int isSaved) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        editor.putInt("mosdk_has_offical_server_record", isSaved);
        editor.apply();
    }

    public static void saveShouldGetPayRecord(Context context, boolean save, String playerId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
        // The key is the fixed prefix with playerId appended, so each player has its own flag. For
        // example, player "42" uses "mosdk_should_get_pay_record_from_server42".
        editor.putBoolean("mosdk_should_get_pay_record_from_server" + playerId, save);
        editor.apply();
    }

    public static boolean shouldGetPayRecordFromServer(Context context, String playerId) {
        SharedPreferences prefs = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
        // Defaults to true, so a player with no stored flag counts as needing the record from the
        // server until a false value is saved for that playerId.
        return prefs.getBoolean("mosdk_should_get_pay_record_from_server" + playerId, true);
    }
}

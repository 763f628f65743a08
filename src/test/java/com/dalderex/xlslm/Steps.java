package com.dalderex.xlslm;

import android.content.Context;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.base.MosdkPrefs;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What Unity and the user do on the way to a job. */
final class Steps {
    private Steps() {
    }

    /** The app started, Unity's init answered and the announcement closed. */
    static UnityHost started() throws Exception {
        UnityHost host = UnityHost.launch();
        host.call("initSdk", "GameRoot OnInit");
        host.tap("mosdk_id_announcement_form_header_close_button", 0);
        return host;
    }

    /** Unity asks for a login and the user agrees to the terms: the login form is up. */
    static void loginForm(UnityHost host) throws Exception {
        // The terms prompt comes first, before the login form. A device from playedBefore has
        // agreed already and must not use this.
        host.call("startLogin", "{}");
        host.tap("mosdk_id_agree", 0);
    }

    /** Started, and logged in as a guest. */
    static UnityHost guest() throws Exception {
        UnityHost host = started();
        loginForm(host);
        host.tap("mosdk_id_guest", 0);
        return host;
    }

    /** Logged in as a guest whose role entered server 1: the float window shows. */
    static UnityHost inServer() throws Exception {
        UnityHost host = guest();
        host.call("uploadPlayerInfo", "{\"type\":\"EnterServer\",\"gameUsername\":\"hero\",\"serverId\":\"1\"}");
        return host;
    }

    /**
     * This expects the login form to be up. The first tap on mosdk_id_join opens the join form,
     * and the second submits it.
     */
    static void register(UnityHost host, String name, String password, String email) {
        host.tap("mosdk_id_join", 0);
        host.type("mosdk_et_user", name);
        host.type("mosdk_et_pwd1", password);
        host.type("mosdk_et_pwd2", password);
        host.type("mosdk_et_email", email);
        host.tap("mosdk_id_join", 0);
    }

    /**
     * A device on which these accounts (passwords "secret<i>") have played before, with the terms
     * agreed; returns their user ids.
     */
    static String[] playedBefore(String... names) throws Exception {
        // Accounts are registered straight on the platform, not through the forms. Account i gets
        // the MD5 of "secret" + i as its password.
        Context ctx = RuntimeEnvironment.getApplication();
        StringBuilder saved = new StringBuilder();
        String[] uids = new String[names.length];
        for (int i = 0; i < names.length; ++i) {
            Map<String, String> p = new HashMap<>();
            p.put("account", names[i]);
            p.put("password", MOUtil.md5("secret" + i));
            p.put("email", names[i] + "@example.com");
            JSONObject user = UnityHost.server().answer("/platform/passport/register", p).getJSONObject("data");
            uids[i] = user.getString("uid");
            // This writes one newline-ended, tab-separated line per account: uid, name, token,
            // "device", "N", empty fields and a 0.
            saved.append(uids[i]).append('\t').append(names[i]).append('\t').append(user.getString("token"))
                    .append("\tdevice\tN\t\t\t\t\t\t0\t\t\t\t\t\t\t\t\t\n");
        }
        // With no names, the saved list is empty, but the terms are still agreed.
        MosdkPrefs.saveUserList(ctx, saved.toString());
        MosdkPrefs.saveTermsAgreed(ctx, true);
        return uids;
    }

    interface Action {
        void run() throws Exception;
    }

    /** What the stand-ins print while the action runs (the trackers' calls among them). */
    static String printed(Action action) throws Exception {
        // System.out is swapped for the duration of the action.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
            old.print(out);
        }
        return out.toString();
    }

    /** The last message that Unity got from that object and method, or null. */
    static String last(String objectAndMethod) {
        // The search runs from the newest message back.
        List<String> messages = UnityPlayer.messages();
        for (int i = messages.size() - 1; i >= 0; --i)
            if (messages.get(i).startsWith(objectAndMethod + " "))
                return messages.get(i).substring(objectAndMethod.length() + 1);
        return null;
    }
}

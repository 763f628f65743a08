/*
 * Stand-in for the Helpshift SDK, a support desk with its own server (not rebuilt). install checks
 * that its credentials are given; Support opens a plain screen for the FAQs or a conversation.
 */
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

public final class Core {
    private static Object provider;
    private static String domain;

    public static void init(Object apiProvider) {
        provider = apiProvider;
    }

    public static void install(Application application, String apiKey, String domainName, String appId, InstallConfig config) throws InstallException {
        if (provider == null)
            throw new InstallException("Core.init was not called");
        if (apiKey == null || apiKey.isEmpty() || domainName == null || !domainName.contains(".") || appId == null || appId.isEmpty())
            throw new InstallException("invalid install credentials");
        domain = domainName;
        System.out.println("Helpshift: installed " + appId + "@" + domainName);
    }

    public static boolean isInstalled() {
        return domain != null;
    }
}

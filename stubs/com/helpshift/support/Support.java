/*
 * Stand-in for Helpshift's Support (see com.helpshift.Core): showFAQs and showConversation open
 * SupportActivity, a plain screen that says which it is; closing it ends the session.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public final class Support {
    /**
     * Only the session methods are called here; Helpshift also calls the rest.
     */
    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newConversationMessage);

        void userRepliedToConversation(String newMessage);

        void conversationEnded();

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void didReceiveNotification(int newMessageCount);

        void displayAttachmentFile(File localFilePath);
    }

    private static Delegate delegate;

    public static void setDelegate(Delegate d) {
        delegate = d;
    }

    static Delegate getDelegate() {
        return delegate;
    }

    public static void showFAQs(Activity activity) {
        open(activity, "FAQs");
    }

    public static void showConversation(Activity activity) {
        open(activity, "Conversation");
    }

    private static void open(Activity activity, String screen) {
        if (!com.helpshift.Core.isInstalled())
            throw new IllegalStateException("Helpshift is not installed");
        activity.startActivity(new Intent(activity, SupportActivity.class).putExtra("screen", screen));
    }
}

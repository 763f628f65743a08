/*
 * Contract for a social sharing provider that is initialized from a parameter map. It opens
 * several views for a user and game user with extra Bundle parameters, checks for and closes its
 * SNS view, shares, invites and reports the red-dot state for an activity.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public interface PTShare {

    boolean init(Map<String,Object> params);

    void showActivityMode1View(Activity act, PTUser user,PTGameUser gameUser,Bundle perameter);

    void showModel2View(Activity act, PTUser user,PTGameUser gameUser,Bundle perameter);

    void showModel3View(Activity act, PTUser user,PTGameUser gameUser,Bundle perameter);

    boolean checkSnsView();

    void showSnsView(Activity act, PTUser user,PTGameUser gameUser,Bundle perameter);

    void closeSnsView();

    void share(final Activity act, final Bundle extras);

    void invite(final Activity act, final Bundle extras);

    boolean havRedDot(Activity act);
}

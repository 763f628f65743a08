package com.dalderex.xlslm;

import android.app.Application;

import com.ralnelia.lohsy.ljsomsh.PTController;

/**
 * The app's Application: starts the platform SDK before the launcher activity is created.
 */
public class GameApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Passes the Application itself rather than an activity context.
        PTController.instance().init(this);
    }
}

/*
 * Writes logs under one tag, and only when PTController.instance().isSdkLogEnable is set, since
 * the local debug flag is false. Each of the info, warning and error overloads either passes the
 * message straight on or first runs String.format with the arguments. It then hands the text to a
 * level-specific helper, which drops null or empty text and checks the flag. Debug output, warning
 * output and formatted error output get a random run of letters and digits in front; the plain
 * error overload writes the message bare.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.util.Log;

import java.util.Random;

public class PTLog {

    public static final String TAG = "MOSDK";

    static private final boolean isDebugTest = false;

    static final public String allChars = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
    static final private Random numberRandom = new Random();

    /*
    输出均为空或者isSdkLogEnable很关
     */
    public static void info(String msg)
    {
        // The single-argument form skips String.format, so a message containing % is logged as it
        // is.
        public_log_d(msg);
    }

    //--st-- 输出
    public static void info(String msg, Object...args)
    {
        String s = null;
        try {
            s = String.format(msg,args);
        } catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }

        public_log_d(s);
    }

    public static void warning(String msg) { public_log_w(msg); }

    public static void warning(String msg, Object...args)
    {
        String s = null;
        try {
            s = String.format(msg,args);
        } catch (Exception e)
        {
            Log.w(TAG,e.toString());
        }

        public_log_w(s);
    }

    public static void error(String msg) { public_log_e(msg); }

    public static void error(String msg,Object...args)
    {
        String s = null;
        try {
            s = String.format(msg,args);
        } catch (Exception e)
        {
            Log.e(TAG,e.toString());
        }

        if (s == null || s.isEmpty())
        {
            return;
        }

        // EXIT IF NOT DEBUG
        if (!(
                (PTController.instance().isSdkLogEnable || isDebugTest)  )
           )
        {
            return;
        }
        // log out
        Log.e(TAG,getRandomString()+s);
    }

    /**
     * 内部输出函数
     * @param msg
     */
    static private void public_log_d(String msg)
    {
        if (msg == null || msg.isEmpty())
        {
            return;
        }

        // EXIT IF NOT DEBUG
        if (!(
                (PTController.instance().isSdkLogEnable || isDebugTest ) )
           )
        {
            return;
        }
        // log out
        Log.d(TAG,getRandomString()+msg);
    }

    static private void public_log_w(String msg)
    {
        if (msg == null || msg.isEmpty())
        {
            return;
        }

        // EXIT IF NOT DEBUG
        if (!(
                (PTController.instance().isSdkLogEnable || isDebugTest) )
           )
        {
            return;
        }
        // log out
        Log.w(TAG,getRandomString()+msg);
    }

    static private void public_log_e(String msg)
    {
        if (msg == null || msg.isEmpty())
        {
            return;
        }

        // EXIT IF NOT DEBUG
        if (!(
                (PTController.instance().isSdkLogEnable || isDebugTest)  )
           )
        {
            return;
        }
        // log out
        Log.e(TAG,msg);
    }
    //--ed--

    //--st--Util
    static private String getRandomString()
    {
        // nextInt(30) gives 0 to 29, and any value up to 10 is raised to 10, so the run is 10 to
        // 29 characters long; a draw of 4 gives 10 characters, a 12-character prefix with the two
        // spaces.
        int length = numberRandom.nextInt(30);
        if (length <= 10) length = 10;

        StringBuffer sb = new StringBuffer(" ");
        for (int i=0; i < length; i++)
            sb.append(allChars.charAt(numberRandom.nextInt(allChars.length())));

        sb.append(" ");

        return sb.toString();
    }
    //--ed--

}

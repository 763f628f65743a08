/*
 * Downloads one image from a URL on AsyncTask's background thread and reports it to a
 * BitmapCallback on the main thread. load starts the task with a single URL. doInBackground
 * decodes the stream, and onPostExecute hands the result to notifyLoaded, which calls onBitmap
 * with 0 and the bitmap, or with -1 and null. setCallback must be called before the download
 * finishes.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapLoader extends AsyncTask {
    private BitmapCallback callback;
    private Activity activity;

    public BitmapLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.downloadBitmap((String[]) params);
    }

    @Override
    protected void onCancelled(Object o) {
        // A cancelled task ends here and goes only to the base class, so the callback is never
        // called on cancel.
        this.notifyCancelled((Bitmap) o);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.notifyLoaded((Bitmap) o);
    }

    public void load(String url) {
        this.execute(new String[]{url});
    }

    protected void notifyCancelled(Bitmap bmp) {
        super.onCancelled(bmp);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void notifyLoaded(Bitmap bmp) {
        super.onPostExecute(bmp);
        // A null bitmap covers both an IOException in downloadBitmap and data that BitmapFactory
        // could not decode.
        if (bmp == null) {
            this.getCallback().onBitmap(-1, null);
            return;
        }
        this.getCallback().onBitmap(0, bmp);
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    private BitmapCallback getCallback() {
        return this.callback;
    }

    public interface BitmapCallback {
        public void onBitmap(int result, Bitmap bmp);
    }

    /**
     * Uses only params[0]. It returns null when opening or reading fails with an IOException,
     * which includes a malformed URL.
     */
    protected Bitmap downloadBitmap(String... params) {
        Bitmap bmp = null;
        try {
            String url = params[0];

            URL conn = new URL(url);
            InputStream is = conn.openConnection().getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            bmp = BitmapFactory.decodeStream(bis);
            is.close();
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
}

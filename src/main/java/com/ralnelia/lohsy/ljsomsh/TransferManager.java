/*
 * Picks download locations in app-private or external storage from bit flags, and runs downloads
 * and ad requests on background threads. Downloads are keyed by URL and ad loads by placement, so
 * each key has at most one running request. Each thread stores its result on itself and posts
 * itself as "arg.return" through a controller slot message. This object's slotHandled then hands
 * that result to the listener kept on the thread. The downloads and ads maps are shared with those
 * threads and are guarded by synchronizing on the map.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.ralnelia.lohsy.ljsomsh.ads.AasConfig;
import com.ralnelia.lohsy.ljsomsh.ads.AdInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class TransferManager implements PTConstants, SlotListener {
    public interface DownloadListener {
        public void downloaded(Context context, String url, File file, String fileHash);
    }

    public interface AdListener {
        public void adInfo(Activity context, AdInfo adInfo);
    }

    /**
     * Incremented only inside synchronized(downloads), which gives each download a distinct
     * temporary name such as dl_0, dl_1 and so on.
     */
    private int nextId;
    /**
     * Maps a URL to its running thread. An entry exists from startDownload until the thread
     * finishes or the download is cancelled.
     */
    private HashMap<String, DownloadThread> downloads = new HashMap<String, DownloadThread>();
    private HashMap<String, Object> extras = new HashMap<String, Object>();
    /**
     * Maps a placement id to its running ad thread.
     */
    private HashMap<String, AdLoadThread> ads = new HashMap<String, AdLoadThread>();

    TransferManager() {
    }

    /**
     * Only read-write media counts here, while isExternalStorageReadable also accepts read-only
     * media.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Returns null for a null context, a null or empty name, or a missing directory. It only
     * builds a path and creates no file.
     */
    public static File getInternalFile(Context context, String file) {
        if (context == null || ((file == null) || file.isEmpty())) {
            return null;
        }
        File dir = context.getFilesDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, file);
    }

    public static File getInternalCacheFile(Context context, String file) {
        if (context == null || ((file == null) || file.isEmpty())) {
            return null;
        }
        File dir = context.getCacheDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, file);
    }

    public static File getExternalFile(Context context, String type, String file) {
        if (context == null || ((file == null) || file.isEmpty())) {
            return null;
        }
        // A null type is passed as an empty string.
        File dir = context.getExternalFilesDir(type != null ? type : "");
        if (dir == null) {
            return null;
        }
        return new File(dir, file);
    }

    public static File getExternalCacheFile(Context context, String file) {
        if (context == null || ((file == null) || file.isEmpty())) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, file);
    }

    /**
     * Requires bit 0x1. With 0x20 the files directory is tried before the cache, otherwise the
     * cache comes first. For example, flags 0x0D (0x1|0x4|0x8) use the cache directory. If neither
     * 0x4 nor 0x8 is set, the result is null.
     */
    public static File resolvePrivateFile(Context context, int flags, String file) {
        if (context == null || !allowsPrivateFile(flags) || ((file == null) || file.isEmpty())) {
            return null;
        }
        File res = null;
        if (prefersInternalFirst(flags)) {
            if (allowsInternalFile(flags)) {
                res = getInternalFile(context, file);
            }
            if (res == null && allowsCacheFile(flags)) {
                res = getInternalCacheFile(context, file);
            }
        } else {
            if (allowsCacheFile(flags)) {
                res = getInternalCacheFile(context, file);
            }
            if (res == null && allowsInternalFile(flags)) {
                res = getInternalFile(context, file);
            }
        }
        return res;
    }

    /**
     * Mirrors resolvePrivateFile on external storage and requires bit 0x2. Here 0x4 selects
     * getExternalFilesDir and 0x8 selects the external cache.
     */
    public static File resolveStorageFile(Context context, int flags, String type, String file) {
        if (context == null || !allowsSharedFile(flags) || ((file == null) || file.isEmpty())) {
            return null;
        }
        File res = null;
        if (prefersInternalFirst(flags)) {
            if (allowsInternalFile(flags)) {
                res = getExternalFile(context, type, file);
            }
            if (res == null && allowsCacheFile(flags)) {
                res = getExternalCacheFile(context, file);
            }
        } else {
            if (allowsCacheFile(flags)) {
                res = getExternalCacheFile(context, file);
            }
            if (res == null && allowsInternalFile(flags)) {
                res = getExternalFile(context, type, file);
            }
        }
        return res;
    }

    /**
     * External storage is used only if bit 0x2 is set and the storage state fits. With 0x40 it
     * must be mounted read-write, otherwise read-only is enough. Example: flags 0x17
     * (0x1|0x2|0x4|0x10) with storage mounted try getExternalFilesDir first and fall back to the
     * internal files directory. If storage is unavailable, only private locations are tried.
     */
    public static File resolveWritableFile(Context context, int flags, String type, String file) {
        if (context == null || ((file == null) || file.isEmpty())) {
            return null;
        }
        boolean extAllowed = allowsSharedFile(flags);
        if (extAllowed) {
            extAllowed = requiresWritableStorage(flags) ? isExternalStorageMounted() : isExternalStorageReadable();
        }
        if (extAllowed) {
            File res = null;
            if (prefersExternalFirst(flags)) {
                res = resolveStorageFile(context, flags, type, file);
                if (res == null) {
                    res = resolvePrivateFile(context, flags, file);
                }
            } else {
                res = resolvePrivateFile(context, flags, file);
                if (res == null) {
                    res = resolveStorageFile(context, flags, type, file);
                }
            }
            return res;
        }
        return resolvePrivateFile(context, flags, file);
    }

    /**
     * The upload slot has no case in slotHandled, so its messages are ignored here.
     */
    public void registerSlots(PTController controller) {
        controller.slotRegister("slot.platform.download", this);
        controller.slotRegister("slot.platform.upload", this);
        controller.slotRegister("slot.platform.ad", this);
    }

    public void unregisterSlots(PTController controller) {
        controller.slotUnregister("slot.platform.ad");
        controller.slotUnregister("slot.platform.upload");
        controller.slotUnregister("slot.platform.download");
    }

    @Override
    public void slotHandled(String slot, Map<String, Object> params) {
        switch (slot) {
            case "slot.platform.download": {
                DownloadThread dlThread = (DownloadThread) params.get("arg.return");
                if (dlThread != null) {
                    DownloadListener listener = dlThread.listener;
                    if (listener != null) {
                        // Gives the log line an empty path when no file was produced.
                        String fileName = "";
                        if (dlThread.file != null) {
                            fileName = dlThread.file.getAbsolutePath();
                        }
                        PTLog.info("Transfer.downloaded: " + dlThread.url + " " + fileName + " " + dlThread.fileHash);
                        listener.downloaded(dlThread.context, dlThread.url, dlThread.file, dlThread.fileHash);
                    }
                }
                break;
            }

            case "slot.platform.ad": {
                AdLoadThread adThread = (AdLoadThread) params.get("arg.return");
                if (adThread != null) {
                    AdListener listener = adThread.listener;
                    if (listener != null) {
                        listener.adInfo(adThread.activity, adThread.adInfo);
                    }
                }
                break;
            }
        }
    }

    /**
     * Writes the stream to the file in 1024-byte chunks and feeds the same bytes to MD5, then
     * returns the hex digest. It returns null for null arguments or any caught exception, in which
     * case the file may be left partly written. An existing file is overwritten, not appended to.
     */
    public static String copyAndHash(InputStream in, File file) {
        if (in == null || file == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The file is closed on every path; the input stream is the caller's to close.
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                for (;;) {
                    int read = in.read(buffer);
                    if (-1 == read) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    md.update(buffer, 0, read);
                }
            }
            return MOUtil.toHexString(md.digest());
        } catch (IllegalArgumentException ex) {
            PTLog.info("Digest: " + ex);
        } catch (NoSuchAlgorithmException ex) {
            PTLog.info("Digest: " + ex);
        } catch (FileNotFoundException ex) {
            PTLog.info("File: " + ex);
        } catch (IOException ex) {
            PTLog.info("File: " + ex);
        }
        return null;
    }

    /**
     * Keeps everything up to and including the last '/'. For example, "/data/files/dl_3" with
     * "ab12" becomes "/data/files/ab12". A path with no '/' gives just the new name. It returns
     * null if renameTo fails.
     */
    public static File renameFile(File file, String newName) {
        if ((file == null) || (newName == null) || newName.isEmpty()) {
            return null;
        }
        String oldPath = file.getAbsolutePath();
        String newPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + newName;
        boolean res = file.renameTo(new File(newPath));
        return res ? new File(newPath) : null;
    }

    public void startDownload(Context context, String url, int storageFlags, DownloadListener listener) {
        if (context == null || ((url == null) || url.isEmpty()) || listener == null) {
            // Logs which of the three checks failed as three booleans.
            PTLog.error("Transfer.download: " + (context == null) + " " + ((url == null) || url.isEmpty()) + " " + (listener == null));
            return;
        }
        synchronized (downloads) {
            // A second request for a URL that is still downloading is dropped, together with its
            // listener.
            if (!downloads.containsKey(url)) {
                DownloadThread dlThread = new DownloadThread();
                dlThread.id = nextId++;
                dlThread.storageFlags = storageFlags;
                dlThread.context = context;
                dlThread.url = url;
                dlThread.listener = listener;
                downloads.put(url, dlThread);
                dlThread.start();
            }
        }
    }

    /**
     * Asks the ad server for the placement's ad on its own thread; the listener gets it, or null,
     * through "slot.platform.ad". A placement that is still loading is not asked again.
     */
    public void startAdLoad(Activity activity, String placementId, int width, int height, int flags, AdListener listener) {
        if (activity == null || placementId == null || placementId.isEmpty() || listener == null) {
            PTLog.error("Transfer.adLoad: invalid arguments");
            return;
        }
        // As with downloads, the listener of a repeated request is not kept.
        synchronized (ads) {
            if (!ads.containsKey(placementId)) {
                AdLoadThread adThread = new AdLoadThread();
                adThread.owner = this;
                adThread.activity = activity;
                adThread.placementId = placementId;
                adThread.adWidth = width;
                adThread.adHeight = height;
                adThread.adFlags = flags;
                adThread.listener = listener;
                ads.put(placementId, adThread);
                adThread.start();
            }
        }
    }

    /**
     * Removing the entry lets the same URL be started again at once. run never checks the
     * interrupt flag, so the old thread may still finish and post its result.
     */
    public void cancelDownload(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        synchronized (downloads) {
            DownloadThread t = downloads.remove(url);
            if (t != null) t.interrupt();
        }
    }

    /**
     * The interrupted thread still posts its result, because run does not check for interruption.
     */
    public void cancelAdLoad(String placementID) {
        if (placementID == null || placementID.isEmpty()) {
            return;
        }
        synchronized (ads) {
            AdLoadThread t = ads.remove(placementID);
            if (t != null) t.interrupt();
        }
    }

    // Storage flag bits
    public static boolean allowsPrivateFile(int storageFlags) {
        return (storageFlags & 0x1) != 0;
    }

    public static boolean allowsSharedFile(int storageFlags) {
        return (storageFlags & 0x2) != 0;
    }

    /**
     * Bit 0x4 selects the files directory and 0x8 the cache directory, internal or external
     * depending on which resolver reads them.
     */
    public static boolean allowsInternalFile(int storageFlags) {
        return (storageFlags & 0x4) != 0;
    }

    public static boolean allowsCacheFile(int storageFlags) {
        return (storageFlags & 0x8) != 0;
    }

    /**
     * Read only by resolveWritableFile, to try external storage before private storage.
     */
    public static boolean prefersExternalFirst(int storageFlags) {
        return (storageFlags & 0x10) != 0;
    }

    /**
     * Read by resolvePrivateFile and resolveStorageFile. Without it, the cache is tried first.
     */
    public static boolean prefersInternalFirst(int storageFlags) {
        return (storageFlags & 0x20) != 0;
    }

    /**
     * Without this bit, read-only external media is accepted.
     */
    public static boolean requiresWritableStorage(int storageFlags) {
        return (storageFlags & 0x40) != 0;
    }

    /**
     * Its fields are set by startDownload before start(). file and fileHash are written by run and
     * read by slotHandled after the slot message.
     */
    private class DownloadThread extends Thread {
        int id;
        int storageFlags;
        Context context;
        String url = "";
        DownloadListener listener;
        File file;
        String fileHash = "";

        @Override
        public void run() {
            PTController controller = PTController.instance();
            TransferManager manager = TransferManager.this;
            // The captured URL is the map key removed in finally.
            String url = this.url;
            // The stream, when not null, is closed by try-with-resources. A malformed URL is an
            // IOException and ends up in the catch below.
            try (InputStream in = MOUtil.openHttpStream(new URL(url), "GET", "")) {
                if (in != null) {
                    // The temporary name comes from id, and type is an empty string.
                    File tempFile = resolveWritableFile(context, storageFlags, "", "dl_" + id);
                    if (tempFile != null) {
                        String hash = copyAndHash(in, tempFile);
                        // The downloaded file is renamed to its MD5 hash
                        if (MOUtil.isHex32(hash)) {
                            // If the rename fails, file becomes null while fileHash still holds
                            // the hash. If the hash check fails, the temporary file stays under
                            // its dl_ name.
                            File file = renameFile(tempFile, hash);
                            this.file = file;
                            this.fileHash = hash;
                        }
                    }
                }
            } catch (IOException e) {
                // Only I/O errors are caught here. Other exceptions still run the finally block
                // before leaving run.
                e.printStackTrace();
            } finally {
                // Removed before notifying, so the listener can start the same URL again; the
                // result is sent whether or not the download succeeded. An entry that a later
                // request for the same URL put in its place stays.
                synchronized (manager.downloads) {
                    manager.downloads.remove(url, this);
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("arg.return", this);
                controller.slotMessage("slot.platform.download", params);
            }
        }
    }

    private class AdLoadThread extends Thread {
        /**
         * The manager is passed in explicitly by startAdLoad.
         */
        TransferManager owner;
        Activity activity;
        String placementId;
        int adWidth;
        int adHeight;
        int adFlags;
        AdListener listener;
        /**
         * Holds the loaded ad, or null, and is read by slotHandled.
         */
        AdInfo adInfo;

        @Override
        public void run() {
            PTController controller = PTController.instance();
            TransferManager manager = owner;
            adInfo = AasConfig.loadAd(activity, placementId, adFlags, adWidth, adHeight);
            // The entry is removed before notifying, so the listener can request the same
            // placement again.
            manager.ads.remove(placementId);
            HashMap<String, Object> params = new HashMap<>();
            params.put("arg.return", this);
            controller.slotMessage("slot.platform.ad", params);
        }
    }
}

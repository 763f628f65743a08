/*
 * Shows an ad in a dialog while a ProgressModel reports progress, and tells a ProgressFormListener
 * when the ad is clicked or the form is done. The constructor reads the listener, the model and
 * the AdInfo from the values map, registers itself as the model's listener and as a slot handler,
 * and starts a 100 ms timer when the ad has a display duration. Each timer tick only posts a slot
 * message, and slotHandled turns that into onTimer, which counts down remainingMillis. Completion
 * goes out through complete() once the model is complete and no display time remains, from
 * whichever path sees the second of those. onStop cancels the timer and detaches from the model
 * and the slot.
 */
package com.ralnelia.lohsy.ljsomsh.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.ProgressModel;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.SlotListener;
import com.ralnelia.lohsy.ljsomsh.TransferManager;
import com.ralnelia.lohsy.ljsomsh.ads.AdInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MOProgressForm extends BaseForm implements PTConstants, ProgressModel.ChangeListener, SlotListener, TransferManager.DownloadListener
{
    /**
     * Callbacks to the owner of the form: onComplete when progress and display time are both
     * finished, onAdClicked when the ad button is pressed.
     */
    public interface ProgressFormListener
    {
        void onComplete(MOProgressForm form, AdInfo info);
        void onAdClicked(MOProgressForm form, AdInfo info);
    };
    // constants
    private final static String SLOT_TIMER = "slot.progress.timer";

    // members
    private ProgressFormListener listener;
    private ProgressModel progress;
    private boolean isComplete;
    private ProgressBar progressBar;
    private RelativeLayout rl;
    private Thread thread;
    private ImageView ivIcon;
    private ImageButton adButton;
    private AdInfo info;
    private TextView adTitle;
    /**
     * Display time still owed to the ad, in milliseconds, reduced by 100 per tick; while it is
     * positive, complete(model) does not report completion.
     */
    private int remainingMillis;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Each required argument is checked in turn, and a missing one breaks out of the do-while, so
     * every later widget, timer and size step is skipped and those fields stay null.
     */
    public MOProgressForm(PTActivity activity, HashMap<String, Object> values)
    {
        super(activity);
        Context context = getContext();
        // members
        setContentView(R.layout.mosdk_platform_progress);
        // arguments
        do {
            Object aobj = values.get("arg.listener");
            if(aobj == null) {
                PTLog.error("invalid argument - listener");
                break;
            }
            listener = (ProgressFormListener)aobj;

            aobj = values.get("arg.progress");
            if(aobj == null) {
                PTLog.error("invalid argument - progress");
                break;
            }
            progress = (ProgressModel)aobj;
            // Seeded from the model so that the changed(progress) call below cannot report an
            // already complete model; the duration branch further down decides that case.
            isComplete = progress.isComplete();

            aobj = values.get("arg.info");
            if(aobj == null) {
                PTLog.error("invalid argument - ad info");
                break;
            }
            info = (AdInfo)aobj;

            ivIcon = (ImageView)findViewById(R.id.mosdk_id_img);
            ((AnimationDrawable)ivIcon.getBackground()).start();
            ImageButton button = (ImageButton)findViewById(R.id.mosdk_id_ad);
            button.setBackgroundColor(info.getBackgroundColor());
            button.setContentDescription(info.getDescription());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MOProgressForm.this.onAdPressed();
                }
            });
            adButton = button;
            adTitle = (TextView)findViewById(R.id.mosdk_tv_title);
            progressBar = (ProgressBar)findViewById(R.id.mosdk_progress_bar);
            rl = (RelativeLayout)findViewById(R.id.mosdk_title_bar);

            progress.setListener(this);
            // Fills the bar and title with the model's current state before any change arrives.
            changed(progress);

            // timer
            PTController controller = PTController.instance();
            controller.slotRegister(SLOT_TIMER, this);
            // Runs on the timer's own thread and only posts a slot message, so onTimer runs
            // through the controller's slot dispatch rather than from this task.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    controller.slotMessage(SLOT_TIMER, null);
                }
            };
            int duration = info.getDuration();
            if(duration > 0) {
                // Durations under 100 are raised to 100 so at least one tick happens; for 250 the
                // ticks leave 150, 50, then -50, and the third tick ends the countdown.
                remainingMillis = duration < 100 ? 100 : duration;
                timer = new Timer(true);
                timer.schedule(timerTask, 100, 100);
            }
            else if(isComplete) {
                PTLog.info("PF.skip");
                complete();
            }

            // ad image: use the local file or download it
            File f = TransferManager.resolveWritableFile(context, 63, "", info.getImageName());
            if((f != null) && f.exists() && !f.isDirectory()) {
                setImage(f);
            }
            else {
                // else downloaded() will be triggered when the download finished.
                controller.getTransfer().startDownload(context,
                        info.getImageUrl(), 127, this);
            }

            // setup the dialog size
            Window window = getWindow();
            // The dialog takes its width and height from the ad info.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = info.getWidth();
            lp.height = info.getHeight();
            window.setAttributes(lp);

            rl.setVisibility(View.INVISIBLE);
        } while(false);
    }

    @Override
    public void onStart()
    {
        PTLog.info("PF.onStart");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        if(thread != null) {
            if(thread.isAlive()) {
                thread.interrupt();
            }
        }
        clearTimer();
        progress.setListener(null);
        PTController.instance().slotUnregister(SLOT_TIMER);
        super.onStop();
        PTLog.info("PF.onStop");
    }

    @Override
    public void slotHandled(String slot, Map<String, Object> values) {
        switch(slot) {
        case SLOT_TIMER:
            onTimer();
            break;
        default:
            break;
        }
    }

    // implements of TransferManager.DownloadListener
    @Override
    public void downloaded(Context context, String url, File file, String fileHash) {
        do {
            if(file == null) break;
            final String imageName = info.getImageName();
            PTLog.info("PF.downloaded: " + imageName);
            // fileHash names the file the download was for. On a mismatch the file is deleted and
            // not shown.
            if(fileHash != null) {
                // check is corrected or not by 'imageName'
                if(!fileHash.equals(imageName)) {
                    PTLog.info("PF.rm: " + fileHash);
                    file.delete();
                    break;
                }
            }
            setImage(file);
        } while(false);
    }

    // implements of ProgressModel.ChangeListener
    @Override
    public void changed(ProgressModel model)
    {
        ProgressBar bar = progressBar;
        bar.setMax(model.getProgress());
        bar.setProgress(model.getSecondaryProgress());
        adTitle.setText(model.getLabel());
        // Acts only on the change from incomplete to complete, so later updates to a finished
        // model do not report completion again.
        if(!isComplete && model.isComplete()) {
            complete(model);
        }
    }

    /**
     * Called when the model finishes. While display time remains (remainingMillis > 0), completion
     * is left to onTimer.
     */
    public void complete(ProgressModel model)
    {
        // isComplete is set before the time check so that onTimer, on reaching zero, knows the
        // model has already finished and can report completion itself.
        isComplete = true;
        rl.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        do {
            if(remainingMillis > 0) break;
            if(info == null) break;
            PTLog.info("PF.complete");
            complete();
        } while(false);
    }

    public void onAdPressed()
    {
        do {
            if(info == null) {
                PTLog.info("Invalid the Ad Info!");
                break;
            }
            if(listener == null) {
                PTLog.info("Invalid the listener!");
                break;
            }
            listener.onAdClicked(this, this.info);
        } while(false);
    }

    public void setImage(File file)
    {
        do {
            if(file == null) break;
            // decodeFile gives null for a missing or undecodable file; the loading animation then
            // stays visible.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if(bitmap == null) break;
            adButton.setImageBitmap(bitmap);
            // Hides the animated placeholder once the real ad image is in place.
            ivIcon.setVisibility(View.INVISIBLE);
        } while(false);
    }

    /**
     * Once the countdown reaches zero the timer is stopped; if the model is not complete yet, the
     * zeroed remainingMillis lets a later complete(model) report completion instead.
     */
    public void onTimer()
    {
        remainingMillis -= 100;
        do {
            if(remainingMillis > 0) break;
            clearTimer();
            if(!isComplete) break;
            PTLog.info("PF.onTimer");
            complete();
        } while(false);
    }

    public void clearTimer()
    {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Zeroing remainingMillis lets a later complete(model) report completion, since it skips
        // while remainingMillis is positive.
        remainingMillis = 0;
    }

    /**
     * Sends onComplete to the listener; a null info or listener, left by a missing constructor
     * argument, is logged and nothing is sent.
     */
    private void complete()
    {
        do {
            if(info == null) {
                PTLog.info("Invalid the Ad Info!");
                break;
            }
            if(listener == null) {
                PTLog.info("Invalid the listener!");
                break;
            }
            listener.onComplete(this, this.info);
        } while(false);
    }
};

/*
 * Holds a progress value, a secondary value and a label, and tells one optional listener after any
 * setter actually changes a value. Negative progress is clamped to 0, and a secondary value above
 * the current progress is lowered to it. The add methods ignore increments that are not positive.
 */
package com.ralnelia.lohsy.ljsomsh;

public class ProgressModel {
    public interface ChangeListener {
        void changed(ProgressModel model);
    }

    private int progress;
    private int secondaryProgress;
    private String label = "";
    /**
     * The single observer, which is called synchronously from whichever setter made the change.
     */
    private ChangeListener listener;

    ProgressModel() {
    }

    public void setProgress(int progress) {
        if (progress < 0) progress = 0;
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        if (listener == null) {
            return;
        }
        listener.changed(this);
    }

    public int getProgress() {
        return progress;
    }

    public void addProgress(int progressIncrement) {
        if (progressIncrement <= 0) {
            return;
        }
        setProgress(getProgress() + progressIncrement);
    }

    /**
     * The cap uses the progress at call time, so set progress first: with progress 10,
     * setSecondaryProgress(15) stores 10. Lowering progress later does not lower an already stored
     * secondary value.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (secondaryProgress > progress) secondaryProgress = progress;
        if (secondaryProgress == this.secondaryProgress) {
            return;
        }
        this.secondaryProgress = secondaryProgress;
        if (listener == null) {
            return;
        }
        listener.changed(this);
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public void addSecondaryProgress(int secondaryProgressIncrement) {
        if (secondaryProgressIncrement <= 0) {
            return;
        }
        setSecondaryProgress(getSecondaryProgress() + secondaryProgressIncrement);
    }

    public void setLabel(String label) {
        if (label == null) label = "";
        if (label.equals(this.label)) {
            return;
        }
        this.label = label;
        if (listener == null) {
            return;
        }
        listener.changed(this);
    }

    public String getLabel() {
        return label;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every value and drops the listener without calling it, so an earlier observer never
     * sees the reset.
     */
    public void reset() {
        progress = 0;
        secondaryProgress = 0;
        label = "";
        listener = null;
    }

    /**
     * True once secondary has caught up with a positive progress. For example, 10/10 is complete,
     * while 0/0 and 10/7 are not.
     */
    public boolean isComplete() {
        return (progress > 0) && (progress == secondaryProgress);
    }
}

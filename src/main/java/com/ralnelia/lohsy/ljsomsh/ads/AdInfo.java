package com.ralnelia.lohsy.ljsomsh.ads;

/**
 * An ad record from the ad server. The image is stored under its MD5 hex, which is the record's
 * digest; duration is in milliseconds.
 */
public class AdInfo {
    /* modifiers bit: open the link when the ad completes */
    public static final int MODIFIER_REDIRECT = 0x1;

    private final int modifiers;
    private final int duration;
    private final String image;
    private final String link;
    private final String title;
    private final String description;
    private final int width;
    private final int height;
    private final int bgColor;
    private final String digest;

    public AdInfo(int modifiers, int duration, String image, String link, String title, String description,
                  int width, int height, int bgColor, String digest) {
        this.modifiers = modifiers;
        this.duration = duration;
        this.image = image;
        this.link = link;
        this.title = title;
        this.description = description;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.digest = digest;
    }

    /** The whole seconds the progress form shows the ad, rounded up. */
    public int getProgressSeconds() {
        // Rounds up: 1500 ms gives 2 seconds, 1000 gives 1, and 0 gives 0.
        return (duration + 999) / 1000;
    }

    public boolean isRedirect() {
        // Other bits of modifiers are ignored here.
        return (modifiers & MODIFIER_REDIRECT) != 0;
    }

    public String getActionUrl() {
        return link;
    }

    public String getImageUrl() {
        return image;
    }

    /**
     * The digest doubles as the file name of the stored image.
     */
    public String getImageName() {
        return digest;
    }

    public String getDescription() {
        return description;
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

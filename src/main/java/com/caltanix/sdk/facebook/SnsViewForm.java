/*
 * Shows a tabbed dialog of social reward activities, whose tabs and their order come from the
 * comma-separated mosdk_activity_type setting, falling back to like, share, invite and model1.
 * show builds one header button per tab. changeTab highlights the chosen tab and, on first use,
 * fetches the activity data into actData; that request's callback calls changeTab again so the tab
 * can be built. Each create method builds its tab's scroll content once, caches it in contentTab,
 * and refills the shared footer with an action button and a description button. Share and invite
 * outcomes return through the listener callbacks, which report them to the server.
 */
package com.caltanix.sdk.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.ralnelia.lohsy.ljsomsh.facebook.Plugin;
import com.ralnelia.lohsy.ljsomsh.BitmapLoader;
import com.ralnelia.lohsy.ljsomsh.DataCallback;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.MOWebLoaderActivity;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTError;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PTUser;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.TransferManager;
import com.ralnelia.lohsy.ljsomsh.ads.AdInfo;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives three kinds of callback: adInfo and downloaded for the ad image shown in the share tab,
 * and the share and invite outcomes from mShare, which the constructor registers this form as
 * listener of.
 */
public class SnsViewForm extends BaseForm implements PTConstants, FacebookShareListener, TransferManager.AdListener, TransferManager.DownloadListener {

    public static final String TAG = "SnsView";
    /**
     * Keys into the args map read by the constructor; the values must be a Share, a PTUser and a
     * PTGameUser, or the casts there throw ClassCastException.
     */
    public static final String ARG_ASHARE = "arg.sns.share";
    public static final String ARG_AUSER = "arg.sns.user";
    public static final String ARG_AGAMEUSER = "arg.sns.gameuser";

    /**
     * The same name starts the ad load in createLike and createShare and cancels it in onStop, so
     * the two must stay equal.
     */
    public static final String AD_NAME = "fbshare";
    /**
     * These strings are the accepted entries of mosdk_activity_type; getTitle, getIndex, changeTab
     * and createExplanation all compare against them, so a setting entry that differs in case or
     * spacing matches no tab.
     */
    private String activity_like_type_str = "like";
    private String activity_share_type_str = "share";
    private String activity_invite_type_str = "invite";
    private String activity_mode1_type_str = "model1";
    /**
     * The header buttons, indexed by tab position; changeTab recolours every entry on each switch.
     */
    List<Button> fbTab = new ArrayList<Button>();
    /**
     * Icon name prefixes chosen by the tab's position (first, middle, last), not by its type.
     */
    List<String> fbTabIcon = new ArrayList<String>();
    /**
     * Separator views between header buttons; entry k is the line placed right of button k, which
     * button k+1 then aligns to.
     */
    List<View> fbTabLine = new ArrayList<View>();
    /**
     * The split setting, in tab order; getIndex searches it to turn a type string back into a tab
     * position.
     */
    String[] tableTypes = null;
    /**
     * One slot per tab, filled with null by initUI and replaced by the tab's ScrollView the first
     * time that tab is built, so later switches only toggle visibility.
     */
    List<ScrollView> contentTab = new ArrayList<ScrollView>();
    /**
     * Parallel to likeNumTab: row k of the like tab and the like count that row needs;
     * changeLikeNum walks both by the same index.
     */
    List<RelativeLayout> likeDataTab = new ArrayList<RelativeLayout>();
    List<String> likeNumTab = new ArrayList<String>();
    /**
     * Tab types by position, used by changeTab to pick which create method to run.
     */
    List<String> tableTitles = new ArrayList<String>();
    /**
     * Activity data from the server, keyed "1" for like and "3" for invite; while it is empty,
     * changeTab fetches it instead of building content.
     */
    HashMap<String, RewardData> actData = new HashMap<String, RewardData>();

    PTUser mUser;
    PTGameUser mGameUser;
    private File file;


    private PTActivity mActivity;
    private Context mContext;
    private Share mShare;
    private RelativeLayout mDesView;
    private DisplayMetrics metrics;
    private ImageButton adButton;
    private ImageView ivIcon;
    private AdInfo info;
    /**
     * Stored count under caltanix_facebook_red; the like, share and invite tabs each test a flag
     * in it (1, 2 and 4) and add that flag the first time the tab is opened.
     */
    private int redVal;
    private int fblikeOpen;
    private ImageView fbClose;
    private RelativeLayout fbMainContent;
    private RelativeLayout contentLayout;
    private RelativeLayout footerLayout;
    private boolean mIsObjectLiked;
    /**
     * Like count from the "1" entry of the activity data; changeLikeNum compares it to each row's
     * threshold and the like requests send it along.
     */
    private int mLikeCount;
    /**
     * Invite progress from the "3" entry, kept in fields so the footer can be rebuilt from them
     * when the cached invite content is reused.
     */
    private int mInviteNum;
    private int mInviteMax;
    private ImageView scrollArrowImg;

    /**
     * The dialog is styled with CustomDialog, and args must hold a Share under ARG_ASHARE, since
     * its listener is set at once.
     */
    public SnsViewForm(PTActivity activity, HashMap<String, Object> args) {
        super(activity, R.style.CustomDialog);
        metrics = activity.getResources().getDisplayMetrics();
        this.mActivity = activity;
        this.mContext = this.getContext();
        this.mShare = (Share) args.get(ARG_ASHARE);
        mUser = (PTUser) args.get(ARG_AUSER);
        mGameUser = (PTGameUser) args.get(ARG_AGAMEUSER);
        // Loads the per-tab flags before any tab is opened, so hasFlag checks in the create
        // methods see earlier visits.
        redVal = FacebookCache.getCount(activity, "caltanix_facebook_red");
        // Routes share and invite outcomes to the onShare and onInvite methods below.
        this.mShare.setListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        TransferManager tsm = PTController.instance().getTransfer();
        /**
         * 取消广告加载和下载
         */
        tsm.cancelAdLoad(AD_NAME);
        // The image URL is only known after adInfo has stored an AdInfo, so a download is
        // cancelled only then.
        if (info != null)
            tsm.cancelDownload(info.getImageUrl());
    }

    /**
     * Maps a tab type to its header title read from configuration; model1 falls back to the
     * literal "model1" when its title setting is null or empty, and any other unknown type logs
     * and returns null.
     */
    private String getTitle(String type_str) {
        String result = null;
        PTController mp = PTController.instance();
        if (activity_like_type_str.equals(type_str)) {
            result = mp.getValue("mosdk_facebook_t_like");
        } else if (activity_share_type_str.equals(type_str)) {
            result = mp.getValue("mosdk_facebook_t_share");
        } else if (activity_invite_type_str.equals(type_str)) {
            result = mp.getValue("mosdk_facebook_t_invite");
        } else if (activity_mode1_type_str.equals(type_str)) {
            String model1_title = mp.getValue("mosdk_model_model1_title");
            if (model1_title == null || model1_title.isEmpty())
                model1_title = "model1";
            result = model1_title;
        } else {
            PTLog.info("mosdk：mosdk_activity_type 配置错误");
        }
        PTLog.info("result = " + result);
        return result;
    }

    /**
     * Returns the position of the first tab whose type equals type_str, or 0 when none matches;
     * tableTypes must already be set by initUI.
     */
    private int getIndex(String type_str) {
        String[] tabs = tableTypes;
        int result = 0;
        for (int i = 0; i < tabs.length; i++) {
            String tab = tabs[i];
            if (tab.equals(type_str)) {
                result = i;
                break;
            }

        }
        return result;
    }

    /**
     * Builds the header from the configured tab list, wires the close button and opens tab 0. Each
     * button is laid out right of the previous separator, so buttons and separators must be added
     * in order.
     */
    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("deprecation")
    public void initUI() {
        PTLog.info("SnsView.==================initUI");
        final PTController cen = PTController.instance();
        setContentView(R.layout.mosdk_facebook_form);
        fbMainContent = (RelativeLayout) findViewById(R.id.mosdk_facebook_maincontent);

        String activity_type = cen.getValue("mosdk_activity_type");
        // A null or empty setting gives all four tabs in the default order.
        if (activity_type == null || activity_type.isEmpty())
            activity_type = "like,share,invite,model1";
        PTLog.info("activity_type = " + activity_type);
        // Splits on commas without trimming, so entries must carry no spaces to match the type
        // strings.
        String[] tableType = activity_type.split("\\,");
        Button button = null;
        String title = null;
        double spacing = 315;
        tableTypes = tableType;
        final int count = tableType.length;
        // The 315 dp header is shared by count buttons and count minus one 1 dp separators: with 4
        // tabs each button gets (315 - 3) / 4 = 78 dp.
        final float width = (float) ((spacing - (1 * (count - 1))) / count);
        // Clears titles so positions added below start at index 0.
        if (!tableTitles.isEmpty())
            tableTitles.clear();
        RelativeLayout header = (RelativeLayout) findViewById(R.id.mosdk_facebook_header);
        for (int i = 0; i < count; i++) {
            String type = tableType[i];
            tableTitles.add(i, type);
            title = getTitle(type);
            button = new Button(mActivity);
            // Each button and line gets a generated id because RelativeLayout RIGHT_OF rules refer
            // to views by id.
            int vid = getViewCustomId();
            button.setId(vid);
            button.setShadowLayer(3f, 0, 0, mActivity.getResources().getColor(R.color.mosdk_fb_table_shadow_color));
            // The loop index is copied to a final local so each click listener opens its own tab.
            final int idx = i;
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeTab(idx);
                }
            });
            button.setTextColor(Color.rgb(252, 124, 33));
            button.setText(title);
            button.setBackgroundColor(Color.WHITE);
            View line = null;
            RelativeLayout.LayoutParams lineParam = null;
            RelativeLayout.LayoutParams butParam = new RelativeLayout.LayoutParams(MOUtil.dpToPx(mActivity, width), RelativeLayout.LayoutParams.MATCH_PARENT);
            // The first button anchors at the parent's start and top; a separator follows it only
            // when more tabs exist.
            if (i == 0) {
                fbTabIcon.add(i, "mosdk_facebook_button_like_");
                butParam.addRule(RelativeLayout.ALIGN_PARENT_START);
                butParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (count > 1) {
                    line = new View(mActivity);
                    int lid = getViewCustomId();
                    line.setId(lid);
                    line.setBackgroundColor(Color.rgb(183, 183, 183));
                    lineParam = new RelativeLayout.LayoutParams(MOUtil.dpToPx(mActivity, 1), RelativeLayout.LayoutParams.MATCH_PARENT);
                    lineParam.addRule(RelativeLayout.RIGHT_OF, button.getId());
                }
            } else if (i != count - 1) {
                fbTabIcon.add(i, "mosdk_facebook_button_share_");
                butParam.addRule(RelativeLayout.RIGHT_OF, fbTabLine.get(i - 1).getId());
                line = new View(mActivity);
                int lid = getViewCustomId();
                line.setId(lid);
                line.setBackgroundColor(Color.rgb(183, 183, 183));
                lineParam = new RelativeLayout.LayoutParams(MOUtil.dpToPx(mActivity, 1), RelativeLayout.LayoutParams.MATCH_PARENT);
                lineParam.addRule(RelativeLayout.RIGHT_OF, button.getId());
            } else {
                fbTabIcon.add(i, "mosdk_facebook_button_invite_");
                butParam.addRule(RelativeLayout.RIGHT_OF, fbTabLine.get(i - 1).getId());
            }
            header.addView(button, butParam);
            if (line != null) {
                header.addView(line, lineParam);
                fbTabLine.add(line);
            }
            fbTab.add(i, button);
            // Reserves the slot that the tab's create method fills with its content on first use.
            contentTab.add(i, null);
        }
        fbClose = (ImageView) findViewById(R.id.mosdk_facebook_close);

        fbClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-enables the floating window before dismissing, so it shows again once this
                // dialog closes.
                PTController.instance().enableFloatWondowToShow(mActivity);
                SnsViewForm.this.close();
            }
        });
        contentLayout = (RelativeLayout) findViewById(R.id.mosdk_facebook_content);
        footerLayout = (RelativeLayout) findViewById(R.id.mosdk_facebook_bottom_content);
        // Opens the first tab, which on this first call starts the activity-data request.
        changeTab(0);
    }

    @SuppressWarnings("deprecation")
    private int getViewCustomId() {
        int result = 0;
        if (Build.VERSION.SDK_INT > 17) {
            result = View.generateViewId();
        } else {
            result = MOUtil.nextId();
        }
        return result;
    }

    @Override
    public void adInfo(Activity c, AdInfo ai) {
        if (ai == null) {
            PTLog.info("SnsV.ai: null");
            return;
        }
        this.info = ai;
        ImageButton bt = this.adButton;
        if (bt != null) {
            bt.setBackgroundColor(ai.getBackgroundColor());
            bt.setContentDescription(ai.getDescription());
        }
        // Looks for the ad image already stored under its image name; only an existing regular
        // file counts as cached.
        File icon = TransferManager.resolveWritableFile(c, 63, "", ai.getImageName());
        boolean existed = false;
        if (icon != null) {
            existed = icon.exists() && !icon.isDirectory();
        }
        // A cached image is shown at once; otherwise a download starts whose result arrives in
        // downloaded.
        if (existed) {
            this.file = icon;
            flushImage();
        } else {
            PTController mc = PTController.instance();
            TransferManager tsm = mc.getTransfer();
            tsm.startDownload(c, ai.getImageUrl(), 127, this);
        }
    }

    @Override
    public void downloaded(Context c, String url, File file, String fileHash) {
        if (file == null)
            return;
        AdInfo ai = this.info;
        String imageName = ai.getImageName();
        PTLog.info("FBShare.downloaded: " + imageName);
        // A download whose hash differs from the current ad's image name is stale, so its file is
        // deleted rather than shown.
        if (fileHash != null && !fileHash.equals(imageName)) {
            PTLog.info("FBShare.rm: " + fileHash);
            file.delete();
            return;
        }
        this.file = file;
        flushImage();
    }

    private void flushImage() {
        // Shows the stored image only when a file, the ad button and a decodable bitmap all exist;
        // failing any of these it returns with the file kept in the field.
        File f = this.file;
        if (f == null)
            return;
        ImageButton bt = this.adButton;
        if (bt == null)
            return;
        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
        if (bm == null)
            return;
        bt.setImageBitmap(bm);
        // Hides the animated placeholder once a real image is in place.
        ivIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the ad's action URL in the browser; it does nothing without an AdInfo or with an empty
     * action.
     */
    public void onAdPressed() {
        AdInfo ai = this.info;
        if (ai == null) {
            PTLog.info("SnsV: Invalid the Ad Info!");
            return;
        }

        String action = ai.getActionUrl();
        if (action != null && !action.isEmpty()) {
            MOUtil.openUrlInBrowser(this.getActivity(), action);
        }
    }

    /**
     * Fetches the activity data for the user and game user. On success it replaces actData and
     * reads the like settings from key "1", then calls changeTab again so the tab is built with
     * the data; on error it only logs and no content is built.
     */
    private void requestActivityData(final int idx) {
        FacebookActivityRequest fbActRequest = new FacebookActivityRequest(mActivity);
        fbActRequest.setCallback(new DataCallback() {

            @Override
            public void onResult(int event, Object args) {
                PTLog.info("onRequestFinish  - args.==================" + args.toString());
                // The callback result is cast to the reward map, so the request must deliver a
                // HashMap of RewardData; a missing "1" entry throws on the next line.
                actData = (HashMap<String, RewardData>) args;
                fblikeOpen = actData.get("1").getFblike();
                mLikeCount = actData.get("1").getNum();
                changeTab(idx);
            }

            @Override
            public void onError(PTError err) {
                PTLog.info("onRequestError  - args.==================");
            }
        });
        fbActRequest.requestActivity(mUser.getID(), mUser.getName(), mGameUser);
    }

    /**
     * Highlights tab idx in orange with white text and resets the others to white with black text,
     * then builds or shows that tab's content.
     */
    private void changeTab(int idx) {
        int size = fbTab.size();
        for (int i = 0; i < size; i++) {
            if (i != idx) {
                fbTab.get(i).setBackgroundColor(Color.WHITE);
                fbTab.get(i).setTextColor(Color.BLACK);
            } else {
                fbTab.get(i).setBackgroundColor(Color.rgb(252, 124, 33));
                fbTab.get(i).setTextColor(Color.WHITE);
            }
        }
        // With no data yet, content is deferred until the request completes; the request's
        // callback repeats this call with the same index.
        if (actData.size() == 0) {
            requestActivityData(idx);
        } else {
            // Dispatches on the tab's configured type, not its position, so any order in
            // mosdk_activity_type works.
            String typeString = tableTitles.get(idx);
            PTLog.info("String typeString = tableTitles.get(idx) = " + typeString);
            if (activity_like_type_str.equals(typeString)) {
                this.createLike();
            } else if (activity_share_type_str.equals(typeString)) {
                this.createShare();
            } else if (activity_invite_type_str.equals(typeString)) {
                this.createInvite();
            } else if (activity_mode1_type_str.equals(typeString)) {
                this.createModel1();
            } else {
                PTLog.info("mosdk：mosdk_activity_type 配置错误");
            }
        }
    }

    /**
     * Hides every built tab except curIndex; the null slots of tabs not yet built are skipped, and
     * the current tab is made visible by its create method.
     */
    private void hideContent(int curIndex) {
        List<ScrollView> content = contentTab;
        for (int i = 0, len = content.size(); i < len; i++) {
            if (i != curIndex) {
                ScrollView sc = content.get(i);
                if (sc != null) {
                    PTLog.info("hideContent=======================" + i);
                    sc.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Hides the scroll arrow when one has been set.
     */
    private void hideArrow() {
        if (scrollArrowImg != null) {
            scrollArrowImg.setVisibility(View.INVISIBLE);
        }
    }

    private void showArrow() {
    }

    /**
     * Overlays a 315 by 229 dp description panel on the main content; tapping the panel or its
     * close icon removes it.
     */
    private void showDes(String desContent) {
        // Removes any earlier panel first so at most one is shown.
        closeDes();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315, metrics);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 229, metrics);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        mDesView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_des, null);
        mDesView.setLayoutParams(params);
        TextView desTxt = (TextView) mDesView.findViewById(R.id.mosdk_facebook_des_content);
        desTxt.setText(desContent);

        ImageView desClose = (ImageView) mDesView.findViewById(R.id.mosdk_facebook_des_close);
        desClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDes();
            }
        });
        mDesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDes();
            }
        });
        // swallow clicks on the text so they don't close the description
        desTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        fbMainContent.addView(mDesView);
    }

    /**
     * Removes the panel and clears the field, so a second call does nothing.
     */
    private void closeDes() {
        if (mDesView != null) {
            fbMainContent.removeView(mDesView);
            mDesView = null;
        }
    }

    /**
     * Builds the round description button for the footer, 20 dp square at the right end and
     * centred vertically. The text comes from a per-type setting; model1 has a literal fallback
     * when its setting is empty, and every type other than like, model1 and share uses the invite
     * text.
     */
    private TextView createExplanation(final String type) {
        final PTController cen = PTController.instance();
        String title = null;
        String desc = null;
        title = cen.getValue("mosdk_facebook_t_act_desc");
        desc = cen.getValue("mosdk_fb_activity_desc_" + type);
        switch (type) {
            case "like":
                desc = cen.getValue("mosdk_facebook_txt_act_desc_like");
                break;
            case "model1":
                desc = cen.getValue("mosdk_model_model1_describe");
                if (desc == null || desc.isEmpty()) {
                    desc = "medel1描述文字";
                }
                break;
            case "share":
                desc = cen.getValue("mosdk_facebook_txt_act_desc_share");
                break;
            default:
                desc = cen.getValue("mosdk_facebook_txt_act_desc_invite");

        }
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, metrics);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // The 20 dp width and height set below replace the 14 and 26 dp passed to the constructor.
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);

        // A Button is returned where a TextView is declared, which compiles because Button extends
        // TextView.
        Button desButton = new Button(mActivity);
        desButton.setBackgroundResource(R.drawable.mosdk_common_activity_show_actvity_des_btn_bg);
        desButton.setLayoutParams(params);
        // Copied to a final local so the click listener can read the chosen text.
        final String description = desc;
        desButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDes(description);
            }
        });
        return desButton;
    }

    //model1start
    private void createModel1() {
        // Builds the model1 tab: a scroll view holding a configured image, and a footer button
        // that reports the activity to the server and opens a configured link.
        final PTController cen = PTController.instance();
        final PTActivity activity = getActivity();
        final DisplayMetrics metrics = this.metrics;
        final RelativeLayout footerLayout = this.footerLayout;
        // Hides other tabs and clears the footer before this tab adds its own buttons, so footers
        // of different tabs never mix.
        int idx = getIndex(activity_mode1_type_str);
        hideContent(idx);
        footerLayout.removeAllViews();
        hideArrow();
        // Content built on an earlier visit is only made visible again; the footer is rebuilt on
        // every visit.
        final ScrollView content = contentTab.get(idx);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        } else {
            ScrollView sc = new ScrollView(activity);
            ViewGroup.LayoutParams sclp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sc.setLayoutParams(sclp);

            final ImageButton imageButton = new ImageButton(activity);
            BitmapLoader loader = new BitmapLoader(activity);
            loader.setCallback(new BitmapLoader.BitmapCallback() {

                @Override
                public void onBitmap(int code, Bitmap img) {
                    // Only a result code of 0 sets the image; other codes leave the button blank.
                    if (code == 0) {
                        imageButton.setImageBitmap(img);
                    }
                }
            });
            // Uses the configured image, or a fixed fallback address when the setting is null or
            // empty.
            String like_image_url = cen.getValue("mosdk_model_model1_image");
            if(like_image_url == null || like_image_url.isEmpty())
            {
                like_image_url = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png";
            }
            loader.load(like_image_url);
            sc.addView(imageButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Caches the new content in this tab's slot so later visits reuse it.
            contentTab.set(idx, sc);
            contentLayout.addView(sc);
        }
        // The footer button is 57 by 30 dp, centred in the footer.
        RelativeLayout.LayoutParams buReward = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buReward.addRule(RelativeLayout.CENTER_IN_PARENT);
        buReward.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, this.metrics);
        buReward.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.metrics);
        String likebtn = cen.getValue("mosdk_model_model1_buttonword");
        if (likebtn == null || likebtn.isEmpty()) {
            likebtn = "model1";
        }
        final Button reward = new Button(activity);
        reward.setBackgroundColor(Color.rgb(252, 124, 33));
        reward.setText(likebtn);
        reward.setTextSize(12);
        reward.setTextColor(Color.WHITE);
        reward.setPadding(1, 1, 1, 1);
        reward.setLayoutParams(buReward);
        reward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*sendCommonActivityRequest*/
                String appName = cen.getValue("mosdk_app_name");
                String activityId = cen.getValue("mosdk_model_model1_activityId");
                final String packageName = mActivity.getPackageName();
                String uid = cen.getUser().getID();
                String roleId = mGameUser.getRoleId();
                String serverId = mGameUser.getServerId();
                CommonActivityRequest commonActRequest = new CommonActivityRequest(mActivity);
                commonActRequest.setCallback(new DataCallback() {

                    @Override
                    public void onResult(int event, Object args) {
                        PTLog.info("onRequestFinish");
                    }

                    @Override
                    public void onError(PTError err) {
                        PTLog.info("onRequestError" + err);
                    }
                });
                // Sends the activity report with app name, activity id, package, user id, role id
                // and server id; its callbacks only log, and the link is opened right after
                // without waiting for the response.
                commonActRequest.sendActivityRequest(appName, activityId, packageName, uid, roleId, serverId);

                /*sendCommonActivityRequest*/
                openWebWithUrl(cen.getValue("mosdk_model_model1_link"));
            }
        });
        footerLayout.addView(reward);
        footerLayout.addView(createExplanation(activity_mode1_type_str));
    }
    //model1end

    //invite start
    private void doInvite() {
        // Starts the invite through mShare with a configured title and the plugin's invite
        // message; the outcome arrives in onInviteSuccess, onInviteError or onInviteCancel.
        Plugin p = Plugin.getInstance();
        Bundle params = new Bundle();
        params.putString("invite_title", PTController.instance().getValue("mosdk_facebook_invite_title"));
        params.putString("invite_msg", p.getInviteMsg());
        mShare.invite(mActivity, params);
    }

    /**
     * Builds the invite tab: one row per invite reward, each with an invite button, and a footer
     * showing progress as invites made against the maximum. Row content is built once, while the
     * footer progress is recomputed on each visit from mInviteNum and mInviteMax.
     */
    private void createInvite() {
        final PTController cen = PTController.instance();
        // Marks the invite tab as visited with flag 4 and reloads the stored count so later checks
        // see it.
        if (!FacebookCache.hasFlag(mActivity, redVal, 4)) {
            FacebookCache.addCount(mActivity, "caltanix_facebook_red", 4);
            redVal = FacebookCache.getCount(mActivity, "caltanix_facebook_red");
        }
        int idx = getIndex(activity_invite_type_str);
        hideContent(idx);
        footerLayout.removeAllViews();
        showArrow();
        ScrollView content = contentTab.get(idx);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        } else {
            // Invite data lives under key "3"; its counts are copied to fields here, so the footer
            // shows the values read when the content was first built.
            RewardData rewards = actData.get("3");
            List<?> myRewards = rewards.getRewards();
            mInviteNum = rewards.getNum();
            mInviteMax = rewards.getNmax();
            PTLog.info("HashMap=======================" + rewards.toString() + ":" + myRewards + ":" + mInviteMax);
            ScrollView sc = new ScrollView(mActivity);
            sc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout rl = new RelativeLayout(mActivity);
            rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            List<RelativeLayout> inviteList = new ArrayList<RelativeLayout>();
            if (rewards != null) {

                // Each reward map supplies title, content and num: num fills the target text, and
                // content names a configuration key once prefixed with mosdk_.
                for (int i = 0, len = myRewards.size(); i < len; i++) {
                    HashMap<String, String> in = (HashMap<String, String>) myRewards.get(i);
                    String target = in.get("title");
                    String status = in.get("content");
                    String tick = in.get("num");
                    RelativeLayout invite = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_invite, null);
                    TextView targetView = (TextView) invite.findViewById(R.id.mosdk_facebook_invite_detail_target);
                    TextView statusView = (TextView) invite.findViewById(R.id.mosdk_facebook_invite_detail_content);
                    Button inviteButton = (Button) invite.findViewById(R.id.mosdk_facebook_invite_detail_button);
                    String inviteword = cen.getValue("mosdk_facebook_t_invite_btn");

                    inviteButton.setText(inviteword);
                    inviteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            doInvite();
                        }
                    });
                    String target_text = cen.getValue("mosdk_facebook_t_invite_num");
                    String status_text = cen.getValue("mosdk_" + status);
                    // The configured target text is a format string with one placeholder for the
                    // reward's num.
                    targetView.setText(String.format(target_text, tick));
                    statusView.setText(status_text);
                    inviteList.add(i, invite);
                    // Rows are stacked by top margin, 47 dp apart: row 0 at 0 dp, row 1 at 47 dp,
                    // row 2 at 94 dp, before conversion to pixels.
                    if (i > 0) {
                        float height = (48 - 1) * (i);
                        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
                        RelativeLayout.LayoutParams inviteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        inviteParams.topMargin = (int) height;
                        rl.addView(invite, inviteParams);
                    } else {
                        rl.addView(invite);
                    }

                }


            }
            sc.addView(rl);
            contentTab.set(idx, sc);
            contentLayout.addView(sc);
        }
        // The footer holds the progress layout, vertically centred with a 10 dp left margin, then
        // the description button.
        String info = cen.getValue("mosdk_facebook_txt_invite_desc");
        String progress = cen.getValue("mosdk_facebook_txt_invite_pb");
        RelativeLayout.LayoutParams tips = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tips.addRule(RelativeLayout.CENTER_VERTICAL);
        tips.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        RelativeLayout progressLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_invite_progress, null);
        progressLayout.setLayoutParams(tips);
        ProgressBar bar = (ProgressBar) progressLayout.findViewById(R.id.mosdk_facebook_progressBar);
        // The percentage is rounded up: 3 of 7 gives 43. Without a maximum it is 0.
        int result = mInviteMax == 0 ? 0 : (int) Math.ceil(mInviteNum * 100.0 / mInviteMax);
        bar.setIndeterminate(false);
        bar.setProgress(result);
        TextView progressText = (TextView) progressLayout.findViewById(R.id.mosdk_facebook_progressBar_text);
        // The progress text is a configured format taking the invite count and the maximum, such
        // as 3 and 7.
        progressText.setText(String.format(progress, mInviteNum, mInviteMax));
        PTLog.info("HashMap=1======================" + MOUtil.getStringByName(mActivity, "mosdk_fb_invite_invite_text") + ":" + mInviteNum + ":" + mInviteMax);
        PTLog.info("HashMap=2======================" + String.format(MOUtil.getStringByName(mActivity, "mosdk_fb_invite_invite_text"), mInviteNum, mInviteMax));

        footerLayout.addView(progressLayout);
        footerLayout.addView(createExplanation(activity_invite_type_str));
    }
    //invite end


    //share start
    private void createShare() {
        // Builds the share tab: an inflated layout with an animated placeholder and an ad button,
        // and a footer share button. An ad load starts on every visit, and its image reaches
        // adButton through adInfo and flushImage.
        final PTController cen = PTController.instance();
        final PTActivity activity = getActivity();
        final DisplayMetrics metrics = this.metrics;
        cen.getTransfer().startAdLoad(activity, AD_NAME, metrics.widthPixels, metrics.heightPixels, 0, this);
        final RelativeLayout footerLayout = this.footerLayout;
        // Marks the share tab as visited with flag 2 and reloads the stored count.
        if (!FacebookCache.hasFlag(activity, redVal, 2)) {
            FacebookCache.addCount(activity, "caltanix_facebook_red", 2);
            redVal = FacebookCache.getCount(activity, "caltanix_facebook_red");
        }
        final int idx = getIndex(activity_share_type_str);
        hideContent(idx);
        footerLayout.removeAllViews();
        hideArrow();
        ScrollView content = contentTab.get(idx);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        } else {
            ScrollView sc = new ScrollView(activity);
            sc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mosdk_facebook_form_share, null);
            sc.addView(rl);

            // Keeps the placeholder in ivIcon so flushImage and the loader callback can hide it
            // once an image arrives.
            ImageView img = this.ivIcon = (ImageView) rl.findViewById(R.id.mosdk_id_img);
            final AnimationDrawable background = (AnimationDrawable) img.getBackground();
            background.start();

            ImageButton common = (ImageButton) rl.findViewById(R.id.mosdk_id_ad);
            common.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAdPressed();
                }

            });
            // Measures the layout before it is added to the screen.
            MOUtil.measureView(rl);

            // Stores the ad button so adInfo and flushImage can paint it; until then flushImage
            // returns without effect.
            this.adButton = common;
            final BitmapLoader loader = new BitmapLoader(activity);
            loader.setCallback(new BitmapLoader.BitmapCallback() {

                // Stops the placeholder animation and hides it whether or not loading succeeded.
                // Both this loader and flushImage set adButton's image, so whichever finishes
                // later is shown.
                @Override
                public void onBitmap(int code, Bitmap img) {
                    background.stop();
                    ivIcon.setVisibility(View.INVISIBLE);
                    if (code == 0) {
                        adButton.setImageBitmap(img);
                    }
                }
            });
            String shareImageUrl = cen.getValue("mosdk_model_share_image");
            if (shareImageUrl == null || shareImageUrl.isEmpty()) {
                shareImageUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png";
            }
            loader.load(shareImageUrl);

            contentTab.set(idx, sc);
            contentLayout.addView(sc);
        }
        RelativeLayout.LayoutParams butParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        butParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        butParam.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, metrics);
        butParam.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        String str = cen.getValue("mosdk_facebook_t_share_btn");
        Button bt = new Button(activity);
        bt.setBackgroundColor(Color.rgb(252, 124, 33));
        bt.setText(str);
        bt.setTextSize(12);
        bt.setTextColor(Color.WHITE);
        bt.setPadding(1, 1, 1, 1);

        bt.setLayoutParams(butParam);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the share request from the plugin's share title, message, image and URL
                // with action update; the result comes back through onShareSuccess, onShareError
                // or onShareCancel.
                Plugin p = Plugin.getInstance();
                Bundle params = new Bundle();
                params.putString("action", "update");
                params.putString("title", p.getShareTitle());
                params.putString("desc", p.getShareMsg());
                params.putString("img", p.getShareImg());
                params.putString("url", p.getShareUrl());
                mShare.share(activity, params);
            }
        });
        footerLayout.addView(bt);
        footerLayout.addView(createExplanation(activity_share_type_str));
    }
    //share end

    //like start
    private void createLike() {
        // Builds the like tab: one row per like reward with its threshold state, the configured
        // image below the rows, and a footer like button. After the footer button is added,
        // changeLikeNum updates each row against mLikeCount.
        final PTController cen = PTController.instance();
        final PTActivity activity = getActivity();
        final DisplayMetrics metrics = this.metrics;
        cen.getTransfer().startAdLoad(activity, AD_NAME, metrics.widthPixels, metrics.heightPixels, 0, this);
        final RelativeLayout footerLayout = this.footerLayout;
        // Marks the like tab as visited with flag 1 and reloads the stored count.
        if (!FacebookCache.hasFlag(mActivity, redVal, 1)) {
            FacebookCache.addCount(mActivity, "caltanix_facebook_red", 1);
            redVal = FacebookCache.getCount(mActivity, "caltanix_facebook_red");
        }
        final int idx = getIndex(activity_like_type_str);
        hideContent(idx);
        footerLayout.removeAllViews();
        hideArrow();
        final ScrollView content = contentTab.get(idx);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        } else {
            ScrollView sc = new ScrollView(activity);
            ViewGroup.LayoutParams sclp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sc.setLayoutParams(sclp);

            final ImageButton imageButton = new ImageButton(activity);
            BitmapLoader loader = new BitmapLoader(activity);
            loader.setCallback(new BitmapLoader.BitmapCallback() {

                @Override
                public void onBitmap(int code, Bitmap img) {
                    if (code == 0) {
                        imageButton.setImageBitmap(img);
                    }
                }
            });
            String like_image_url = cen.getValue("mosdk_like_image_url");
            if (like_image_url == null || like_image_url.isEmpty()) {
                like_image_url = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png";
            }
            loader.load(like_image_url);
            // One row a like reward, stacked as the invite rows are, and the like image below them.
            RelativeLayout rl = new RelativeLayout(activity);
            List<?> likeRewards = actData.get("1").getRewards();
            for (int i = 0, len = likeRewards.size(); i < len; i++) {
                HashMap<String, String> in = (HashMap<String, String>) likeRewards.get(i);
                RelativeLayout like = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_like, null);
                ((TextView) like.findViewById(R.id.mosdk_facebook_invite_detail_target)).setText(in.get("title"));
                ((TextView) like.findViewById(R.id.mosdk_facebook_invite_detail_content)).setText(cen.getValue("mosdk_" + in.get("content")));
                RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Like rows use the same 47 dp spacing as invite rows.
                likeParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (48 - 1) * i, metrics);
                rl.addView(like, likeParams);
                // The threshold and the row are appended together so changeLikeNum can pair them
                // by index.
                likeNumTab.add(in.get("num"));
                likeDataTab.add(like);
            }
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the image right below the last row: with 3 rows its top margin is 141 dp.
            imageParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (48 - 1) * likeRewards.size(), metrics);
            rl.addView(imageButton, imageParams);
            sc.addView(rl);

            contentTab.set(idx, sc);
            contentLayout.addView(sc);
            PTLog.info("likeContent=======================end");
        }
        final Plugin p = Plugin.getInstance();
        String likebtnStr = cen.getValue("mosdk_facebook_t_like_btn");
        if (likebtnStr == null || likebtnStr.isEmpty()) {
            // Used when the like button text setting is null or empty.
            likebtnStr = "赞";
        }
        RelativeLayout.LayoutParams buReward = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buReward.addRule(RelativeLayout.CENTER_IN_PARENT);
        buReward.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, metrics);
        buReward.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        final Button likeButton = new Button(mActivity);
        likeButton.setText(likebtnStr);
        likeButton.setTextSize(12);
        likeButton.setTextColor(Color.WHITE);
        likeButton.setPadding(1, 1, 1, 1);
        likeButton.setLayoutParams(buReward);
        likeButton.setBackgroundColor(Color.rgb(252, 124, 33));
        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the plugin's app link in the in-app web view, then reports the like with
                // the current count; the returned list of rewarded rows replaces the stored one.
                openWebWithUrl(p.getAppLink());
                FacebookLikeRequest fbLikeRequest = new FacebookLikeRequest(mActivity);
                fbLikeRequest.setCallback(new DataCallback() {

                    @Override
                    public void onResult(int event, Object args) {
                        PTLog.info("onRequestFinish  - args.==================" + args.toString());
                        List<Integer> list = (List<Integer>) args;
                        actData.get("1").setUreward(list);
                    }

                    @Override
                    public void onError(PTError err) {
                    }
                });
                fbLikeRequest.requestLike(mUser.getID(), mUser.getName(), mGameUser, mLikeCount);
            }
        });
        footerLayout.addView(likeButton);
        // Runs on every visit so row states follow the latest mLikeCount and stored rewards.
        changeLikeNum();
        footerLayout.addView(createExplanation(activity_like_type_str));
        PTLog.info("fbBottomContent=======================end");
    }

    /**
     * Opens urlForOpen in MOWebLoaderActivity, passed under the urlforload extra.
     */
    private void openWebWithUrl(String urlForOpen) {
        Intent intent = new Intent(mActivity.getApplicationContext(), MOWebLoaderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urlforload", urlForOpen);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    private void changeLikeNum() {
        // Marks each like row reached or not by comparing mLikeCount with the row's threshold, and
        // sends one like request when a reached row's 1-based number is missing from the stored
        // reward list. Example: count 12, thresholds 5, 10 and 20, stored list [1]; rows 1 and 2
        // are reached, row 2 is missing, so a request is sent.
        PTController cen = PTController.instance();
        List<Integer> response = actData.get("1").getUreward();
        String notReached = cen.getValue("mosdk_facebook_t_like_unreach");
        String alreadyReached = cen.getValue("mosdk_facebook_t_like_reached");
        boolean shouldRequest = false;
        int reachbg = MOUtil.getDrawableResId(mActivity, "mosdk_facebook_icon_reach");
        int unreachbg = MOUtil.getDrawableResId(mActivity, "mosdk_facebook_icon_unreach");
        int colorText = MOUtil.getColorByName(mActivity, "mosdk_fb_like_color_text");
        int colorTextYes = MOUtil.getColorByName(mActivity, "mosdk_fb_like_color_text_yes");
        for (int i = 0; i < likeNumTab.size(); i++) {
            RelativeLayout detaillike = likeDataTab.get(i);
            if (detaillike != null) {
                Button likeNumTv = (Button) detaillike.findViewById(R.id.mosdk_facebook_like_detail_status);
                // Thresholds come from the reward maps as strings; a value that is not a whole
                // number makes parseInt throw NumberFormatException.
                int likeNumInt = Integer.parseInt(likeNumTab.get(i));
                // Reached rows use the unreachbg drawable with the reached text; rows below the
                // threshold use reachbg with the not-reached text.
                if (mLikeCount >= likeNumInt) {
                    likeNumTv.setBackgroundResource(unreachbg);
                    likeNumTv.setText(alreadyReached);
                    likeNumTv.setTextColor(colorTextYes);
                    if (!response.contains((i + 1))) {
                        shouldRequest = true;
                    }
                } else {
                    likeNumTv.setBackgroundResource(reachbg);
                    likeNumTv.setText(notReached);
                    likeNumTv.setTextColor(colorText);
                }
            }
        }
        // At most one request is sent however many rows are missing; its result replaces the
        // stored reward list.
        if (shouldRequest) {
            FacebookLikeRequest fbLikeRequest = new FacebookLikeRequest(mActivity);
            fbLikeRequest.setCallback(new DataCallback() {

                @Override
                public void onResult(int event, Object args) {
                    PTLog.info("onRequestFinish  - args.==================" + args.toString());
                    List<Integer> list = (List<Integer>) args;
                    actData.get("1").setUreward(list);
                }

                @Override
                public void onError(PTError err) {
                }
            });
            fbLikeRequest.requestLike(mUser.getID(), mUser.getName(), mGameUser, mLikeCount);
        }
    }


    //like end


    @SuppressWarnings("deprecation")
    @Override
    public void onShareSuccess() {
        // After a successful share, reports it to the server; the success message is shown only
        // when that report succeeds, and a failed report shows nothing.
        String successStr = PTController.instance().getValue("mosdk_facebook_txt_success");
        FacebookOnshareRequest fbShareRequest = new FacebookOnshareRequest(mActivity);
        fbShareRequest.setCallback(new DataCallback() {

            @Override
            public void onResult(int event, Object args) {
                PTLog.info("onRequestFinish  - args.==================");
                MOUtil.showInfo(mActivity, successStr);
            }

            @Override
            public void onError(PTError err) {
            }
        });
        fbShareRequest.share(mUser.getID(), mUser.getName(), mGameUser);
    }


    @Override
    public void onShareError() {
        // The error text is a format string; an empty argument fills its placeholder.
        String msgString = PTController.instance().getValue("mosdk_facebook_txt_error");
        MOUtil.showInfo(mActivity, String.format(msgString, ""));
    }


    @Override
    public void onShareCancel() {
        // Shows the configured cancel message.
        String msgString = PTController.instance().getValue("mosdk_facebook_txt_cancel");
        MOUtil.showInfo(mActivity, msgString);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onInviteSuccess(List<String> friendsList) {
        // Shows success at once, then reports the invited friends to the server; the returned list
        // of rewarded rows replaces the stored invite reward list.
        PTLog.info("onInviteSuccess  - args.==================");
        String inviteSuccess = PTController.instance().getValue("mosdk_facebook_txt_success");
        MOUtil.showInfo(mActivity, inviteSuccess);
        FacebookInviteRequest fbInviteRequest = new FacebookInviteRequest(mActivity);
        fbInviteRequest.setCallback(new DataCallback() {

            @Override
            public void onResult(int event, Object args) {
                PTLog.info("onRequestFinish  - args.==================" + args.toString());
                List<Integer> list = (List<Integer>) args;
                actData.get("3").setUreward(list);
            }

            @Override
            public void onError(PTError err) {
            }
        });
        fbInviteRequest.requestInvite(mUser.getID(), mUser.getName(), mGameUser, friendsList);
    }


    @Override
    public void onInviteError(FacebookException e) {
        // Fills the error text's placeholder with the exception's text.
        String msgString = PTController.instance().getValue("mosdk_facebook_txt_error");
        MOUtil.showInfo(mActivity, String.format(msgString, e.toString()));
    }

    @Override
    public void onInviteCancel() {
        String msgString = PTController.instance().getValue("mosdk_facebook_txt_cancel");
        MOUtil.showInfo(mActivity, msgString);
    }

    @Override
    public void show() {
        // The dialog is shown before initUI sets its content, and each call to show runs initUI
        // again.
        super.show();
        this.initUI();
    }

    @Override
    public void onBackPressed() {
        // Back closes the same way as the close button, without re-enabling the floating window.
        this.close();
    }

    public void close() {
        // Dismisses through the owning PTActivity rather than the dialog itself.
        PTActivity a = this.getActivity();
        a.dismiss();
    }

}

package com.ralnelia.lohsy.ljsomsh.floatwindow.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.floatwindow.animation.FloatWindowMenuAnimation;
import com.ralnelia.lohsy.ljsomsh.floatwindow.FloatWindowListener;

import static com.ralnelia.lohsy.ljsomsh.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationLeft;
import static com.ralnelia.lohsy.ljsomsh.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationRiht;

/**
 * Floating button plus a menu row, shown in a window added through WindowManager. Tapping toggles
 * the menu, dragging moves the window and snaps it to the nearest side edge.
 */
public class FloatLayout extends FrameLayout {

    /**
     * Config key whose value is a comma-separated list of item types, for example "uc,cs,sv" gives
     * three items in that order.
     */
    public static String typesKey = "mosdk_fw_types";                       // 设置 悬浮窗按钮类型

    public static String ucBtnTitleKey = "mosdk_fw_uc_btn_title";           // 设置 用户中心按钮文字

    public static String csBtnTitleKey = "mosdk_fw_cs_btn_title";           // 设置 客服中心按钮文字

    public static String fBtnTitleKey = "mosdk_fw_f_btn_title";             // 设置 facebook按钮文字

    public static String aBtnTitleKey = "mosdk_fw_a_btn_title";             // 设置 公告按钮文字

    public static String caBtnTitleKey = "mosdk_fw_ca_btn_title";           // 设置 活动按钮文字

    public static String svBtnTitleKey = "mosdk_fw_sv_btn_title";           // 设置 储值按钮文字

    private final WindowManager windowManager;

    // 悬浮按钮
    private final ImageView floatButton;

    // 菜单布局
    private LinearLayout menuLayout;

    // 判断菜单是否展开
    private boolean menuExpanded;

    // 悬浮按钮布局参数
    private WindowManager.LayoutParams layoutParams;

    // 手指按下与松开屏幕时的系统时间
    private long pressTime;
    private long releaseTime;

    // 手指按下屏幕时的横纵坐标
    private float touchDownX;
    private float touchDownY;

    private boolean clicked;
    private boolean dragging;

    private Context context;

    // 设备屏幕宽高
    private int screenHeight;
    private int screenWidth;

    private FloatWindowListener listener;

    private FloatWindowMenuAnimation.floatMenuOrientation menuOrientation;

    private String[] itemTypes = new String[0];

    /**
     * The two-argument constructor runs first and builds the menu; the screen size is only
     * measured when this constructor is used, so with the other one screenWidth stays 0.
     */
    public FloatLayout(Context context) {
        this(context, null);

        this.context = context;

        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // On API 19 and later getRealSize also counts system bars, so the edge snap uses the full
        // physical width.
        if (Build.VERSION.SDK_INT >= 19) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }

        screenHeight = point.y;
        screenWidth = point.x;
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 通过LayoutInflater.from(context).inflate(resourceId, this)加载布局
        // resourceId - 指默认显示的布局
        // root - 指整体布局
        LayoutInflater.from(context).inflate(R.layout.mosdk_float_window_layout, this);

        // 悬浮按钮
        floatButton = (ImageView) findViewById(R.id.id_mosdk_floatwindow_btn);

        // 菜单View
        menuLayout = (LinearLayout)findViewById(R.id.id_mosdk_floatwindow_menu);

        // 初始化属性
        menuOrientation = floatMenuOrientationRiht;
        menuExpanded = false;
        dragging = false;

        // With no types configured the method returns before the menu is built and the menu stays
        // empty.
        String types = PTController.instance().getValue(typesKey);
        if (types == null || types.length() == 0) {
            PTLog.error("mosdk: mosdk_fw_types 设置错误");
            return;
        }
        // Items are split on commas with no trimming, so " uc" matches no case, keeps image
        // resource 0 and gets an empty title.
        itemTypes = types.split(",");
        for (int i = 0; i < itemTypes.length; i++) {

            int layoutID = this.context.getResources().getIdentifier("mosdk_float_window_item_layout", "layout", this.context.getPackageName());
            RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(layoutID, null);

            int imageID = this.context.getResources().getIdentifier("id_mosdk_floatwindow_item_image", "id", this.context.getPackageName());
            int titleID = this.context.getResources().getIdentifier("id_mosdk_floatwindow_item_tittle", "id", this.context.getPackageName());

            int imageResID = 0;
            String itemType = itemTypes[i];
            switch (itemType) {
                case "uc" : {
                    imageResID = R.drawable.mosdk_fw_user_center;
                    break;
                }
                case "cs" : {
                    imageResID = R.drawable.mosdk_fw_kefu_image;
                    break;
                }
                case "f" : {
                    imageResID = R.drawable.mosdk_fw_facebook_image;
                    break;
                }
                case "a" : {
                    imageResID = R.drawable.mosdk_fw_gonggao_iamge;
                    break;
                }
                case "ca" : {
                    imageResID = R.drawable.mosdk_fw_huodong_image;
                    break;
                }
                case "sv" : {
                    imageResID = R.drawable.mosdk_fw_chuzhi_image;
                    break;
                }
            }
            ((ImageView) itemLayout.findViewById(imageID)).setImageResource(imageResID);
            ((TextView) itemLayout.findViewById(titleID)).setText(getItemTitle(itemType));

            // Copied to a final local so the click listener reports the position this item had
            // when it was built.
            final int itemIndex = i;
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("floatwindow", "点击了第 " + itemIndex + " 个按钮");
                    if (listener != null) {
                        listener.didSelectItem(itemIndex, itemType);
                    }
                    onItemClicked(itemIndex);
                    if (menuExpanded) {
                        collapseMenu();
                    }
                }
            });
            menuLayout.addView(itemLayout);
        }

        // 菜单加载完毕后将悬浮按钮提到顶层
        floatButton.bringToFront();
    }

    public void setFloatWindowListener(FloatWindowListener l) {
        listener = l;
    }

    /**
     * Coordinates are mixed on purpose: the raw screen point minus the offset inside the view
     * gives the window's top-left corner. For example, raw x 500 minus touch offset 20 places the
     * window at x 480.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            // 手指按下屏幕时触发
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();

                // 获取相对View的坐标，即以此View左上角为原点
                touchDownX = event.getX();
                touchDownY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                // 如果菜单没有展开，可以移动悬浮按钮
                if (!menuExpanded) {
                    float moveX = event.getX();
                    float moveY = event.getY();

                    // 判断是否达到最小移动距离
                    if (Math.abs(touchDownX - moveX) > 3 || Math.abs(touchDownY - moveY) > 3) {
                        // 更新悬浮窗位置
                        layoutParams.x = (int)(x - touchDownX);
                        layoutParams.y = (int)(y - touchDownY);

                        windowManager.updateViewLayout(this, layoutParams);

                        dragging = true;

                        // Returning false during a drag tells the framework this event was not
                        // consumed.
                        return false;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                // 拖动结束后贴靠屏幕左右边缘
                if (dragging) {
                    int moveX = (int) event.getRawX();

                    // 在拖动屏幕当前位置进行更新菜单方向
                    menuOrientation = moveX > screenWidth / 2 ? floatMenuOrientationLeft : floatMenuOrientationRiht;

                    // Snap x: 0 at the left edge, or screenWidth minus this view's width at the
                    // right. On a 1080 px screen with a 150 px wide view that is 930. A release
                    // exactly at the midpoint snaps right but keeps the menu opening right.
                    moveX = moveX < screenWidth / 2 ? 0 : screenWidth - getWidth();

                    layoutParams.x = moveX;
                    layoutParams.y = (int)(y - touchDownY);
                    windowManager.updateViewLayout(this, layoutParams);
                } else {
                    releaseTime = System.currentTimeMillis();

                    // A press held longer than 500 ms is not treated as a tap, so it neither opens
                    // nor closes the menu.
                    if ((releaseTime - pressTime) > 500) {
                        clicked = false;
                    } else {
                        clicked = true;
                    }

                    if (clicked) {
                        if (menuExpanded) {
                            collapseMenu();
                        } else {
                            expandMenu();
                        }
                    }
                }

                // 一次点击事件完成
                dragging = false;

                break;

            default:
                break;
        }

        return true;
    }

    private void expandMenu() {
        // The controller can veto expansion.
        if (PTController.instance().floatWindowExpaned(context)) {
            return;
        }

        if (listener != null) {
            listener.onFloatWindowClick();
        }

        this.setAlpha(1.0f);

        FrameLayout.LayoutParams floatBtnParams = new FrameLayout.LayoutParams(floatButton.getLayoutParams());
        FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(menuLayout.getLayoutParams());
        float scale  = context.getResources().getDisplayMetrics().density;
        // 设置菜单布局文件的gravigy属性
        if (floatMenuOrientationLeft.equals(menuOrientation)) {
            // When opening left, the button sits at the end and the menu keeps a 45 dp gap on its
            // right for it. The menu width is 37 dp per item, so 3 items at density 2.0 give 222
            // px.
            floatBtnParams.gravity = Gravity.END | Gravity.CENTER;

            double width = 45.0 * scale;
            menuLayoutParams.rightMargin = (int) Math.ceil(width);
            width = (double) scale * itemTypes.length * 37.0;
            menuLayoutParams.width = (int) Math.ceil(width);
            menuLayoutParams.leftMargin = 0;
        } else if (floatMenuOrientationRiht.equals(menuOrientation)) {
            floatBtnParams.gravity = Gravity.START | Gravity.CENTER;

            double width = 45.0 * scale;
            menuLayoutParams.leftMargin = (int) Math.ceil(width);
            width = (double) scale * itemTypes.length * 37.0;
            menuLayoutParams.width = (int) Math.ceil(width);
            menuLayoutParams.rightMargin = 0;
        }

        floatButton.setLayoutParams(floatBtnParams);
        menuLayout.setLayoutParams(menuLayoutParams);

        menuLayout.setVisibility(View.VISIBLE);
        // The new layout params can reorder drawing, so the button is raised again.
        floatButton.bringToFront();
        menuExpanded = true;

        if (listener != null) {
            listener.onDragStart();
        }
    }

    private void collapseMenu() {
        if (listener != null) {
            listener.onDragEnd();
        }

        menuLayout.setVisibility(View.GONE);
        menuExpanded = false;

        if (listener != null) {
            listener.onDragMove();
        }

        // The window fades to 30% opacity after 3 s unless the menu was reopened. A pending fade
        // from an earlier collapse is not cancelled, so it can fire sooner than 3 s after a later
        // collapse.
        delayFade();
    }

    private void delayFade() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menuExpanded == false) {
                    FloatLayout.this.setAlpha(0.30f);
                }
            }
        }, 3000);
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public void setDragFlagViewVisibility(int visibility) {
    }

    public void setDragFlagViewText(int activeCount) {
    }

    /**
     * Returns the configured title for a type, or an empty string when the type is unknown.
     */
    private String getItemTitle(String type) {
        String title = "";
        PTController controller = PTController.instance();
        switch (type) {
            case "uc" : {
                title = controller.getValue(ucBtnTitleKey);
                break;
            }
            case "cs" : {
                title = controller.getValue(csBtnTitleKey);
                break;
            }
            case "f" : {
                title = controller.getValue(fBtnTitleKey);
                break;
            }
            case "a" : {
                title = controller.getValue(aBtnTitleKey);
                break;
            }
            case "ca" : {
                title = controller.getValue(caBtnTitleKey);
                break;
            }
            case "sv" : {
                title = controller.getValue(svBtnTitleKey);
                break;
            }
        }
        return title;
    }

    private void onItemClicked(int index) {

        String itemType = itemTypes[index];
        switch (itemType) {
            case "uc" : {
                // 用户中心

                break;
            }
            case "cs" : {
                // 客服

                break;
            }
            case "f" : {
                // facebook

                break;
            }
            case "a" : {
                // 公告

                break;
            }
            case "ca" : {
                // 活动

                break;
            }
            case "sv" : {
                // 储值
                break;
            }
        }
    }
}

/*
 * Base dialog for forms hosted by PTActivity. Both constructors keep the activity, which
 * subclasses reach through getActivity, and both make the dialog non-cancelable. Only the
 * one-argument constructor removes the title bar and zeroes the decor view's padding.
 */
package com.ralnelia.lohsy.ljsomsh.ui;

import android.view.View;
import android.view.Window;

/*
 Base class of the SDK's dialog forms
 */
@SuppressWarnings("deprecation")
public class BaseForm extends android.app.Dialog {
    private PTActivity mActivity;

    public BaseForm(PTActivity aActivity) {
        super(aActivity);
        mActivity = aActivity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        View aRoot = getWindow().getDecorView();
        aRoot.setPadding(0, 0, 0, 0);
    }

    public BaseForm(PTActivity aActivity, int aStyle) {
        super(aActivity, aStyle);
        mActivity = aActivity;
        setCancelable(false);
    }

    // Activity
    public PTActivity getActivity() {
        return mActivity;
    }

    // show
    @Override
    public void show() {
        super.show();
    }

}

/*
 * Shows one image button per registered billing channel and, on a tap, buys the product whose type
 * matches that channel. The constructor pulls the caller's activity, product array and parameter
 * map out of args, then walks the controller's billing map and stacks a button for each entry in
 * map order. A button's click handler makes its channel the controller's active billing before
 * buying, then dismisses the hosting activity. If no product matches the channel, it shows an
 * error and the form stays open.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralnelia.lohsy.ljsomsh.MOBillingType;
import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.PayManager;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;
import java.util.Map;

public class PaymentListForm extends BaseForm implements PTConstants {

	/**
	 * Activity taken from args and handed to buyProduct, in place of the hosting PTActivity.
	 */
	Activity mContext;
	PTGoods[] mProducts;
	HashMap<String, String> mParams;
	
	public PaymentListForm(final PTActivity activity, HashMap<String, Object> args) {
		super(activity);
		
		Context context = getContext();
		setContentView(R.layout.mosdk_form_paymentlist);
		// args must hold non-null arg.product and arg.params, because the log call below calls
		// toString on both and would throw on null.
		mContext = (Activity) args.get("arg.context");
		mProducts = (PTGoods[]) args.get("arg.product");
		mParams = (HashMap<String, String>) args.get("arg.params");
		PTLog.info("mProducts==================================", mProducts.toString(), mParams.toString() );
        Map<MOBillingType, PayManager> billings = PTController.instance().getBillings();
		findViewById(R.id.mosdk_id_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});
		
		PTLog.info("PaymentListForm.<init>: package - " + context.getPackageName());
		RelativeLayout paymentLayout = (RelativeLayout) findViewById(R.id.mosdk_id_payment_channel);
		// Row index that createPayment turns into a vertical offset, so the buttons appear in the
		// billing map's iteration order.
		int i = 0;
		for (Map.Entry<MOBillingType, PayManager> entry : billings.entrySet()) {
            MOBillingType billingType = entry.getKey();
            PTLog.info("key==================================" + billingType + ":" + billingType.getMOBillingType());
            paymentLayout.addView(createPayment(activity, billingType, i));
			i++;
        }
	}
	
	/**
	 * Places each button 10 dp from the top plus 70 dp per row: row 2 gives 70*2+10 = 150 dp,
	 * which applyDimension turns into pixels by screen density (300 px at density 2.0), and the
	 * int cast drops any fraction. The drawable is looked up by the name mosdk_payment_ followed
	 * by the billing type string.
	 */
	private ImageButton createPayment(final PTActivity activity,final MOBillingType key, int i) {
		float r = (float) (70 * i + 10);
		float marginTop = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, r, activity.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) marginTop;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageButton button = new ImageButton(activity);
		button.setBackgroundColor(MOUtil.getColorByName(activity, "mosdk_platform_color_0"));
		button.setBackgroundResource(
				MOUtil.getDrawableResId(activity, "mosdk_payment_" + key.getMOBillingType()));
		button.setLayoutParams(layoutParams);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PTController controller = PTController.instance();
				PayManager billing = controller.getBilling(key);
				// A channel with no PayManager does nothing except write the log line.
				if (billing != null) {
					controller.setBilling(billing);
					boolean find = false;
					// Only the first product whose type string equals the channel's billing type
					// is bought, and any later match is ignored.
					for (PTGoods product : mProducts) {
						if(key.getMOBillingType().equals(product.getType())) {
							controller.buyProduct(mContext, product, mParams);
							find = true;
							break;
						}
					}
					// The form closes only once a purchase has been started; with no match it
					// stays open so another channel can be picked.
					if (!find) {
						MOUtil.showInfoByKey(activity, "mosdk_str_i_args_error");
					} else {
						onClose();
					}
				}
				PTLog.info("key==================================" + key + ":" + key.getMOBillingType());
			}
		});
		return button;
	}

	
	@Override
	public void onStop() {
		super.onStop();
		
		PTLog.info("LoginForm.onStop");
	}
	
	/**
	 * Back dismisses the whole activity instead of stepping to another form.
	 */
	@Override
	public void onBackPressed() {
		onClose();
	}

	private void onClose() {
		getActivity().dismiss();
	}

}

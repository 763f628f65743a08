/*
 * Stand-in for the external pay plugin app (gpextra) that the wyzf plugin installs and starts: it
 * buys the product through the Play store stand-in for the order it is given, and returns the
 * purchase; an unpaid purchase returns nothing.
 */
package standin.gpextra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStore;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle in = getIntent().getExtras();
        String order = in.getString("mosdk_gp_extral_pay_customOrderId");
        String sku = in.getString("mosdk_gp_extral_pay_SkuSuffix");
        if (PlayStore.takeApproval()) {
            try {
                String[] purchase = PlayStore.instance().purchase(getPackageName(), sku, order);
                Intent data = new Intent().putExtra("DeveloperPayload", order)
                        .putExtra("gp_order", new org.json.JSONObject(purchase[0]).getString("orderId"))
                        .putExtra("gp_json", purchase[0]).putExtra("gp_sign", purchase[1]);
                System.out.println("Pay plugin: paid " + sku + " for " + order);
                setResult(RESULT_OK, data);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            System.out.println("Pay plugin: " + sku + " not paid");
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

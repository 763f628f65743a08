/*
 * Stand-in for the Play store's purchase screen (see PlayStore): the user cancels, unless a test
 * approved this purchase, and then it is paid and returned with its signature.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreBuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent data = new Intent();
        if (PlayStore.takeApproval()) {
            try {
                String[] purchase = PlayStore.instance().purchase(in.getStringExtra("package"), in.getStringExtra("sku"), in.getStringExtra("payload"));
                data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
                System.out.println("Store: paid " + in.getStringExtra("sku"));
                setResult(RESULT_OK, data);
            } catch (Exception e) {
                setResult(RESULT_OK, data.putExtra("RESPONSE_CODE", 6));
            }
        } else {
            System.out.println("Store: " + in.getStringExtra("sku") + " not paid, the user cancelled");
            setResult(RESULT_CANCELED, data.putExtra("RESPONSE_CODE", 1));
        }
        // Finishes within onCreate and shows nothing; the store's screen waits for the user.
        finish();
    }
}

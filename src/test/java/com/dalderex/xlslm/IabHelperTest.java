package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabHelper;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabInventory;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Job 11's billing rules: one store operation at a time, and results only for the helper's own request. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    @Test
    public void oneOperationAtATimeAndOnlyItsOwnResults() throws Exception {
        // The billing bind intent resolves to PlayStore.instance(), so setup can connect.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayStore"), PlayStore.instance());
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), PlayStore.publicKey());
        IabResult[] setup = new IabResult[1];
        helper.startSetup(r -> setup[0] = r);
        // The setup callback runs only when the main looper is idled. Code 0 means success.
        ShadowLooper.idleMainLooper();
        assertEquals(0, setup[0].getCode());

        IabInventory[] inventory = new IabInventory[1];
        // One product exists and "nosuch" does not. A second query while this one runs must throw.
        helper.queryInventoryAsync(true, Arrays.asList("gem60", "nosuch"), null, (r, inv) -> inventory[0] = inv);
        try {
            helper.queryInventoryAsync((r, inv) -> { });
            throw new AssertionError("a second operation must wait for the first");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        // Polls for up to 100 × 20 ms = 2 s, idling the looper so the result is delivered.
        for (int i = 0; i < 100 && inventory[0] == null; ++i) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(inventory[0]);
        assertEquals("$0.99", inventory[0].getSkuDetails().get("gem60").getPrice());
        // The unknown product is left out, which leaves one entry.
        assertEquals(1, inventory[0].getSkuDetails().size());

        // A request code that is not the helper's own returns false.
        assertFalse(helper.handleActivityResult(1234, 0, new Intent()));
        // Code -1005 reads as a user cancel.
        assertEquals("User cancelled", IabHelper.getResponseString(-1005));
    }
}

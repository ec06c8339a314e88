/*
 * Robolectric test of how purchase rows decide whether a title counts as bought and whether it
 * counts as an in-app purchase. One title's rows are inserted, updated and deleted, and both
 * DataManager checks are asked after each change. Titles are looked up by product key in
 * TitleUtils' list, and a missing key fails the test.
 */
package com.telbeza.constellation.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.data.local.dao.PurchaseDao;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBPurchase;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.util.TitleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerPurchaseTest {


    @Test
    public void aPaidTitleUnlocksOnlyWithAVerifiedPurchaseOrARedeemedVoucher() {
        HomeActivity home = AppHost.startHome();
        PurchaseDao purchases = AppDatabase.getInstance(home).purchaseDao();
        Title vitals = title("VITALS");
        assertFalse(DataManager.isPurchasedUser(vitals));
        assertFalse(DataManager.isInAppPurchasedForTitle(vitals));
        // FIRSTAID counts as purchased with no purchase row at all, unlike VITALS.
        assertTrue(DataManager.isPurchasedUser(title("FIRSTAID")));

        // Owned on Play but not verified: RESTORE is offered, the content stays the sample.
        DBPurchase inApp = row(vitals, 0, 2);
        // The id the insert returns is kept on the row so the later update and delete act on this
        // same row.
        inApp.setPurchaseId((int) purchases.insert(inApp));
        assertTrue(DataManager.isInAppPurchasedForTitle(vitals));
        assertFalse(DataManager.isPurchasedUser(vitals));

        // Only the status changes here: type 0 with status 1 makes isPurchasedUser true, while the
        // in-app check was already true at status 2.
        inApp.setPurchaseStatus(1);
        purchases.update(inApp);
        assertTrue(DataManager.isPurchasedUser(vitals));

        // A redeemed voucher unlocks the title but is no in-app purchase to restore.
        purchases.delete(inApp);
        // Type 2 with status 1 unlocks the title while isInAppPurchasedForTitle stays false, so
        // that check depends on the type and not only on the status.
        purchases.insert(row(vitals, 2, 1));
        assertTrue(DataManager.isPurchasedUser(vitals));
        assertFalse(DataManager.isInAppPurchasedForTitle(vitals));
    }

    /**
     * Builds an unsaved row for the title's id with the given type and status codes; its purchase
     * id stays unset until the caller stores the one insert returns.
     */
    private static DBPurchase row(Title title, int type, int status) {
        DBPurchase row = new DBPurchase();
        row.setTitleId(title.getTitleId());
        row.setPurchaseType(type);
        row.setPurchaseStatus(status);
        return row;
    }

    private static Title title(String productKey) {
        for (Title title : TitleUtils.getTitles()) {
            if (title.getProductKey().equals(productKey)) {
                return title;
            }
        }
        // The message is the product key, so a failing run names the key it could not find.
        throw new AssertionError(productKey);
    }
}

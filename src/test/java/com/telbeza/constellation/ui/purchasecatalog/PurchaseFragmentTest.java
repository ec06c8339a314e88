/*
 * Robolectric tests drive the store screen of HomeActivity and check what buying or restoring
 * does. Each test starts from AppHost.startHome, opens the store from the action bar and reaches
 * the bundle card in the slider and the title rows in the list through the static helpers at the
 * bottom. Billing results are steered by writing into the billing model shared through
 * BillingManager.INSTANCE and by calling its query listener directly. The outcome is read back
 * from toasts, alert dialogs, the purchase table, the title view model, receipt files and the
 * shadow DownloadManager.
 */
package com.telbeza.constellation.ui.purchasecatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.billing.BillingManager;
import com.telbeza.constellation.billing.BillingModel;
import com.telbeza.constellation.billing.PlayServicesAvailable;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBPurchase;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.viewmodels.TitleListViewModel;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class)
public class PurchaseFragmentTest {

    /**
     * Used both as the name shown on the bundle card and as a directory name in the receipt path
     * checked in the bundle test.
     */
    private static final String BUNDLE = "Study Pack: Vital Signs and Practice Questions";


    @Test
    public void theStoreListsTheBundleAndTheTitlesWithPriceOrFree() {
        HomeActivity home = AppHost.startHome();
        View store = openStore(home);

        View card = bundleCard(store);
        assertEquals(BUNDLE, text(card, R.id.tvBundleName));
        assertEquals("$5.99", text(card, R.id.btnBundleBuyRestore));
        assertEquals(View.GONE, store.findViewById(R.id.navigate_left).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.navigate_right).getVisibility());
        RecyclerView titles = store.findViewById(R.id.rvTitlesList);
        // The list holds three titles even though the test looks up only two of them by name.
        assertEquals(3, titles.getAdapter().getItemCount());
        assertEquals("$4.99", text(row(titles, "Vital Signs Handbook"), R.id.btn_buyorrestore));
        assertEquals("FREE", text(row(titles, "Basic First Aid Reference"), R.id.btn_buyorrestore));

        card.findViewById(R.id.bundleCard).performClick();
        // The click only commits a fragment transaction; idling the main looper runs it, so the
        // detail fragment can be found by its tag.
        ShadowLooper.idleMainLooper();
        View detail = home.getSupportFragmentManager().findFragmentByTag("TitleDetailFragment").getView();
        assertEquals(BUNDLE, text(detail, R.id.titleName));
    }

    @Test
    public void buyAndRestoreAnswerUnpaidAndNothingUnlocks() throws Exception {
        HomeActivity home = AppHost.startHome();
        View store = openStore(home);
        // Toast counts are taken relative to this baseline, because starting home may already have
        // shown toasts.
        int toasts = ShadowToast.shownToastCount();

        row(store.findViewById(R.id.rvTitlesList), "Vital Signs Handbook").findViewById(R.id.btn_buyorrestore).performClick();
        ShadowLooper.idleMainLooper();

        // The tapped row's product id is recorded in the billing model even though the connection
        // then fails.
        assertEquals("com.telbeza.constellation.vitals.ed2", BillingManager.INSTANCE.getBillingModel().getSingleSku());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Cannot connect with Google Play Services", ShadowToast.getTextOfLatestToast());
        Title vitals = titles(home).getTitle("VITALS");
        assertFalse(DataManager.isPurchasedUser(vitals));
        for (DBPurchase row : AppDatabase.getInstance(home).purchaseDao().getAll()) {
            // Passes for a row unless it is both status 1 and for VITALS, so no row may mark
            // VITALS with status 1.
            assertTrue(row.getPurchaseStatus() != 1 || row.getTitleId() != vitals.getTitleId());
        }

        // A row saying Play owns the title (only this test writes it) offers RESTORE; with no
        // store to hold the purchase, restoring answers unpaid too.
        DBPurchase owned = new DBPurchase();
        owned.setTitleId(vitals.getTitleId());
        owned.setPurchaseStatus(2);
        AppDatabase.getInstance(home).purchaseDao().insert(owned);
        // Leaving and reopening the store rebuilds the list, so the row picks up the inserted
        // status 2 and shows RESTORE.
        home.onBackPressed();
        View restore = row(openStore(home).findViewById(R.id.rvTitlesList), "Vital Signs Handbook").findViewById(R.id.btn_buyorrestore);
        assertEquals("RESTORE", ((TextView) restore).getText().toString());
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // Were Play to hold it (test code again), the receipt server still refuses it.
        BillingManager.INSTANCE.getBillingModel().getPurchases().add(purchase("com.telbeza.constellation.vitals.ed2"));
        // Clicks the same RESTORE view held from before; this time the model holds a matching
        // purchase, so the flow goes on to verification.
        restore.performClick();
        // Polls because the refusal arrives asynchronously as an alert dialog instead of a toast.
        AppHost.waitUntil(() -> "This purchase could not be verified.".equals(alertMessage()));
        assertFalse(DataManager.isPurchasedUser(vitals));
    }

    @Test
    public void aVerifiedBundlePurchaseUnlocksItsTitlesAndQueuesTheFullEdition() throws Exception {
        HomeActivity home = AppHost.startHome();
        View store = openStore(home);
        bundleCard(store).findViewById(R.id.btnBundleBuyRestore).performClick();
        ShadowLooper.idleMainLooper();

        // What Play and the receipt server would answer for a paid bundle; only this test says so.
        BillingModel model = BillingManager.INSTANCE.getBillingModel();
        model.getPurchases().add(purchase("com.telbeza.constellation.studypack.ed2"));
        // The listener is called twice, first with (true, false) and then with (false, true), each
        // with an empty string and the same model; the test relies on that order.
        BillingManager.INSTANCE.getBillingQueryListener().onVerificationCallback(true, false, "", model);
        BillingManager.INSTANCE.getBillingQueryListener().onVerificationCallback(false, true, "", model);
        // Idling runs the work those callbacks posted, so the success dialog and the database
        // writes are in place before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals(home.getString(R.string.msg_purchase_success), alertMessage());
        Title vitals = titles(home).getTitle("VITALS");
        assertTrue(DataManager.isPurchasedUser(vitals));
        // The bundle also unlocks QBANK, shown by its titlePurchased flag being 1.
        assertEquals(1, titles(home).getTitle("QBANK").getTitlePurchased());
        // No one is signed in here, so the receipt lands under filesDir/anonymous/Receipts/<bundle
        // name>/<product id>.txt.
        assertTrue(new File(home.getFilesDir(), "anonymous/Receipts/" + BUNDLE + "/com.telbeza.constellation.studypack.ed2.txt").exists());
        // Back home, the queue goes on (the free titles queued at first launch come first).
        home.onBackPressed();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
        // Scans every queued request on each poll, because earlier downloads come first and the
        // VITALS one may sit at any index.
        AppHost.waitUntil(() -> {
            for (int i = 0; i < downloads.getRequestCount(); i++) {
                if (shadowOf(downloads.getRequest(i)).getUri().toString().endsWith("/VITALS.ed2.zip")) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A purchase as Play reports it. */
    private static Purchase purchase(String productId) throws JSONException {
        // The product id is pasted into the JSON unescaped, so it must not contain a quote; the
        // signature passed is empty.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + productId + "\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
    }

    /**
     * Returns null while no alert has been shown, so AppHost.waitUntil can poll it safely;
     * String.valueOf turns the CharSequence message into a String.
     */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    private static View openStore(HomeActivity home) {
        // Taps the shop item through the shadow activity, then idles so the store fragment is
        // committed before its view is read from fragment_container.
        shadowOf(home).clickMenuItem(R.id.action_shop);
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static TitleListViewModel titles(HomeActivity home) {
        // ViewModelProviders.of(home) is scoped to the activity, so this returns the same
        // TitleListViewModel instance the screens use.
        return ViewModelProviders.of(home).get(TitleListViewModel.class);
    }

    private static View bundleCard(View store) {
        // Child 0 of the slider's ViewPager is taken as the bundle card.
        return ((ViewPager) store.findViewById(R.id.sliderView)).getChildAt(0);
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, String name) {
        // A RecyclerView has no child rows until it is measured and laid out, so it is given an
        // exact 1080 by 1920 frame here; only rows that fit in that frame can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txtTitleNameItem).equals(name)) {
                return list.getChildAt(i);
            }
        }
        // fail throws AssertionError, so the return below is never reached and only satisfies the
        // compiler.
        fail("no row " + name);
        return null;
    }
}

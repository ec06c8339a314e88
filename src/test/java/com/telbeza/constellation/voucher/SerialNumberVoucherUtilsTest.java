/*
 * Tests redeeming vouchers and serial numbers for a title: from the detail screen's buy button
 * through sign-in, through home's check method answered by a canned licence-server reply, and at
 * an offline start that clears expired stored purchases. The PlayServicesAvailable shadow lets the
 * buy button offer redemption. To answer validateproduct, the static constellationApi field of
 * DownloadUtils is replaced by reflection with a proxy; the original instance is kept in
 * licenceServer and put back after each test. Results are read from DataManager, the purchase
 * rows, the toasts and files under the app's files folder.
 */
package com.telbeza.constellation.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.VITALS;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.titleRow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.billing.PlayServicesAvailable;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.dao.PurchaseDao;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBPurchase;
import com.telbeza.constellation.data.remote.ConstellationAPI;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.util.DownloadUtils;
import com.telbeza.constellation.util.SkyscapeAccountUtils;
import com.telbeza.constellation.viewmodels.TitleListViewModel;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesAvailable.class)
public class SerialNumberVoucherUtilsTest {

    /**
     * Null until licenceServerAnswers first runs, so restoreTheLicenceServer does nothing in tests
     * that never replace the API.
     */
    private Field api;
    private Object licenceServer;


    @After
    public void restoreTheLicenceServer() throws Exception {
        if (api != null) {
            // The field is static, so it is set with a null receiver; putting the saved instance
            // back keeps the proxy from staying in place.
            api.set(null, licenceServer);
        }
    }

    @Test
    public void redeemingSignsInSendsTheCodeAndShowsTheRefusal() {
        HomeActivity home = AppHost.startHome();
        titleRow(home, VITALS).performClick();
        ShadowLooper.idleMainLooper();
        View detail = home.getSupportFragmentManager().findFragmentByTag("TitleDetailFragment").getView();

        detail.findViewById(R.id.btn_buyorrestore).performClick();
        click(DialogInterface.BUTTON_NEGATIVE); // redeem a voucher
        click(DialogInterface.BUTTON_POSITIVE); // sign in first
        // Choosing to sign in replaces the main container with the login screen, whose fields are
        // filled in below.
        View login = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) login.findViewById(R.id.txt_login_email)).setText("student@constellation.example");
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("study123");
        ((EditText) login.findViewById(R.id.txt_login_voucher_code)).setText("STUDY-2026");
        login.findViewById(R.id.btn_login_loginpage).performClick();
        // The refusal comes back asynchronously, so this polls until the toast carries it.
        AppHost.waitUntil(() -> "The voucher code STUDY-2026 is not valid.".equals(ShadowToast.getTextOfLatestToast()));

        // Signed in now, the code is asked for directly; an empty one asks for a serial number.
        detail.findViewById(R.id.btn_buyorrestore).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE); // submit with no code
        AppHost.waitUntil(() -> "No serial number is registered to this account for VITALS.".equals(ShadowToast.getTextOfLatestToast()));
        // The same view model instance the activity uses, since it is scoped to the activity.
        Title vitals = titles(home).getTitle("VITALS");
        assertFalse(DataManager.isPurchasedUser(vitals));
        assertFalse(DataManager.isSNOrVoucherRedeemedForTitle(vitals));
    }

    @Test
    public void aRedeemedVoucherUnlocksTheFullEditionAndItsExpiryRemovesIt() throws Exception {
        HomeActivity home = AppHost.startHome();
        Title vitals = titles(home).getTitle("VITALS");
        File full = new File(home.getFilesDir(), "anonymous/VITALS.ed2");

        // An expiry date far ahead leaves the voucher active.
        licenceServerAnswers(voucherReply("2099-12-31T00:00:00"));
        // Passes the code and true here; the later re-check passes a null code and false.
        home.checkAvailableSNVouchersForTitle(vitals, "STUDY-2026", true);
        AppHost.waitUntil(() -> DataManager.isVoucherRedeemedForTitle(vitals));
        assertEquals("Voucher STUDY-2026 redeemed", ShadowToast.getTextOfLatestToast());
        assertTrue(DataManager.isPurchasedUser(vitals));
        assertTrue(new File(home.getFilesDir(), "VITALS_purchase_information.json").exists());
        // The full edition is fetched after redemption, so this waits for its folder to appear.
        AppHost.waitUntil(full::exists);

        licenceServerAnswers(voucherReply("2020-01-01T00:00:00"));
        // Checking again with an expiry in the past removes the full edition, the purchase
        // information file and the redeemed state, and shows the expiry message.
        home.checkAvailableSNVouchersForTitle(vitals, null, false);
        AppHost.waitUntil(() -> !full.exists());
        assertEquals(home.getString(R.string.msg_voucher_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(DataManager.isPurchasedUser(vitals));
        assertFalse(DataManager.isVoucherRedeemedForTitle(vitals));
        assertFalse(new File(home.getFilesDir(), "VITALS_purchase_information.json").exists());
    }

    @Test
    public void anOfflineStartLocksTheTitlesWhoseStoredVoucherOrSerialNumberHasExpired() {
        HomeActivity home = AppHost.startHome();
        // An account is linked first, before the stored purchase rows are added.
        SkyscapeAccountUtils.accountLinkAction("student@constellation.example", "study123", "100101", "", "", "Sam", "Student");
        PurchaseDao purchases = AppDatabase.getInstance(home).purchaseDao();
        Title vitals = titles(home).getTitle("VITALS");
        Title qbank = titles(home).getTitle("QBANK");
        Title firstAid = titles(home).getTitle("FIRSTAID");
        // Three stored rows: an expired VITALS voucher, a FIRSTAID voucher valid far ahead, and a
        // QBANK serial number (type 1) that has expired.
        purchases.insert(voucher(vitals, "2020-01-01T00:00:00"));
        purchases.insert(voucher(firstAid, "2099-12-31T00:00:00"));
        DBPurchase serialNumber = row(qbank, 1);
        serialNumber.setSnExpireDate("2020-01-01T00:00:00");
        purchases.insert(serialNumber);
        // Before the restart the expired voucher still counts, which shows the expiry is applied
        // at start.
        assertTrue(DataManager.isPurchasedUser(vitals));
        // Without an active network, the next start takes the offline path.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // A second start runs the offline check over the stored rows; only the unexpired FIRSTAID
        // voucher survives it.
        AppHost.startHome();

        assertFalse(DataManager.isVoucherRedeemedForTitle(vitals));
        assertFalse(DataManager.isPurchasedUser(vitals));
        assertFalse(DataManager.isSNFoundForTitle(qbank));
        assertTrue(DataManager.isVoucherRedeemedForTitle(firstAid));
    }

    /**
     * A voucher row is type 2 with status ACTIVE and the given full-content expiry.
     */
    private static DBPurchase voucher(Title title, String fullContentExpirationDate) {
        DBPurchase voucher = row(title, 2);
        voucher.setVoucherStatus("ACTIVE");
        voucher.setFullContentExpirationDate(fullContentExpirationDate);
        return voucher;
    }

    /** Hands the app's handling of validateproduct this reply, as the licence server would send it. */
    private void licenceServerAnswers(String reply) throws Exception {
        // The field is read by reflection once, and its original value is saved for the restore
        // after the test.
        if (api == null) {
            api = DownloadUtils.class.getDeclaredField("constellationApi");
            api.setAccessible(true);
            licenceServer = api.get(null);
        }
        // Only postData calls whose first argument ends with /validateproduct get the reply, as a
        // JSON body wrapped in a Single; every other call is forwarded to the saved instance by
        // reflection.
        api.set(null, Proxy.newProxyInstance(ConstellationAPI.class.getClassLoader(), new Class<?>[]{ConstellationAPI.class},
                (proxy, method, args) -> method.getName().equals("postData") && args[0].toString().endsWith("/validateproduct")
                        ? Single.just(ResponseBody.create(MediaType.parse("application/json"), reply))
                        : method.invoke(licenceServer, args)));
    }

    private static String voucherReply(String fullContentExpirationDate) {
        // The reply reports ErrorCode 0 and an ACTIVE FULL voucher for VITALS; only the
        // full-content expiry date changes between calls.
        return "{\"ErrorCode\":0,\"Message\":\"\",\"RequestType\":\"2\",\"Data\":{\"VoucherId\":7,\"VoucherCode\":\"STUDY-2026\","
                + "\"ProductKey\":\"VITALS\",\"CampaignStartDate\":\"2026-01-01T00:00:00\",\"CampaignEndDate\":\"2099-12-31T00:00:00\","
                + "\"VoucherType\":\"FULL\",\"AppProductKey\":\"VITALS\",\"AppProductId\":\"com.telbeza.constellation.vitals.ed2\","
                + "\"VoucherZipFilePath\":\"\",\"VoucherStatus\":\"ACTIVE\",\"FullContentStartDate\":\"2026-01-01T00:00:00\","
                + "\"FullContentExpirationDate\":\"" + fullContentExpirationDate + "\",\"VoucherManifestFilePath\":\"\",\"Issuer\":\"Telbeza\"}}";
    }

    /**
     * Builds a purchase row for the title with purchase status 1 and the given type.
     */
    private static DBPurchase row(Title title, int type) {
        DBPurchase row = new DBPurchase();
        row.setTitleId(title.getTitleId());
        row.setPurchaseType(type);
        row.setPurchaseStatus(1);
        return row;
    }

    private static TitleListViewModel titles(HomeActivity home) {
        return ViewModelProviders.of(home).get(TitleListViewModel.class);
    }

    /**
     * Idles so the latest dialog is showing, taps the given button and idles again so its handler
     * runs. The dialog may be either the AppCompat AlertDialog or the platform one, so each type
     * is cast as needed.
     */
    private static void click(int which) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
    }
}

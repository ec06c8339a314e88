/*
 * Hosts the app's fragments and runs title downloads and entitlement checks. Titles to fetch wait
 * in a download list read through PrefUtils. downloadManifestFiles takes the head of that list,
 * fetches the manifest and edition, and hands a zip URL to the system DownloadManager; on any path
 * that starts no download, it drops the head and calls itself. The in-flight download is tracked
 * by the static isDownloadingTitle flag, the static downloadRefId map and a DownloadEntity in
 * preferences. onDownloadComplete validates the zip, then extracts it or stops the download and
 * moves on. Billing, voucher and serial-number results write DBPurchase rows and set each title's
 * purchased flag.
 */
package com.telbeza.constellation;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telbeza.constellation.SharedPreferenceManager.SharedPreferanceManager;
import com.telbeza.constellation.backupmanager.ConstellationBackupManager;
import com.telbeza.constellation.billing.BillingHelper;
import com.telbeza.constellation.billing.BillingManager;
import com.telbeza.constellation.billing.BillingModel;
import com.telbeza.constellation.billing.ReceiptHelper;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBPurchase;
import com.telbeza.constellation.data.models.DownloadEntity;
import com.telbeza.constellation.data.models.snvouchermodels.SNSuccessResponse;
import com.telbeza.constellation.data.models.snvouchermodels.SNVoucherErrorResponse;
import com.telbeza.constellation.data.models.snvouchermodels.SNVoucherResponse;
import com.telbeza.constellation.data.models.snvouchermodels.VoucherSuccessResponse;
import com.telbeza.constellation.notification.PerformInBackground;
import com.telbeza.constellation.repository.ConnectionCallback;
import com.telbeza.constellation.repository.SkyscapeTitleAPI;
import com.telbeza.constellation.repository.SkyscapeTitleManager;
import com.telbeza.constellation.repository.models.Bundles;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.SSLCATrustManager;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.FragmentHost;
import com.telbeza.constellation.ui.home.HomeScreenFragment;
import com.telbeza.constellation.ui.titledetail.TitleDetailFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.DownloadUtils;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.SkyscapeAccountUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.viewmodels.BundleListViewModel;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;
import com.telbeza.constellation.voucher.SerialNumberVoucherResponseCode;
import com.telbeza.constellation.voucher.SerialNumberVoucherUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements FragmentHost {

    /**
     * Static, so it outlives this activity instance. It is set true just before a zip is enqueued
     * and when checkOldDownload finds status 4. It is cleared on completion, on a failed storage
     * check, and for statuses 1, 2 and 3 in checkOldDownload. Several callers start the queue only
     * while it is false, and onBackPressed reads it to keep the home screen open.
     */
    public static boolean isDownloadingTitle = false;
    /**
     * Maps DownloadManager ids to product keys. downloadZipFiles does nothing for a key already
     * present as a value. The completion receiver removes the entry for the current download on
     * both its valid and invalid paths. Being static, entries survive activity recreation within
     * the same process.
     */
    public static HashMap<Long, String> downloadRefId = new HashMap<>();
    /**
     * Replaced on each setupExtractZipObserver call and subscribed by whichever tagged fragments
     * are visible at that moment.
     */
    public Single<Title> extractZipObservable;
    /**
     * Replaced on each setupProgressBarObserver call and built from downloadManager, so it needs
     * onCreate to have fetched the service first.
     */
    public Observable<Integer> progressObservable;
    /**
     * Fetched once in onCreate. It is used to enqueue, query and remove downloads and to build the
     * progress stream.
     */
    DownloadManager downloadManager;
    public TitleViewModel activeTitle;
    /**
     * Activity-scoped view models. Billing, voucher, serial-number and download code replace
     * entries through setTitle or setTitleList, which fragments reading the same view models then
     * see.
     */
    public TitleListViewModel titleList;
    public BundleListViewModel bundleList;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Set in onCreate and nulled when its connection drops. getTitleManager and onDestroy test it
     * for null before use.
     */
    private SkyscapeTitleManager mSkyscapeTitleManager;

    /**
     * Every Rx subscription in this class is added here, so onDestroy can dispose of them together
     * with clear().
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Not final, so the switch in onRequestPermissionsResult repeats its value as the literal 3.
     */
    private int GRANT_PERMISSION_REQUEST_CODE = 3;

    /**
     * Built during field initialization with this activity as its argument, before onCreate has
     * run.
     */
    public ConstellationBackupManager backupManager = new ConstellationBackupManager(this);

    /**
     * Receivers, Firebase and the view models are set up before any step that loads titles or can
     * start a download. Billing, the network sync and adding the home fragment happen only on a
     * fresh start. After recreation the fragment manager restores the fragments from saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);

        /**
         * facebook app events
         */
        AppEventsLogger.activateApp(getApplication());

        // On Android 13 and up the answer comes back through requestPermissionLauncher; on older
        // versions it comes through onRequestPermissionsResult with READ_CONTACT_CODE.
        askNotificationPermission();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The flag-taking overload exists only from Android 8, so older versions use the
        // two-argument call. Either way the receiver must be unregistered, which onDestroy does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8+
            ApiCompatHelper.registerReceiver(
                    this,
                    onDownloadComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(onDownloadComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // Done before the analytics event at the end of this method and before the messaging call
        // in onResume.
        FirebaseApp.initializeApp(getApplicationContext());

        // Scoped to this activity, so fragments that ask the activity for the same classes get
        // these same instances.
        activeTitle = ViewModelProviders.of(this).get(TitleViewModel.class);
        titleList = ViewModelProviders.of(this).get(TitleListViewModel.class);
        bundleList = ViewModelProviders.of(this).get(BundleListViewModel.class);

        SSLCATrustManager.getInstance(HomeActivity.this).initSSLCATrustManager();
        SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo(this);

        // Posted: the message goes to the top fragment, which is added further down
        new Handler(Looper.getMainLooper()).post(() -> handleBuzzLocalNotification(getIntent()));

        // The connection callback only clears the field on disconnect. getTitleManager returns
        // null until the manager reports itself connected.
        mSkyscapeTitleManager = new SkyscapeTitleManager(this);
        mSkyscapeTitleManager.connect(new ConnectionCallback() {
            @Override
            public void onConnected() {
            }
            @Override
            public void onDisconnected() {
                mSkyscapeTitleManager = null;
            }
        });

        // Null only on a fresh start; after recreation neither billing nor the sync runs again
        // here.
        if (savedInstanceState == null) {

            // Titles and bundles are loaded before billing starts, because productDetailsResponse
            // walks these two lists to attach prices and purchases. On the very first launch both
            // stay unset and billing is not started.
            if (!PrefUtils.isFirstLaunch()) {
                titleList.setTitleList(TitleUtils.getTitles());
                bundleList.setBundleList(TitleUtils.getBundles(titleList.getTitleList()));
                setUpBillingClient();
            }

            // While online this subscribes homeScreenFragment.dbSyncObserver(), which already
            // exists from field initialization and is attached to the screen just after.
            downloadFilesAndSyncDB();

            initHomeFragment();
        }

        // Also called from every onResume, so a fresh start runs it twice in quick succession.
        checkForNewInAppNotification();

        // The returned accounts are only logged by name and type; nothing else in this method uses
        // the array.
        Account[] accounts = AccountManager.get(HomeActivity.this).getAccountsByType("com.google");

        for (Account ac : accounts) {
            //Here you will get all local configured google/gmail accounts
            Log.i("registered_id", ac.name + " <<<< " + ac.type);
        }

        // The first launch starts the user type as free_user. Purchases, vouchers and serial
        // numbers later overwrite it with their own values.
        if (!PrefUtils.alreadyLaunched()) {
            PrefUtils.setApplicationLaunchedFirstTime();
            PrefUtils.setUserType("free_user");
        }

        // Logged on every creation, including recreation after a configuration change, with
        // whatever user type is stored at that moment.
        Bundle bundle = new Bundle();
        bundle.putString("userType", PrefUtils.getUserType());
        getFirebaseAnalytics().logEvent("User_Type", bundle);
    }

    /**
     * Does nothing unless the intent has extras carrying a non-null buzz message. The message
     * reaches the top fragment only when it extends BaseFragment; any other top fragment, or none,
     * drops it.
     */
    private void handleBuzzLocalNotification(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString(Constants.EXTRA_BUZZ_MESSAGE) != null) {
            String title = intent.getExtras().getString(Constants.EXTRA_BUZZ_MESSAGE);
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (topFragment instanceof BaseFragment) {
                ((BaseFragment) topFragment).handleBuzzNotification(title);
            }
        }
    }

    /**
     * Runs when the activity is already alive and gets a new intent, so the fragments already
     * exist and the message is handled at once without posting. getIntent() still returns the
     * intent from creation.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        handleBuzzLocalNotification(intent);
    }

    /**
     * Online, the network data sync runs on io and reports to the home fragment's observer on the
     * main thread. Offline, entitlements are checked from the local purchase table alone, with the
     * linking flag false.
     */
    private void downloadFilesAndSyncDB() {
        if (NetworkInfoUtility.isConnectedToInternet()) {
            compositeDisposable.add(DownloadUtils.getNetworkDataAndSync()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(homeScreenFragment.dbSyncObserver()));
        } else {
            // Offline, the stored vouchers and serial numbers are checked against their dates.
            checkAvailableSNVouchers(false);
        }
    }

    /**
     * Starts the shared BillingManager with the customer id and the secure device id. A successful
     * query goes to productDetailsResponse, a failed query or failed verification shows its
     * message in a dialog, and a failed setup shows a toast.
     */
    public void setUpBillingClient() {
        BillingModel billingModel = new BillingModel();
        billingModel.setCustomerId(PrefUtils.getSkyscapeCustomerId());
        billingModel.setDeviceCode(AppUtils.getSecureAndroidId(HomeActivity.this));
        BillingManager.INSTANCE.startConnection(billingModel, new BillingManager.BillingQueryListener() {
            @Override
            public void onQueryCallback(boolean b, @NonNull BillingModel billingModel, @NonNull String message, String purchaseType, int responseCode) {
                // The model here carries product details and owned purchases, and purchaseType
                // tells productDetailsResponse which row kind to record.
                if (b) {
                    productDetailsResponse(billingModel, purchaseType);
                } else {
                    DialogUtils.showAlertDialog(HomeActivity.this, "", message);
                }
            }

            @Override
            public void onVerificationCallback(boolean fromAccountLinking, boolean isSuccess, String message, @NonNull BillingModel billingModel) {

                // During account linking only a wait message is shown. The other path calls
                // showDialogProgress with false before looking at the result.
                if (fromAccountLinking) {
                    DialogUtils.showDialogProgress(HomeActivity.this, getResources().getString(R.string.msg_receipt_verify_wait), true);
                } else {
                    DialogUtils.showDialogProgress(HomeActivity.this, "", false);

                    if (isSuccess) {

                        // A verified purchase sets subscribed_user whatever the earlier type was,
                        // including voucher or serial-number holders.
                        PrefUtils.setUserType("subscribed_user");

                        Bundle bundle = new Bundle();
                        // Reads the first purchase in the model, so getPurchases() must hold at
                        // least one entry whenever verification succeeds.
                        bundle.putString("productIdentifier", billingModel.getSingleSku());
                        bundle.putString("productTransactionDate", billingModel.getPurchases().get(0).getPurchaseTime()+"");
                        bundle.putString("productTransactionId", billingModel.getPurchases().get(0).getOrderId()+"");

                        getFirebaseAnalytics().logEvent("Purchased_Successfully", bundle);

                        // The restore message is chosen when DataManager already reports the open
                        // title as bought in-app; otherwise the purchase message is shown.
                        if (DataManager.isInAppPurchasedForTitle(activeTitle.getTitle())) {
                            DialogUtils.showAlertDialog(HomeActivity.this, "", getResources().getString(R.string.msg_restore_success));
                        } else {
                            DialogUtils.showAlertDialog(HomeActivity.this, "", getResources().getString(R.string.msg_purchase_success));
                        }

                        // Marks the bought titles, saves the receipt and queues downloads before
                        // the detail screen refreshes below.
                        performPostPurchaseRestoreActions(billingModel);

                        // Null unless a fragment was added under the tag TitleDetailFragment, in
                        // which case there is nothing to refresh.
                        TitleDetailFragment titleDetailFragment = (TitleDetailFragment) getSupportFragmentManager().findFragmentByTag("TitleDetailFragment");
                        if (titleDetailFragment != null) {
                            titleDetailFragment.updateDownloadProgressViews();
                        }
                    } else {
                        DialogUtils.showAlertDialog(HomeActivity.this, "", message);
                    }
                }
            }

            @Override
            public void onSetupCallback(boolean success, @NonNull String primaryInfo, int clientStatusCode) {
                if (!success) {
                    Toast.makeText(HomeActivity.this, "Cannot connect with Google Play Services", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Works on copies of both lists and writes each back with one setter call at the end. For
     * every title with an in-app product id, and for every bundle, it looks up the matching
     * product details and purchase and records a purchase row through addPurchaseEntryToDB. Paid
     * items with product details then take the store's formatted price, and a found purchase
     * raises the purchased flag to 2 unless it is already 1.
     */
    public void productDetailsResponse(@NonNull BillingModel billingModel, @NonNull String type) {

        ArrayList<Title> updatedTitleList = new ArrayList<>(titleList.getTitleList());
        for (int i = 0; i < updatedTitleList.size(); i++) {
            Title t = updatedTitleList.get(i);
            if (t.getCurrentEditionInAppProductID() != null) {
                ProductDetails productDetails = BillingHelper.Companion.getTitleSpecificProductDetails(t.getCurrentEditionInAppProductID(), billingModel.getProductDetails());
                Purchase purchase = BillingHelper.Companion.getPurchase(t.getCurrentEditionInAppProductID(), billingModel.getPurchases());

                // Any type other than inapp is recorded as subs.
                if (type.equals("inapp")) {
                    addPurchaseEntryToDB(t, purchase, productDetails, "inapp");
                } else {
                    addPurchaseEntryToDB(t, purchase, productDetails, "subs");
                }

                // Content type 0 titles keep their own price and flag. Example: a paid title with
                // product details, a found purchase and flag 0 ends at 2. The same title with flag
                // 1 keeps 1, and without a purchase it only gets the price.
                if (t.getContentType() != 0 && productDetails != null) {
                    t.setPlayStorePrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    if (purchase != null && t.getTitlePurchased() != 1) {
                        t.setTitlePurchased(2);
                    }
                    updatedTitleList.set(i, t);
                }

            }
        }
        titleList.setTitleList(updatedTitleList);

        ArrayList<Bundles> updatedBundleList = new ArrayList<>(bundleList.getBundleList());
        for (int i = 0; i < updatedBundleList.size(); i++) {
            Bundles b = updatedBundleList.get(i);
            ProductDetails productDetails = BillingHelper.Companion.getTitleSpecificProductDetails(b.getProductID(), billingModel.getProductDetails());
            Purchase purchase = BillingHelper.Companion.getPurchase(b.getProductID(), billingModel.getPurchases());
            List<Title> listTitles = b.getTitlesList();
            // Each title inside the bundle is passed with the bundle's product details and
            // purchase, so its purchase row comes from the bundle's product and not from the
            // title's own.
            for (Title t : listTitles) {
                if (type.equals("inapp")) {
                    addPurchaseEntryToDB(t, purchase, productDetails, "inapp");
                } else {
                    addPurchaseEntryToDB(t, purchase, productDetails, "subs");
                }
            }
            // Skips bundles priced Free and bundles whose product id is null, empty or only
            // whitespace. Those keep their stored price and purchased flag.
            if (!b.getPrice_Android().equalsIgnoreCase("Free") && b.getProductID() != null && !b.getProductID().trim().equals("") && productDetails != null) {
                b.setPrice_Android(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                if (purchase != null && b.isPurchased() != 1) {
                    b.setPurchased(2);
                }
                updatedBundleList.set(i, b);
            }
        }
        bundleList.setBundleList(updatedBundleList);
    }

    /**
     * Finds this title's row of the matching kind, type 0 for inapp or 3 for subs, and updates it,
     * or inserts a new row. A new row's status is 2 when a purchase exists, else 1 for content
     * type 0, else 0. An existing row changes status only to 1, and only for content type 0.
     */
    private void addPurchaseEntryToDB(@NonNull Title t, Purchase purchase, ProductDetails productDetails, String type) {
        List<DBPurchase> purchases = AppDatabase.getInstance(this).purchaseDao().getAll();
        DBPurchase purchaseEntity = null;

        for (DBPurchase temp : purchases) {
            if (temp.getTitleId() == t.getTitleId()) {
                // Only the first matching row is taken. Rows of the other kinds for the same
                // title, such as voucher or serial-number rows, are left alone.
                if ((type.equals("inapp") && temp.getPurchaseType() == 0) || (type.equals("subs") && temp.getPurchaseType() == 3)) {
                    purchaseEntity = temp;
                    break;
                }
            }
        }

        if (purchaseEntity == null) {
            DBPurchase purchaseEntry = new DBPurchase();
            if (purchase != null) {
                purchaseEntry.setPurchaseStatus(2);
            } else if (t.getContentType() == 0) {
                purchaseEntry.setPurchaseStatus(1);
            } else {
                purchaseEntry.setPurchaseStatus(0);
            }
            purchaseEntry.setTitleId(t.getTitleId());

            // In-app rows have no billing period, marked by -1 and null start and end dates.
            if (type.equals("inapp")) {
                purchaseEntry.setPurchaseType(0);
                purchaseEntry.setPurchaseBillingPeriod(-1);
                purchaseEntry.setBillingPeriodStartDate(null);
                purchaseEntry.setBillingPeriodEndDate(null);
            } else if (type.equals("subs")) {
                // A subs row without product details gets no purchase type or period set here.
                if (productDetails != null) {
                    purchaseEntry.setPurchaseType(3);
                    // The first pricing phase's ISO 8601 period picks the code: P1W gives 0, P1M
                    // 1, P3M 2, P6M 3 and P1Y 4. Any other period sets nothing. The window starts
                    // now. For P1M started on 31 January, Calendar clamps the end to the last day
                    // of February.
                    if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P1W")) {
                        purchaseEntry.setPurchaseBillingPeriod(0);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntry.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.DATE, 7);
                        purchaseEntry.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P1M")) {
                        purchaseEntry.setPurchaseBillingPeriod(1);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntry.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.MONTH, 1);
                        purchaseEntry.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P3M")) {
                        purchaseEntry.setPurchaseBillingPeriod(2);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntry.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.MONTH, 3);
                        purchaseEntry.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P6M")) {
                        purchaseEntry.setPurchaseBillingPeriod(3);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntry.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.MONTH, 6);
                        purchaseEntry.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P1Y")) {
                        purchaseEntry.setPurchaseBillingPeriod(4);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntry.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.YEAR, 1);
                        purchaseEntry.setBillingPeriodEndDate(calendar.getTime());
                    }
                }
            }

            // The edition is the text after the product id's last dot. For example, x.y.z gives z.
            // An id without a dot is used whole, because lastIndexOf returns -1 and substring
            // starts at 0.
            if (productDetails != null) {
                purchaseEntry.setPurchaseProductId(productDetails.getProductId());
                purchaseEntry.setPurchaseEdition(productDetails.getProductId().substring(productDetails.getProductId().lastIndexOf(".") + 1));
            } else {
                // Without product details the row falls back to the title's current in-app product
                // id and edition.
                purchaseEntry.setPurchaseProductId(t.getCurrentEditionInAppProductID());
                purchaseEntry.setPurchaseEdition(t.getCurrentEdition());
            }
            AppDatabase.getInstance(HomeActivity.this).purchaseDao().insert(purchaseEntry);
        } else {
            // An existing inapp row keeps its period and dates as stored; only its type is
            // rewritten.
            if (t.getContentType() == 0) {
                purchaseEntity.setPurchaseStatus(1);
            }
            if (type.equals("inapp")) {
                purchaseEntity.setPurchaseType(0);
            } else if (type.equals("subs")) {
                if (productDetails != null) {
                    purchaseEntity.setPurchaseType(3);
                    // Same period table as for new rows. The start and end dates are recomputed
                    // from the current time each time this runs for an existing subs row.
                    if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P1W")) {
                        purchaseEntity.setPurchaseBillingPeriod(0);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntity.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.DATE, 7);
                        purchaseEntity.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P1M")) {
                        purchaseEntity.setPurchaseBillingPeriod(1);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntity.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.MONTH, 1);
                        purchaseEntity.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P3M")) {
                        purchaseEntity.setPurchaseBillingPeriod(2);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntity.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.MONTH, 3);
                        purchaseEntity.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P6M")) {
                        purchaseEntity.setPurchaseBillingPeriod(3);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntity.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.MONTH, 6);
                        purchaseEntity.setBillingPeriodEndDate(calendar.getTime());
                    } else if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equalsIgnoreCase("P1Y")) {
                        purchaseEntity.setPurchaseBillingPeriod(4);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        purchaseEntity.setBillingPeriodStartDate(calendar.getTime());
                        calendar.add(Calendar.YEAR, 1);
                        purchaseEntity.setBillingPeriodEndDate(calendar.getTime());
                    }
                }
            }
            AppDatabase.getInstance(this).purchaseDao().update(purchaseEntity);
        }
    }

    /**
     * Product keys come from the ProductKey field of the verified JSON, split on commas. One key
     * means a single title; several mean a bundle, whose receipt is saved under the bundle's
     * title. Each key's title not already in download status 1 is marked bought, its inapp or subs
     * row is set to status 1, and it is queued.
     */
    private void performPostPurchaseRestoreActions(BillingModel billingModel) {

        ArrayList<String> purchasedTitles;
        String customerId = PrefUtils.getSkyscapeCustomerId();

        Purchase purchase = BillingHelper.Companion.getPurchase(billingModel.getSingleSku(), billingModel.getPurchases());
        // Example: ProductKey A,B splits into two keys, so the receipt goes under the bundle
        // looked up by the purchased SKU and both A and B are processed below.
        ArrayList<String> productKeys = new ArrayList<>(Arrays.asList(((String) billingModel.getJsonData().get("ProductKey")).split(",")));

        String originalJson = "";
        // Without a matching purchase the receipt is saved with an empty JSON string.
        if (purchase != null) {
            originalJson = purchase.getOriginalJson();
        }
        if (productKeys.size() == 1) {
            ReceiptHelper.Companion.saveReceipt(customerId, originalJson, billingModel.getSingleSku(), productKeys.get(0));
        } else {
            ReceiptHelper.Companion.saveReceipt(customerId, originalJson, billingModel.getSingleSku(), bundleList.getBundle(billingModel.getSingleSku()).getTitle());
        }
        purchasedTitles = productKeys;

        for (String productKey : purchasedTitles) {
            final Title selectedTitle = titleList.getTitle(productKey);

            // Titles already in download status 1 are neither marked nor queued again.
            if (selectedTitle.getDownloadStatus() != 1) {
                selectedTitle.setTitlePurchased(1);

                DBPurchase purchaseEntry = null;
                List<DBPurchase> purchases = AppDatabase.getInstance(HomeActivity.this).purchaseDao().getAll();
                for (DBPurchase tempPurchase : purchases) {
                    if (tempPurchase.getTitleId() == selectedTitle.getTitleId()) {
                        // Unlike addPurchaseEntryToDB, this accepts either an inapp (0) or a subs
                        // (3) row, whichever comes first.
                        if (tempPurchase.getPurchaseType() == 0 || tempPurchase.getPurchaseType() == 3) {
                            purchaseEntry = tempPurchase;
                            break;
                        }
                    }
                }
                if (purchaseEntry != null) {
                    purchaseEntry.setPurchaseStatus(1);
                    AppDatabase.getInstance(HomeActivity.this).purchaseDao().update(purchaseEntry);
                }

                titleList.setTitle(selectedTitle);
                DownloadUtils.enqueueDownloadToList(productKey);

            }

        }
        // Starts the queue only when idle. A running download leaves the newly queued keys in the
        // list.
        if (!isDownloadingTitle) {
            downloadManifestFiles(false);
        }
    }

    /**
     * Disconnects the title manager only if still connected, unregisters the receiver registered
     * in onCreate, and disposes of every Rx subscription so no callback reaches this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSkyscapeTitleManager != null && mSkyscapeTitleManager.isConnected()) {
            mSkyscapeTitleManager.disconnect();
        }
        unregisterReceiver(onDownloadComplete);
        compositeDisposable.clear();
    }

    /**
     * Returns null while the manager is missing or disconnected, so callers through FragmentHost
     * must handle null.
     */
    @Override
    public SkyscapeTitleAPI getTitleManager() {
        return mSkyscapeTitleManager != null && mSkyscapeTitleManager.isConnected() ? mSkyscapeTitleManager.getTitleManager() : null;
    }

    /**
     * Adds rather than replaces, under the tag HomeScreenFragment that setupProgressBarObserver,
     * setupExtractZipObserver and the receiver look up.
     */
    private void initHomeFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, homeScreenFragment, "HomeScreenFragment")
                .commit();
    }

    /**
     * Request code used when the contacts dialog asks again for storage, contacts and accounts
     * together.
     */
    final int PERMISSION_WRITE_EXTERNAL = 1;

    /**
     * On any connection other than Wi-Fi the user must press Ok before checkOldDownload runs, and
     * Cancel only dismisses. On Wi-Fi the check runs at once.
     */
    public void checkPermissionsAndDownload() {
        if (!ConnectionDetector.isConnectedToWifi()) {
            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkOldDownload();
                }
            };
            DialogUtils.getTwoButtonDialog(this, "Network Usage", "This device is currently connected to a metered network which may charge you for any data transferred\n" +
                            "\n" + "Do you wish to Proceed?",
                    "Cancel", cancelButtonListener, "Ok", okButtonListener).show();
        } else {
            checkOldDownload();
        }
    }

    /**
     * Picks up after a restart from the DownloadEntity kept in preferences. If that download is
     * not running, the zip on disk decides status 1 or 2. Statuses 1 and 3 then start extraction,
     * 2 only clears the flag, and 4 reattaches progress and returns early. Every other case goes
     * on to the next queued title.
     */
    private void checkOldDownload() {
        // check if old title is not stopped or downloaded

        DownloadEntity downloadEntity = PrefUtils.getCurrentDownloadEntity();
        if (downloadEntity != null) {

            long downloadStatus = DownloadUtils.checkDownloadStatus(downloadEntity.getDownloadId(), downloadManager);
            // validateDownloadedZip writes its result into the stored entity itself. The local
            // copy is updated here too, so the switch below sees the same status.
            if (downloadStatus != DownloadManager.STATUS_RUNNING) {
                if (validateDownloadedZip()) {
                    downloadEntity.setDownloadStatus(1);
                } else {
                    downloadEntity.setDownloadStatus(2);
                }
            }

            // Example: a finished download with a full-size zip gets 1 and is extracted. A running
            // one keeps its stored status, which is 4 when downloadZipFiles enqueued it, so only
            // progress is reattached.
            switch (downloadEntity.getDownloadStatus()) {
                case 1:
                    setupExtractZipObserver(downloadEntity.getTitle());
                    isDownloadingTitle = false;
                    break;
                case 2:
                    isDownloadingTitle = false;
                    break;
                case 3:
                    setupExtractZipObserver(downloadEntity.getTitle());
                    isDownloadingTitle = false;
                    break;
                case 4:
                    isDownloadingTitle = true;
                    setupProgressBarObserver();
                    return;
            }
            downloadManifestFiles(false);

        } else {
            downloadManifestFiles(false);
        }
    }

    /**
     * Created with the activity. initHomeFragment adds homeScreenFragment, and the observer setup
     * methods overwrite both fields with whatever the fragment manager holds under their tags,
     * which may be null.
     */
    TitleDetailFragment titleDetailFragment = new TitleDetailFragment();
    HomeScreenFragment homeScreenFragment = new HomeScreenFragment();


    /**
     * Handles only the head of the download list. Either downloadZipFiles takes the key and
     * dequeues it, or it is dequeued here and this method calls itself for the next key. Nothing
     * happens if the list is null or empty or the title list is still empty. forceDownload affects
     * only this first key, because every recursive call passes false.
     */
    public void downloadManifestFiles(boolean forceDownload) {

        ArrayList<String> titleToDownload = PrefUtils.getDownloadList();

        if (titleToDownload != null) {
            if (!titleToDownload.isEmpty() && !titleList.getTitleList().isEmpty()) {

                String firstTitleKey = titleToDownload.get(0);
                final Title title = titleList.getTitle(firstTitleKey);
                // The three nested steps each subscribe on io and observe on the main thread, so
                // every callback below runs on the main thread.
                compositeDisposable.add(DownloadUtils.downloadTitleManifestObservable(title)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<Boolean>() {
                            @Override
                            public void onSuccess(Boolean mSuccess) {
                                if (mSuccess) {
                                    // Buzz titles skip the manifest merge. Others copy the
                                    // edition, media URL and minimum Android version from the
                                    // merged title back into this object, which the next steps
                                    // read.
                                    if (!title.isBuzz()) {
                                        Title mTitle = TitleUtils.updateTitleWithManifestData(title);
                                        titleList.setTitle(mTitle);
                                        title.setCurrentEdition(mTitle.getCurrentEdition());
                                        title.setMediaURL(mTitle.getMediaURL());
                                        title.setMinimumVersionAndroid(mTitle.getMinimumVersionAndroid());
                                    }
                                    compositeDisposable.add(TitleUtils.checkEditionUpdate(title)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeWith(new DisposableSingleObserver<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                    // A newer edition, or forceDownload, leads to
                                                    // fetching the edition. Otherwise the key is dropped
                                                    // unchanged and the next one is tried.
                                                    if (aBoolean || forceDownload) {

                                                        compositeDisposable.add(DownloadUtils.downloadEditionObservable(title)
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                                                                    @Override
                                                                    public void onSuccess(Boolean s) {
                                                                        // Buyers get their purchased edition, and everyone
                                                                        // else gets the current edition plus .sample.
                                                                        // Example: key K, edition 3, not bought, gives
                                                                        // K.3.sample.zip inside the title's UUID folder,
                                                                        // under the test folder for QA titles.
                                                                        String edition = title.getCurrentEdition();

                                                                        boolean isfullEdition = DataManager.isPurchasedUser(title);
                                                                        if (isfullEdition) {
                                                                            edition = DataManager.getPurchasedEdition(title);
                                                                        } else {
                                                                            edition = edition + ".sample";
                                                                        }
                                                                        String zipToDownload = title.getProductKey() + "." + edition + ".zip";
                                                                        String downloadLink = (title.isQATitle() ? "https://download.vendor.example/download/ota/testzapp/" : "https://download.vendor.example/download/ota/lonestar/") + title.getUUID() + File.separator + title.getProductKey() + "." + edition + ".zip";

                                                                        // Buzz titles always fetch one fixed splash zip,
                                                                        // whatever their edition or purchase state.
                                                                        if (title.isBuzz()) {
                                                                            zipToDownload = "BUZZ_Splash_SML.zip";
                                                                            downloadLink = "https://s3.amazonaws.com/cdn.vendor.example/Buzz/BUZZ_Splash_SML.zip";
                                                                        }

                                                                        // Removes any earlier copy under this name in the
                                                                        // app's external files dir, the same path
                                                                        // validateDownloadedZip and checkZipSize later read.
                                                                        FileUtils.deleteFile(getExternalFilesDir(null) + File.separator + zipToDownload);
                                                                        downloadZipFiles(downloadLink, zipToDownload, title);
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        // An error at any step drops the key and moves to
                                                                        // the next one, so one failing title does not stop
                                                                        // the rest of the list.
                                                                        DownloadUtils.dequeFromDownloadList(title.getProductKey());
                                                                        downloadManifestFiles(false);
                                                                    }
                                                                }));


                                                    } else {
                                                        DownloadUtils.dequeFromDownloadList(title.getProductKey());
                                                        downloadManifestFiles(false);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    DownloadUtils.dequeFromDownloadList(title.getProductKey());
                                                    downloadManifestFiles(false);
                                                }
                                            }));
                                } else {
                                    DownloadUtils.dequeFromDownloadList(title.getProductKey());
                                    downloadManifestFiles(false);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                DownloadUtils.dequeFromDownloadList(title.getProductKey());
                                downloadManifestFiles(false);
                            }
                        }));
            }
        }
    }

    /**
     * Synchronized on the activity, and does nothing when this product key already has an id in
     * downloadRefId. The zip is enqueued into the app's external files dir, then its reported size
     * is checked against free space. On success the key is dequeued, a DownloadEntity with status
     * 4 is stored, the title is marked 4, the id is recorded and progress is attached. On failure
     * the request is removed and an alert is shown.
     */
    public synchronized void downloadZipFiles(String downloadURL, String zipToDownload, Title title) {

        if (!downloadRefId.containsValue(title.getProductKey())) {

            // steps to download files
            Uri Download_Uri = Uri.parse(downloadURL);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_MOBILE |
                            DownloadManager.Request.NETWORK_WIFI);

            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(true);

            //Set the title of this download, to be displayed in notifications (if enabled).
            request.setTitle(Html.fromHtml(title.getTitleName()));

            //Set whether this download should be displayed in the system's Downloads UI.
            request.setVisibleInDownloadsUi(true);


            // Written under getExternalFilesDir(null) with the exact zip name, which is where
            // validateDownloadedZip looks for it.
            request.setDestinationInExternalFilesDir(this, null, zipToDownload);

            // notification in status bar while download is running
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            // Set before enqueue and reset only in the storage-failure branch below.
            isDownloadingTitle = true;

            long refId = downloadManager.enqueue(request);
            // isStorageAvailable sleeps for one second on the calling thread before it queries the
            // size.
            if (isStorageAvailable(refId)) {
                DownloadUtils.dequeFromDownloadList(title.getProductKey());
                PrefUtils.setCurrentDownloadEntity(new DownloadEntity(refId, title, 4));
                AppDatabase.getInstance(HomeActivity.this).titleDao().setTitleDownloadedStatus(4, title.getProductKey());
                downloadRefId.put(refId, title.getProductKey());

                setupProgressBarObserver();
            } else {
                downloadManager.remove(refId);
                isDownloadingTitle = false;
                DownloadUtils.dequeFromDownloadList(title.getProductKey());
                DialogUtils.showAlertDialog(HomeActivity.this, "Insufficient Storage", "This device doesn't have enough space to download. Consider deleting apps or content that you no longer need and try again");
            }
        }

    }

    /**
     * Reports whether the enqueued download's total size, as the download manager gives it, is
     * below AppUtils.getFreeSpaceAvailable(). A download exactly as large as the free space is
     * refused.
     */
    private boolean isStorageAvailable(long refId) {

        try {
            // Gives the download manager a second to learn the size. COLUMN_TOTAL_SIZE_BYTES stays
            // -1 until the size is known, and a missing row or column leaves 0, so both of those
            // pass the check.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interruption only tags crash reports with the customer id and prints the trace;
            // the size check still runs.
            FirebaseCrashlytics.getInstance().setUserId(userId);
            e.printStackTrace();
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(refId);
        Cursor cursor = downloadManager.query(query);
        int downloadSize = 0;
        if (cursor.moveToFirst()) {
            int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            if (sizeIndex >= 0) {
                downloadSize = cursor.getInt(sizeIndex);
            }
        }
        cursor.close();
        return downloadSize < AppUtils.getFreeSpaceAvailable();
    }

    /**
     * Builds one progress stream and subscribes whichever of the two tagged fragments is visible
     * right now. If neither is visible, nothing subscribes. Both fields are overwritten with the
     * lookups, possibly null.
     */
    private void setupProgressBarObserver() {
        progressObservable = DownloadUtils.showProgressObservable(downloadManager);
        homeScreenFragment = (HomeScreenFragment) getSupportFragmentManager().findFragmentByTag("HomeScreenFragment");
        titleDetailFragment = (TitleDetailFragment) getSupportFragmentManager().findFragmentByTag("TitleDetailFragment");

        if ((null != homeScreenFragment && homeScreenFragment.isVisible()))
            compositeDisposable.add(progressObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(homeScreenFragment.progressObserver()));

        if ((null != titleDetailFragment && titleDetailFragment.isVisible())) {
            compositeDisposable.add(progressObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(titleDetailFragment.progressObserver()));
        }
    }

    /**
     * Same pattern as setupProgressBarObserver, for the given title's extraction Single and each
     * visible fragment's zip-extract observer.
     */
    private void setupExtractZipObserver(Title title) {
        extractZipObservable = TitleUtils.extractZipObservable(title);
        homeScreenFragment = (HomeScreenFragment) getSupportFragmentManager().findFragmentByTag("HomeScreenFragment");
        titleDetailFragment = (TitleDetailFragment) getSupportFragmentManager().findFragmentByTag("TitleDetailFragment");

        if ((null != homeScreenFragment && homeScreenFragment.isVisible()))
            compositeDisposable.add(extractZipObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(homeScreenFragment.getZipExtractObserver()));

        if ((null != titleDetailFragment && titleDetailFragment.isVisible())) {
            compositeDisposable.add(extractZipObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(titleDetailFragment.getZipExtractObserver()));

        }
    }

    /**
     * Ignores any completion whose id is not the stored current download. A valid zip marks the
     * title DOWNLOADED, starts extraction, then marks it EXTRACTING. An invalid one stops the
     * download, resets the visible fragments' progress views and moves on to the next queued
     * title.
     */
    BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing, which then fails the id comparison unless
            // the stored id is also -1.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadEntity downloadEntity = PrefUtils.getCurrentDownloadEntity();
            if (downloadEntity == null || downloadEntity.getDownloadId() != referenceId) {
                return;
            }
            Title title = downloadEntity.getTitle();
            isDownloadingTitle = false;

            if (validateDownloadedZip()) {
                // DOWNLOADED is written first and EXTRACTING right after, so the database reads
                // EXTRACTING while the extraction observers run.
                AppDatabase.getInstance(HomeActivity.this).titleDao().setTitleDownloadedStatus(Constants.DOWNLOADED, title.getProductKey());
                setupExtractZipObserver(title);
                downloadEntity.setDownloadStatus(3);
                AppDatabase.getInstance(HomeActivity.this).titleDao().setTitleDownloadedStatus(Constants.EXTRACTING, title.getProductKey());
            } else {
                // stopDownload works on a background thread, so the view resets and the next
                // download can start before its cleanup ends.
                stopDownload();
                homeScreenFragment = (HomeScreenFragment) getSupportFragmentManager().findFragmentByTag("HomeScreenFragment");
                titleDetailFragment = (TitleDetailFragment) getSupportFragmentManager().findFragmentByTag("TitleDetailFragment");
                if ((null != homeScreenFragment && homeScreenFragment.isVisible())) {
                    homeScreenFragment.updateProgressViews(0);
                }
                if ((null != titleDetailFragment && titleDetailFragment.isVisible())) {
                    titleDetailFragment.updateDownloadStopViews();
                }
                downloadManifestFiles(false);
            }

            // Runs on both paths and frees this product key for a later downloadZipFiles call.
            downloadRefId.remove(referenceId);

        }
    };

    /**
     * Builds the expected zip path the way downloadManifestFiles names it: the purchased edition,
     * or the current edition plus .sample, or the fixed name for buzz titles. It passes only if
     * the file exists and checkZipSize agrees. The result goes back into the stored entity as
     * status 1 or 2; with no stored entity it returns false and writes nothing.
     */
    private boolean validateDownloadedZip() {

        DownloadEntity downloadEntity = PrefUtils.getCurrentDownloadEntity();
        if (downloadEntity != null) {
            Title title = downloadEntity.getTitle();
            String edition = title.getCurrentEdition();

            boolean isfullEdition = DataManager.isPurchasedUser(title);
            if (isfullEdition) {
                edition = DataManager.getPurchasedEdition(title);
            } else {
                edition = edition + ".sample";
            }

            String zipFilePath = getExternalFilesDir(null) + File.separator + title.getProductKey() + "." + edition + ".zip";
            boolean validZip;
            if (title.isBuzz()) {
                validZip = FileUtils.checkIfExist(getExternalFilesDir(null) + File.separator + "BUZZ_Splash_SML.zip");
            } else {
                validZip = FileUtils.checkIfExist(zipFilePath);
            }

            // A missing file and a short file both end as status 2; only an existing, full-size
            // file gives 1.
            if (validZip) {

                if (checkZipSize(downloadEntity)) {
                    downloadEntity.setDownloadStatus(1);
                    PrefUtils.setCurrentDownloadEntity(downloadEntity);
                    return true;
                } else {
                    downloadEntity.setDownloadStatus(2);
                    PrefUtils.setCurrentDownloadEntity(downloadEntity);
                }
            } else {
                downloadEntity.setDownloadStatus(2);
                PrefUtils.setCurrentDownloadEntity(downloadEntity);
            }
        }
        return false;
    }


    /**
     * Compares the file's size in KB with the download manager's total in KB, both truncated by
     * integer division by 1024. Example: a total of 10,240,500 bytes gives 10000 and a file of
     * 10,239,000 bytes gives 9999, so the check fails. A missing size column leaves the total at
     * 0, so any readable file passes.
     */
    private boolean checkZipSize(DownloadEntity downloadEntity) {
        boolean validSize = false;
        int totalSize = 0;
        int downloadSize = -1;

        Title title = downloadEntity.getTitle();
        String edition = title.getCurrentEdition();

        boolean isfullEdition = DataManager.isPurchasedUser(title);
        if (isfullEdition) {
            edition = DataManager.getPurchasedEdition(title);
        } else {
            edition = edition + ".sample";
        }

        try {

            String zipFilePath = getExternalFilesDir(null) + File.separator + title.getProductKey() + "." + edition + ".zip";
            if (title.isBuzz()) {
                zipFilePath = getExternalFilesDir(null) + File.separator + "BUZZ_Splash_SML.zip";
            }

            File file = new File(zipFilePath);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadEntity.getDownloadId());
            Cursor cursor = downloadManager.query(query);
            try {
                // An empty cursor makes the column read throw. The outer catch then leaves
                // downloadSize at -1, so the check fails.
                cursor.moveToFirst();
                if (cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES) >= 0) {
                    totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) / 1024; //KB
                }
            } finally {
                cursor.close();
            }
            // Converts the long KB count to int through its string form.
            downloadSize = Integer.parseInt(String.valueOf(file.length() / 1024)); // KB

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
            e.printStackTrace();
        }
        // Equal sizes pass, and a file larger than the reported total passes too.
        if (downloadSize >= totalSize) {
            validSize = true;
        }
        return validSize;
    }

    /**
     * Runs on AsyncTask's shared background executor and needs a stored DownloadEntity. It marks
     * the entity and the title as 2, removes the download, deletes the title's files, then sets
     * the title to DOWNLOADED when sample content remains or NOTDOWNLOADED otherwise.
     */
    public void stopDownload() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                DownloadEntity downloadEntity = PrefUtils.getCurrentDownloadEntity();
                downloadEntity.setDownloadStatus(2);
                AppDatabase.getInstance(HomeActivity.this).titleDao().setTitleDownloadedStatus(2, downloadEntity.getTitle().getProductKey());

                downloadManager.remove(downloadEntity.getDownloadId());

                TitleUtils.removeTitleFiles(downloadEntity.getTitle());

                // This last write replaces the 2 set above, so the title ends as DOWNLOADED or
                // NOTDOWNLOADED.
                if (TitleUtils.sampleContentExist(downloadEntity.getTitle())) {

                    AppDatabase.getInstance(HomeActivity.this).titleDao().setTitleDownloadedStatus(Constants.DOWNLOADED, downloadEntity.getTitle().getProductKey());
                } else {
                    AppDatabase.getInstance(HomeActivity.this).titleDao().setTitleDownloadedStatus(Constants.NOTDOWNLOADED, downloadEntity.getTitle().getProductKey());
                }
            }
        });
    }

    /**
     * Handles the contacts request from askNotificationPermission and code 3 for notifications. A
     * denied contacts request shows dialog_permission. When the system would show no rationale,
     * which includes a permanent denial, the dialog offers SETTINGS, which opens this app's
     * details page; otherwise it offers ACCEPT, which asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Constants.READ_CONTACT_CODE:
                if (requestCode == Constants.READ_CONTACT_CODE) {

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // A granted contacts permission goes straight into the download flow,
                        // including the metered-network prompt.
                        checkPermissionsAndDownload();
                    } else {
                        // Rationale checks exist only from Android 6, when runtime permissions
                        // began, so older versions get no dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(HomeActivity.this);
                            View view = getLayoutInflater().inflate(R.layout.dialog_permission, null);

                            if (!ApiCompatHelper.shouldShowRationale(this, permissions[0])) {
                                alertDialog.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent myAppSettings = new Intent();
                                        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(myAppSettings);
                                    }
                                });

                            } else {
                                alertDialog.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Asks again for storage, contacts and accounts together,
                                        // under PERMISSION_WRITE_EXTERNAL.
                                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS}, PERMISSION_WRITE_EXTERNAL);
                                    }
                                });
                            }

                            alertDialog.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.setView(view);
                            alertDialog.show();
                        }
                    }
                }
                return;
            // The literal equals GRANT_PERMISSION_REQUEST_CODE, because a case label needs a
            // constant and that field is not final.
            case 3:
                if (requestCode == GRANT_PERMISSION_REQUEST_CODE) {
                    // POST_NOTIFICATIONS is a runtime permission only from Android 13. The dialog
                    // cannot be cancelled and is skipped while the activity is finishing.
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        // A cancelled request returns empty arrays, and the length check skips
                        // those.
                        if (permissions.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && !isFinishing()) {
                            AlertDialog.Builder halfWayAlertBuilder = new AlertDialog.Builder(HomeActivity.this);
                            halfWayAlertBuilder.setCancelable(false);

                            View view = getLayoutInflater().inflate(R.layout.dialog_permission, null);
                            TextView tvAlertTitle = view.findViewById(R.id.textView3);
                            tvAlertTitle.setText(R.string.permission_explanation_rational_2);

                            if (!ApiCompatHelper.shouldShowRationale(this, permissions[0])) {
                                halfWayAlertBuilder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent myAppSettings = new Intent();
                                        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(myAppSettings);
                                    }
                                });

                            } else {

                                halfWayAlertBuilder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{
                                                Manifest.permission.POST_NOTIFICATIONS,
                                        }, GRANT_PERMISSION_REQUEST_CODE);

                                    }
                                });
                            }

                            halfWayAlertBuilder.setView(view);
                            halfWayAlertBuilder.show();
                        }
                    }
                }
                return;

        }
    }

    /**
     * Registered during field initialization, because the result API needs registration before the
     * activity starts. On denial it shows a dialog that cannot be cancelled, whose only button
     * asks again.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Toast.makeText(this, "Notifications permission granted", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    AlertDialog.Builder halfWayAlertBuilder = new AlertDialog.Builder(HomeActivity.this);
                    View view = getLayoutInflater().inflate(R.layout.dialog_permission, null);
                    TextView tvAlertTitle = view.findViewById(R.id.textView3);
                    tvAlertTitle.setText(R.string.permission_explanation_rational_2);
                    // CONTINUE asks again through requestPermissions with code 3, so that answer
                    // arrives in case 3 of onRequestPermissionsResult, which can show this dialog
                    // again.
                    halfWayAlertBuilder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{
                                    Manifest.permission.POST_NOTIFICATIONS,
                            }, GRANT_PERMISSION_REQUEST_CODE);

                        }
                    });
                    halfWayAlertBuilder.setCancelable(false);
                    halfWayAlertBuilder.setView(view);
                    halfWayAlertBuilder.show();
                }
            });


    /**
     * Implemented by fragments that consume back presses; returning true skips the activity's
     * default back handling.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /**
     * Default back handling is skipped when the home fragment is on top during a download, or when
     * the top fragment's listener returns true. In the first case the listener is never asked.
     */
    @Override
    public void onBackPressed() {
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (!((topFragment instanceof HomeScreenFragment && isDownloadingTitle) || ((topFragment instanceof OnBackPressedListener) && ((OnBackPressedListener) topFragment).onBackPressed()))) {
            super.onBackPressed();
        }
    }

    /**
     * Returns at once for a missing or anonymous customer. Online, each title is checked with the
     * server, and the linking flag is passed only when the title's sample content exists. Offline,
     * a title's first expired voucher (type 2) or serial-number (type 1) row triggers the matching
     * expiry action and ends the scan for that title.
     */
    public void checkAvailableSNVouchers(boolean isFromAccountLinking) {
        String customerID = PrefUtils.getSkyscapeCustomerId();
        if (customerID == null || customerID.equals("anonymous")) {
            return;
        }

        for (Title t : titleList.getTitleList()) {
            if (NetworkInfoUtility.isConnectedToInternet()) {
                // Example: store path P, key K and edition 3 give P/K.3.sample.
                String sampleContentPath = TitleSchemaHelper.getTitleStorePath(ConstellationApplication.getAppContext(), customerID, false) + File.separator + t.getProductKey() + "." + t.getCurrentEdition() + ".sample";
                checkAvailableSNVouchersForTitle(t, null, isFromAccountLinking && FileUtils.checkIfExist(sampleContentPath));
            } else {
                // Iterate over the list of purchased items
                for (DBPurchase dbPurchase : AppDatabase.getInstance(HomeActivity.this).purchaseDao().getAll()) {
                    // Rows that are still valid do not stop the scan, so later rows for the same
                    // title are still checked.
                    if (dbPurchase.getPurchaseType() == 2) {
                        //Voucher
                        if (dbPurchase.getTitleId() == t.getTitleId()) {
                            // A voucher counts as expired by its full-content expiration date or
                            // when its stored status is INACTIVE.
                            if (SerialNumberVoucherUtils.INSTANCE.isVoucherContentExpired(dbPurchase.getFullContentExpirationDate()) || dbPurchase.getVoucherStatus().equals("INACTIVE")) {
                                voucherExpirationAction(t);
                                break;
                            }
                        }
                    } else if (dbPurchase.getPurchaseType() == 1) {
                        //SN
                        if (dbPurchase.getTitleId() == t.getTitleId()) {
                            if (SerialNumberVoucherUtils.INSTANCE.isSerialNumberBasedContentExpired(dbPurchase.getSnExpireDate())) {
                                snExpirationAction(t);
                                break;
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Does nothing offline. It fetches the title's manifest, then asks the server about the
     * title's serial number or the given voucher code. Voucher and serial-number successes go to
     * their expire-or-grant helpers. Both onError bodies are empty, so a failed request changes
     * nothing.
     */
    public void checkAvailableSNVouchersForTitle(Title t, String voucherCode, boolean isFromAccountLinkOrRedeem) {
        if (!NetworkInfoUtility.isConnectedToInternet()) {
            return;
        }

        compositeDisposable.add(DownloadUtils.downloadTitleManifestObservable(t)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean mSuccess) {
                        // voucherCode is null for the bulk check from checkAvailableSNVouchers.
                        // This step runs whatever Boolean the manifest fetch returned.
                        compositeDisposable.add(DownloadUtils.checkSNVoucherAvailability(t, voucherCode)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribeWith(new DisposableSingleObserver<SNVoucherResponse>() {
                                    @Override
                                    public void onSuccess(SNVoucherResponse snVoucherResponse) {
                                        if (snVoucherResponse instanceof VoucherSuccessResponse) {
                                            voucherRedeemExpirationAction(t, (VoucherSuccessResponse) snVoucherResponse, isFromAccountLinkOrRedeem);
                                        } else if (snVoucherResponse instanceof SNSuccessResponse) {
                                            snAllotExpirationAction(t, (SNSuccessResponse) snVoucherResponse, isFromAccountLinkOrRedeem);
                                        } else if (snVoucherResponse instanceof SNVoucherErrorResponse) {
                                            SNVoucherErrorResponse errorResponse = (SNVoucherErrorResponse) snVoucherResponse;
                                            // Blank messages, and messages that carry the SUCCESS
                                            // code, produce no toast.
                                            if (!errorResponse.getMessage().isEmpty()) {
                                                if (errorResponse.getErrorCode() != SerialNumberVoucherResponseCode.SUCCESS.getValue()) {
                                                    Toast.makeText(getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                }));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));

    }


    /**
     * The server response decides: an expired voucher removes the entitlement, otherwise it is
     * granted.
     */
    private void voucherRedeemExpirationAction(Title t, VoucherSuccessResponse voucherResponse, boolean isFromAccountLinkOrRedeem) {
        if (SerialNumberVoucherUtils.INSTANCE.isVoucherExpired(voucherResponse)) {
            voucherExpirationAction(t);
        } else {
            voucherRedeemAction(t, voucherResponse, isFromAccountLinkOrRedeem);
        }
    }


    /**
     * Same choice as for vouchers, using the serial-number expiry test.
     */
    private void snAllotExpirationAction(Title t, SNSuccessResponse snResponse, boolean isFromAccountLinkOrRedeem) {
        if (SerialNumberVoucherUtils.INSTANCE.isSNExpired(snResponse)) {
            snExpirationAction(t);
        } else {
            snAllotAction(t, snResponse, isFromAccountLinkOrRedeem);
        }

    }


    /**
     * Removes the full content, with a toast only if something was removed, and resets the
     * purchased flag to 0. It deletes the voucher row and the purchase info file, then queues the
     * title when its sample is missing, starting the queue if idle.
     */
    public void voucherExpirationAction(Title t) {
        Context context = ConstellationApplication.getAppContext();
        String customerID = PrefUtils.getSkyscapeCustomerId();

        if (TitleUtils.removeTitleFullContents(t)) {
            Toast.makeText(context, getString(R.string.msg_voucher_expired), Toast.LENGTH_SHORT).show();
        }
        t.setTitlePurchased(0);
        titleList.setTitle(t);
        // Type 2 is the voucher row kind, the same value the offline check tests.
        removePurchaseEntryFromDB(t, 2);
        SerialNumberVoucherUtils.INSTANCE.deletePurchaseInfoFileForTitle(ConstellationApplication.getAppContext(), t);


        String sampleContentPath = TitleSchemaHelper.getTitleStorePath(context, customerID, false) + File.separator + t.getProductKey() + "." + t.getCurrentEdition() + ".sample";
        // The title is queued again only when its sample file is missing, and the queue starts
        // only if no download is active.
        if (!FileUtils.checkIfExist(sampleContentPath)) {
            DownloadUtils.enqueueDownloadToList(t.getProductKey());
            if (!isDownloadingTitle) {
                downloadManifestFiles(false);
            }

        }
    }

    /**
     * Deletes only the first row matching both the title and the type; any further duplicates
     * stay.
     */
    private void removePurchaseEntryFromDB(Title t, int type) {
        List<DBPurchase> purchases = AppDatabase.getInstance(HomeActivity.this).purchaseDao().getAll();
        for (DBPurchase tempPurchase : purchases) {
            if (tempPurchase.getTitleId() == t.getTitleId() && tempPurchase.getPurchaseType() == type) {
                AppDatabase.getInstance(HomeActivity.this).purchaseDao().delete(tempPurchase);
                break;
            }
        }
    }

    /**
     * Same steps as voucherExpirationAction, for serial numbers: it deletes the type 1 row, and
     * its toast names the title.
     */
    public void snExpirationAction(Title t) {
        Context context = ConstellationApplication.getAppContext();
        String customerID = PrefUtils.getSkyscapeCustomerId();

        if (TitleUtils.removeTitleFullContents(t)) {
            Toast.makeText(context, getString(R.string.msg_SN_expired, t.getTitleName()), Toast.LENGTH_SHORT).show();
        }
        t.setTitlePurchased(0);
        titleList.setTitle(t);
        removePurchaseEntryFromDB(t, 1);
        SerialNumberVoucherUtils.INSTANCE.deletePurchaseInfoFileForTitle(ConstellationApplication.getAppContext(), t);

        String sampleContentPath = TitleSchemaHelper.getTitleStorePath(context, customerID, false) + File.separator + t.getProductKey() + "." + t.getCurrentEdition() + ".sample";
        if (!FileUtils.checkIfExist(sampleContentPath)) {
            DownloadUtils.enqueueDownloadToList(t.getProductKey());
            if (!isDownloadingTitle) {
                downloadManifestFiles(false);
            }
        }
    }


    /**
     * Always records the entitlement and the purchased flag. The toast, download queueing and
     * detail refresh happen only when isFromAccountLinkOrRedeem is true.
     */
    private void voucherRedeemAction(Title t, VoucherSuccessResponse voucherResponse, boolean isFromAccountLinkOrRedeem) {
        Context context = ConstellationApplication.getAppContext();
        t.setTitlePurchased(1);
        titleList.setTitle(t);
        addPurchaseEntryToDB(t, voucherResponse);
        if (isFromAccountLinkOrRedeem) {
            String voucherRedeemedMessage = DataManager.getVoucherRedeemedMessage(t);

            // An empty message from DataManager suppresses the toast.
            if (!voucherRedeemedMessage.isEmpty()) {
                Toast.makeText(context, voucherRedeemedMessage, Toast.LENGTH_SHORT).show();
            }
            DownloadUtils.enqueueDownloadToList(t.getProductKey());
            if (!isDownloadingTitle) {
                downloadManifestFiles(false);
            }

            TitleDetailFragment titleDetailFragment = (TitleDetailFragment) getSupportFragmentManager().findFragmentByTag("TitleDetailFragment");
            if (titleDetailFragment != null) {
                titleDetailFragment.updateDownloadProgressViews();
            }
        }
    }

    /**
     * Reuses the title's voucher row (type 2) if there is one, otherwise a fresh DBPurchase, and
     * overwrites all voucher fields from the response. It updates or inserts to match. Every call,
     * including repeat checks of the same voucher, sets voucher_holder and logs an analytics event
     * with the voucher code.
     */
    private void addPurchaseEntryToDB(Title t, VoucherSuccessResponse voucherResponse) {
        List<DBPurchase> purchases = AppDatabase.getInstance(HomeActivity.this).purchaseDao().getAll();
        DBPurchase purchaseEntryExisted = new DBPurchase();
        boolean isEntryExisted = false;

        for (DBPurchase tempPurchase : purchases) {
            if (tempPurchase.getTitleId() == t.getTitleId() && tempPurchase.getPurchaseType() == 2) {
                purchaseEntryExisted = tempPurchase;
                isEntryExisted = true;
                break;
            }
        }

        PrefUtils.setUserType("voucher_holder");
        Bundle bundle = new Bundle();
        bundle.putString("voucherCode", voucherResponse.getData().getVoucherCode());
        getFirebaseAnalytics().logEvent("Voucher_Reedemed", bundle);

        purchaseEntryExisted.setPurchaseStatus(1);
        purchaseEntryExisted.setTitleId(t.getTitleId());
        purchaseEntryExisted.setPurchaseType(2);
        purchaseEntryExisted.setPurchaseProductId(voucherResponse.getData().getAppProductId());

        purchaseEntryExisted.setPurchaseEdition(voucherResponse.getData().getPurchasedEdition());
        purchaseEntryExisted.setVoucherId(voucherResponse.getData().getVoucherId());
        purchaseEntryExisted.setVoucherCode(voucherResponse.getData().getVoucherCode());
        purchaseEntryExisted.setCampaignStartDate(voucherResponse.getData().getCampaignStartDate());
        purchaseEntryExisted.setCampaignEndDate(voucherResponse.getData().getCampaignEndDate());
        purchaseEntryExisted.setVoucherType(voucherResponse.getData().getVoucherType());
        purchaseEntryExisted.setVoucherZipFilePath(voucherResponse.getData().getVoucherZipFilePath());
        purchaseEntryExisted.setVoucherStatus(voucherResponse.getData().getVoucherStatus());
        purchaseEntryExisted.setFullContentStartDate(voucherResponse.getData().getFullContentStartDate());
        purchaseEntryExisted.setFullContentExpirationDate(voucherResponse.getData().getFullContentExpirationDate());
        purchaseEntryExisted.setVoucherManifestFilePath(voucherResponse.getData().getVoucherManifestFilePath());
        purchaseEntryExisted.setIssuer(voucherResponse.getData().getIssuer());

        if (isEntryExisted) {
            AppDatabase.getInstance(HomeActivity.this).purchaseDao().update(purchaseEntryExisted);
        } else {
            AppDatabase.getInstance(HomeActivity.this).purchaseDao().insert(purchaseEntryExisted);
        }
    }

    /**
     * Same as the voucher version for serial-number rows (type 1). It sets serial_number_holder,
     * logs no analytics event, and needs the response data to be non-empty.
     */
    private void addPurchaseEntryToDB(Title t, SNSuccessResponse snResponse) {
        List<DBPurchase> purchases = AppDatabase.getInstance(HomeActivity.this).purchaseDao().getAll();
        DBPurchase purchaseEntryExisted = new DBPurchase();
        boolean isEntryExisted = false;

        for (DBPurchase tempPurchase : purchases) {
            if (tempPurchase.getTitleId() == t.getTitleId() && tempPurchase.getPurchaseType() == 1) {
                purchaseEntryExisted = tempPurchase;
                isEntryExisted = true;
                break;
            }
        }

        PrefUtils.setUserType("serial_number_holder");
        purchaseEntryExisted.setPurchaseStatus(1);
        purchaseEntryExisted.setTitleId(t.getTitleId());
        purchaseEntryExisted.setPurchaseType(1);
        // Reads only the first data entry; any further entries in the response are ignored.
        purchaseEntryExisted.setPurchaseProductId(snResponse.getData().get(0).getInAppPurchaseId());
        purchaseEntryExisted.setPurchaseEdition(snResponse.getData().get(0).getPurchasedEdition());
        purchaseEntryExisted.setSnStartDate(snResponse.getData().get(0).getSNStartDate());
        purchaseEntryExisted.setSnExpireDate(snResponse.getData().get(0).getSNExpireDate());
        purchaseEntryExisted.setSnStatus(snResponse.getData().get(0).getSNStatus());
        purchaseEntryExisted.setSnIssueDate(snResponse.getData().get(0).getSNIssueDate());

        if (isEntryExisted) {
            AppDatabase.getInstance(HomeActivity.this).purchaseDao().update(purchaseEntryExisted);
        } else {
            AppDatabase.getInstance(HomeActivity.this).purchaseDao().insert(purchaseEntryExisted);
        }
    }

    /**
     * Mirrors voucherRedeemAction for serial numbers, using DataManager's serial-number message
     * for the toast.
     */
    private void snAllotAction(Title t, SNSuccessResponse snResponse, boolean isFromAccountLinkOrRedeem) {
        Context context = ConstellationApplication.getAppContext();

        t.setTitlePurchased(1);
        titleList.setTitle(t);
        addPurchaseEntryToDB(t, snResponse);

        if (isFromAccountLinkOrRedeem) {
            String snFoundMessage = DataManager.getSNFoundMessage(t);

            if (!snFoundMessage.isEmpty()) {
                Toast.makeText(context, snFoundMessage, Toast.LENGTH_SHORT).show();
            }
            DownloadUtils.enqueueDownloadToList(t.getProductKey());
            if (!isDownloadingTitle) {
                downloadManifestFiles(false);
            }

            TitleDetailFragment titleDetailFragment = (TitleDetailFragment) getSupportFragmentManager().findFragmentByTag("TitleDetailFragment");
            if (titleDetailFragment != null) {
                titleDetailFragment.updateDownloadProgressViews();
            }
        }

    }

    /**
     * Both state callbacks only forward to the superclass; no extra state is saved or restored
     * here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Read at construction and filled in by onResume if it was null then. Crash reports use it as
     * the user id.
     */
    String userId = PrefUtils.getSkyscapeCustomerId();
    /**
     * Runs on every resume. It fetches the FCM token when none is stored, saves whether
     * notifications are fully enabled, and checks for a pending in-app notification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (userId == null) {
            userId = PrefUtils.getSkyscapeCustomerId();
        }
        // Called only so the cached analytics instance exists from here on.
        getFirebaseAnalytics();

        // Asks only while no token is stored. The success listener saves it later, and a failure
        // leaves it unset for the next resume.
        if (PrefUtils.getFCMTokenID() == null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            PrefUtils.setFCMTokenId(token);
                        }
                    });
        }

        // Saved on each resume, so the stored status follows any change made in system settings
        // while the app was in the background.
        PrefUtils.setNotificationEnabledStatus(areNotificationsEnabled(this));

        checkForNewInAppNotification();
    }

    /**
     * On Android 13 and up, it launches the POST_NOTIFICATIONS request through
     * requestPermissionLauncher when not granted. Older versions request READ_CONTACTS alone under
     * READ_CONTACT_CODE.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            // Either missing permission triggers the request, but only READ_CONTACTS is asked for.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != android.content.pm.PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, Constants.READ_CONTACT_CODE);
            }
        }
    }

    /**
     * When the manager reports a new notification, the first stored payload is parsed into a flat
     * string map, shown through PerformInBackground, and then marked as shown. An empty list or
     * bad JSON throws before the mark, and the exception is only printed.
     */
    private void checkForNewInAppNotification() {

        String data = "";
        Map<String, String> map = new HashMap<>();
        SharedPreferanceManager sharedPreferanceManager = SharedPreferanceManager.getInstance();
        if (sharedPreferanceManager.isNewNotificationReceived()) {
            try {
                JSONObject jsonData = null;
                // Only the first stored payload is read; any others stay in the list.
                data = sharedPreferanceManager.getPushToInAppNotificationsArraylist().get(0);
                jsonData = new JSONObject(data);
                Iterator<String> keysItr = jsonData.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // Nested objects and arrays are kept as their JSON text through toString.
                    String value = jsonData.get(key).toString();
                    map.put(key, value);
                }
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                PerformInBackground.Companion.showInAppNotificationData(map, this, getIntent(), isTablet);
                sharedPreferanceManager.setNewNotificationShowedFlagAs(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on first use and cached. onCreate, onResume and the purchase and voucher paths all
     * go through this getter.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        if(firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    /**
     * From Android 8, notifications count as enabled only when the app-wide switch is on and no
     * channel has importance NONE, so one blocked channel makes the result false. With no channels
     * the app-wide switch alone decides.
     */
    public boolean areNotificationsEnabled(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {
                return false;
            }

            // IMPORTANCE_NONE is the importance of a channel the user has blocked.
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }

            return true;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    public ConstellationBackupManager getBackupManager() {
        return backupManager;
    }


}

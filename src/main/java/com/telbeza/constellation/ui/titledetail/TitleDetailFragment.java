/*
 * Shows the detail screen for either a single title or a bundle, choosing the mode by whether a
 * Bundles parcelable arrived under the "Bundles" argument, and drives its buy/restore and
 * download/open buttons. The title comes from the activity-scoped TitleViewModel and the lists
 * from TitleListViewModel and BundleListViewModel, so this screen shares that state with whichever
 * screen filled it. The download button's visible text doubles as its state: the click handler
 * switches on DOWNLOAD, OPEN or STOP, and the update*Views methods rewrite that text as download
 * and extraction move on. Progress and extraction results arrive through observables held by
 * HomeActivity, which this fragment subscribes to while building its view. Purchases, restores and
 * downloads also add the affected titles to the home screen's list and to the saved
 * rearranged-title order.
 */
package com.telbeza.constellation.ui.titledetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.billing.BillingHelper;
import com.telbeza.constellation.billing.BillingManager;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.models.DownloadEntity;
import com.telbeza.constellation.repository.models.Bundles;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.home.HomeScreenFragment;
import com.telbeza.constellation.ui.index.HierarchicalListAdapter;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.BitmapOperations;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.DownloadUtils;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.viewmodels.BundleListViewModel;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;
import com.telbeza.constellation.voucher.SerialNumberVoucherUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host activity is cast to both AppCompatActivity and HomeActivity throughout, so this
 * fragment only works inside HomeActivity.
 */
public class TitleDetailFragment extends BaseFragment {

    /**
     * The click handler compares the button's current text against these labels, so the text set
     * on the buttons and these constants must stay identical.
     */
    private static final String BUY = "BUY";
    private static final String RESTORE = "RESTORE";
    private static final String DOWNLOAD = "DOWNLOAD";
    private static final String OPEN = "OPEN";
    private static final String STOP = "STOP";
    /**
     * TITLE and BUNDLE are the only two values mType takes; they select switch branches and are
     * never shown to the user.
     */
    private static final String TITLE = "Title";
    private static final String BUNDLE = "Bundle";
    /**
     * Shown in the progress view while a finished download is being unpacked.
     */
    private static final String EXTRACTING = "Extracting..";
    private Context mContext;
    private Title mTitle;
    private Toolbar mToolbar;
    private RecyclerView horizontalListView;
    private ImageView mTitleLogo;
    private Button btnBuyRestore;
    private Button btnDownloadOpen;
    private TextView mProgressView;
    /**
     * Snapshot of the current download, read once from preferences in onCreateView; when it is
     * null, setupProgress wires no progress or extraction observers.
     */
    private DownloadEntity downloadEntity;
    /**
     * True only when the recorded download is this title with status 4; downloadAction skips
     * enqueuing while it is set, and updateDownloadStopViews clears it.
     */
    private boolean isCurrentTitleDownloading;
    /**
     * Kept so onDestroyView can remove this observer from the activity's composite disposable.
     */
    private DisposableObserver<Integer> mProgressObserver;
    /**
     * Set once a buy or restore flow starts; it makes the Up button pop the whole back stack
     * instead of one entry.
     */
    private boolean isPurchaseInitiated = false;
    /**
     * Set by setupButtonStates; it sends the buy/restore click straight to restore instead of
     * showing the purchase/voucher dialog.
     */
    private boolean isInAppPurchasedForTitle = false;
    /**
     * Null means title mode; non-null means the screen shows this bundle.
     */
    private Bundles currentBundle;
    private String mType;
    /**
     * Its titleArrayList is read and added to directly by the purchase and download handlers.
     */
    private HomeScreenFragment homeScreenFragment;
    private TitleListViewModel titleList;
    private BundleListViewModel bundleList;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Required so that onOptionsItemSelected receives the toolbar's Up item.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The application context outlives this fragment and is used for toasts, the database and
        // analytics.
        mContext = getActivity().getApplicationContext();
        mTitle = ViewModelProviders.of(getActivity()).get(TitleViewModel.class).getTitle();
        titleList = ViewModelProviders.of(getActivity()).get(TitleListViewModel.class);
        bundleList = ViewModelProviders.of(getActivity()).get(BundleListViewModel.class);
        // Reset each time the view is rebuilt, so returning from the back stack starts without a
        // pending purchase.
        isPurchaseInitiated = false;
        View view = inflater.inflate(R.layout.fragment_title_detail, container, false);
        mToolbar = view.findViewById(R.id.title_detail_skyscape_toolbar);
        setupToolBar();
        btnBuyRestore = view.findViewById(R.id.btn_buyorrestore);
        btnDownloadOpen = view.findViewById(R.id.btn_download);

        // log (a bundle opened from the store before any title has no current title)
        if (mTitle != null) {
            Bundle bundle = new Bundle();
            bundle.putString("accessed_product_details_productId", mTitle.getCurrentEditionInAppProductID());
            bundle.putString("accessed_product_details_product_name", mTitle.getTitleName());
            bundle.putString("accessed_prd_details_product_identifier", mTitle.getProductKey());
            getFirebaseAnalytics().logEvent("Accessed_Product_Details", bundle);
        }

        if (getArguments() != null) {
            currentBundle = getArguments().getParcelable("Bundles");
        }
        // Any non-null Bundles argument switches the whole screen to bundle mode, even if the view
        // model also holds a current title.
        mType = currentBundle != null ? BUNDLE : TITLE;
        downloadEntity = PrefUtils.getCurrentDownloadEntity();
        mProgressView = view.findViewById(R.id.progress_percentage);
        // Runs before setupButtonStates, so a title already marked downloaded in the database ends
        // with OPEN even if the progress views set STOP.
        setupProgress();

        // Looked up by tag in this fragment's manager; later handlers change its title list in
        // place.
        homeScreenFragment = (HomeScreenFragment) getFragmentManager().findFragmentByTag("HomeScreenFragment");
        // check for Title/Bundle Type

        TextView titleName = view.findViewById(R.id.titleName);
        TextView titlePrice = view.findViewById(R.id.titlePrice);
        CustomWebView titleDescription = view.findViewById(R.id.tv_details);
        mTitleLogo = view.findViewById(R.id.title_logo);
        horizontalListView = view.findViewById(R.id.horizontalListView);

        // Title mode shows a carousel of bundles; bundle mode shows a carousel of the bundle's own
        // titles.
        switch (mType) {
            case TITLE:
                // Html.fromHtml renders markup and entities in the name instead of showing them as
                // raw text.
                titleName.setText(Html.fromHtml(mTitle.getTitleName()));
                titlePrice.setText(mTitle.getPlayStorePrice());
                titleDescription.loadData(mTitle.getDescription(), "text/html", "UTF-8");
                TitleUtils.setTitleLogo(mContext, mTitleLogo, mTitle, HomeActivity.isDownloadingTitle);
                setupBundleSliderList();
                setupButtonStates(TITLE);
                break;
            case BUNDLE:
                titleName.setText(Html.fromHtml(currentBundle.getTitle()));
                titlePrice.setText(currentBundle.getPrice_Android());
                // With no marketing details the web view is left untouched rather than loaded with
                // an empty page.
                if (!TextUtils.isEmpty(currentBundle.getMarketingDetails()))
                    titleDescription.loadData(currentBundle.getMarketingDetails(), "text/html", "UTF-8");
                TitleUtils.setBundleLogo(mContext, mTitleLogo, currentBundle);
                setupTitleSliderList();
                setupButtonStates(BUNDLE);
                break;
        }

        btnDownloadOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches first on the screen mode and then on the button's current label.
                switch (mType) {
                    case TITLE:
                        switch (btnDownloadOpen.getText().toString()) {
                            case DOWNLOAD:
                                // No connection shows a toast; Wi-Fi downloads at once; any other
                                // connection first asks for confirmation in a metered-network
                                // dialog whose Ok button calls downloadAction.
                                if (NetworkInfoUtility.isConnectedToInternet()) {
                                    if (!ConnectionDetector.isConnectedToWifi()) {
                                        DialogUtils.getTwoButtonDialog(getActivity(), "Network Usage",
                                                "This device is currently connected to a metered network which may charge you for any data transferred" + "\n" + "\n" + "Do you wish to Proceed?",
                                                "Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }, "Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        downloadAction();
                                                    }
                                                }).show();

                                    } else {
                                        downloadAction();
                                    }

                                } else {
                                    Toast.makeText(mContext, "Please Connect to Internet ", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case OPEN:
                                // Passes the title's index items, its main search index and its QA
                                // flag to the inherited index opener, using the box-row layout.
                                openIndex(getIndexToOpen(TitleUtils.getIndexData(mTitle).getIndexItems(), mTitle.getMainSearchIndex()), mTitle.isQATitle(), HierarchicalListAdapter.BoxRowView);
                                break;
                            case STOP:
                                // Views are reset before the activity stops the download; this
                                // also clears isCurrentTitleDownloading so a later DOWNLOAD click
                                // enqueues again.
                                updateDownloadStopViews();
                                ((HomeActivity) getActivity()).stopDownload();
                                break;
                        }
                        break;
                    case BUNDLE:

                        break;
                }
            }
        });

        btnBuyRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each failed check, connection first and then Play services, only shows a toast
                // and leaves isPurchaseInitiated unchanged.
                if (NetworkInfoUtility.isConnectedToInternet()) {
                    if (BillingHelper.Companion.checkGooglePlayServices(mContext)) {
                        switch (mType) {
                            case TITLE:
                                // The ProductKey map is handed to BillingManager before any
                                // purchase or restore call; the key comes from the title list,
                                // looked up by the current edition's in-app product id.
                                HashMap<String, String> jsonObject = new HashMap<>();
                                jsonObject.put("ProductKey", titleList.getTitleByProductId(mTitle.getCurrentEditionInAppProductID()).getProductKey());
                                BillingManager.INSTANCE.setJsonData(jsonObject);
                                // Titles already bought in-app skip the dialog and go straight to
                                // restore, though the same Chose_To_Purchase event is logged.
                                if (isInAppPurchasedForTitle) {

                                    // log
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", mTitle.getCurrentEditionInAppProductID());
                                    bundle.putString("productName", mTitle.getTitleName());
                                    getFirebaseAnalytics().logEvent("Chose_To_Purchase", bundle);

                                    BillingManager.INSTANCE.restore(mTitle.getCurrentEditionInAppProductID());
                                    // contains relies on Title.equals, so a title already on the
                                    // home screen is not added twice.
                                    if (!homeScreenFragment.titleArrayList.contains(mTitle)) {
                                        homeScreenFragment.titleArrayList.add(mTitle);
                                    }

                                    saveToRearrageTitlePreferenceList(mTitle);

                                } else {
                                    // Titles not yet bought get a cancelable two-choice dialog:
                                    // the first choice starts a billing purchase, the second
                                    // starts voucher redemption.
                                    DialogUtils.getTwoButtonDialogCancelable(getActivity(), getString(R.string.purchase_redeeem),
                                            getString(R.string.what_would_you_like),
                                            getString(R.string.label_purchase), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // log
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("productId", mTitle.getCurrentEditionInAppProductID());
                                                    bundle.putString("productName", mTitle.getTitleName());
                                                    getFirebaseAnalytics().logEvent("Chose_To_Purchase", bundle);

                                                    BillingManager.INSTANCE.purchase(getActivity(), mTitle.getCurrentEditionInAppProductID());

                                                    if (!homeScreenFragment.titleArrayList.contains(mTitle)) {
                                                        homeScreenFragment.titleArrayList.add(mTitle);
                                                    }

                                                    saveToRearrageTitlePreferenceList(mTitle);

                                                }
                                            }, getString(R.string.label_redeem_voucher), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // log
                                                    Bundle bundle = new Bundle();
                                                    getFirebaseAnalytics().logEvent("Voucher_Redeem_Clicked", bundle);
                                                    // Voucher redemption receives this fragment and the
                                                    // title, so it can act on this screen when it
                                                    // finishes.
                                                    SerialNumberVoucherUtils.INSTANCE.initVoucherRedeem(getActivity(), TitleDetailFragment.this, mTitle);
                                                }
                                            }).show();
                                }
                                break;
                            case BUNDLE:
                                HashMap<String, String> jsonObject1 = new HashMap<>();
                                // The bundle's product keys are joined into one string, for
                                // example a list of A and B prints as "[A, B]" and becomes "A, B"
                                // once the brackets are removed.
                                jsonObject1.put("ProductKey", TitleUtils.getBundleTitlesProductKeyList(bundleList.getBundle(currentBundle.getProductID())).toString().replace("[", "").replace("]", ""));
                                BillingManager.INSTANCE.setJsonData(jsonObject1);

                                // log
                                Bundle bundle = new Bundle();
                                bundle.putString("productId", currentBundle.getProductID());
                                bundle.putString("productName", currentBundle.getTitle());
                                getFirebaseAnalytics().logEvent("Chose_To_Purchase", bundle);

                                // The same two isPurchased values that make setupButtonStates show
                                // RESTORE choose restore here, so the action matches the label.
                                if (currentBundle.isPurchased() == 1 || currentBundle.isPurchased() == 2)
                                    BillingManager.INSTANCE.restore(currentBundle.getProductID());
                                else
                                    BillingManager.INSTANCE.purchase(getActivity(), currentBundle.getProductID());

                                // Every title in the bundle joins the home screen list and the
                                // rearranged order, skipping any already present.
                                for (Title title : currentBundle.getTitlesList()) {
                                    if (!homeScreenFragment.titleArrayList.contains(title)) {
                                        homeScreenFragment.titleArrayList.add(title);
                                    }

                                    saveToRearrageTitlePreferenceList(title);
                                }
                                break;
                        }
                        // Set as soon as a branch runs, before the dialog choice or any billing
                        // result, so Up pops the whole back stack even if the dialog is dismissed.
                        isPurchaseInitiated = true;
                    } else
                        Toast.makeText(mContext, "Cannot connect with Google Play Services", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    private void setupProgress() {
        // Only a title screen with a recorded download can show progress; bundle screens skip it
        // entirely.
        if (downloadEntity != null && currentBundle == null) {
            // download status 4: downloading
            isCurrentTitleDownloading = mTitle.getProductKey().equals(downloadEntity.getTitle().getProductKey()) && downloadEntity
                    .getDownloadStatus() == 4;
            if (isCurrentTitleDownloading) {
                updateDownloadProgressViews();
                // If the activity has no progress observable, only the labels change and no
                // percentage arrives.
                if (((HomeActivity) getActivity()).progressObservable != null)
                    ((HomeActivity) getActivity()).compositeDisposable.add(((HomeActivity) getActivity()).progressObservable.observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).subscribeWith(progressObserver()));
            }
            // download status 3: extracting
            if (mTitle.getProductKey().equals(downloadEntity.getTitle().getProductKey()) && downloadEntity.getDownloadStatus() == 3) {
                updateDownloadExtractionViews();
                if (((HomeActivity) getActivity()).extractZipObservable != null)
                    ((HomeActivity) getActivity()).compositeDisposable.add(((HomeActivity) getActivity()).extractZipObservable.observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).subscribeWith(getZipExtractObserver()));
            }
        }
    }

    private void downloadAction() {
        // Enqueues and starts the download only when this title is not already downloading, then
        // switches the button to STOP.
        if (!isCurrentTitleDownloading) {
            DownloadUtils.enqueueDownloadToList(mTitle.getProductKey());
            ((HomeActivity) getActivity()).checkPermissionsAndDownload();
            updateDownloadProgressViews();
        }
        // A voucher message takes precedence over a serial-number message; if neither yields text,
        // no toast appears.
        if (DataManager.isSNOrVoucherRedeemedForTitle(mTitle)) {
            String message = "";
            if (DataManager.isVoucherRedeemedForTitle(mTitle)) {
                message = DataManager.getVoucherRedeemedMessage(mTitle);
            } else if (DataManager.isSNFoundForTitle(mTitle)) {
                message = DataManager.getSNFoundMessage(mTitle);
            }
            if (!message.isEmpty()) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }

        // add title into home screen RV
        if (!homeScreenFragment.titleArrayList.contains(mTitle)) {
            homeScreenFragment.titleArrayList.add(mTitle);
        }

        saveToRearrageTitlePreferenceList(mTitle);

    }

    private void setupButtonStates(String type) {
        switch (type) {
            case TITLE:
                // downloaded status 1: title already downloaded
                if (AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(mTitle.getProductKey()) == Constants.DOWNLOADED)
                    btnDownloadOpen.setText(OPEN);
                // BUY is set first and replaced by RESTORE when an in-app purchase exists; free
                // titles hide the buy/restore button altogether.
                btnBuyRestore.setText(BUY);
                if (DataManager.isInAppPurchasedForTitle(mTitle)) {
                    btnBuyRestore.setText(RESTORE);
                    isInAppPurchasedForTitle = true;
                }

                if (mTitle.getContentType() == Constants.FREE) {
                    this.btnBuyRestore.setVisibility(View.GONE);
                }

                break;
            case BUNDLE:
                btnDownloadOpen.setVisibility(View.GONE);
                // Either stored value 2 or 1 shows RESTORE; every other value shows BUY.
                if (currentBundle.isPurchased() == 2 || currentBundle.isPurchased() == 1)
                    btnBuyRestore.setText(RESTORE);
                else
                    btnBuyRestore.setText(BUY);
                break;
        }
    }

    private void saveToRearrageTitlePreferenceList(Title title) {
        // When no rearranged list is saved, nothing is stored; otherwise the product key is
        // appended at the end unless it is already present.
        ArrayList<String> rearragedlist = PrefUtils.getRearrangedTitleList();
        if (rearragedlist != null) {
            if (!rearragedlist.contains(title.getProductKey())) {
                rearragedlist.add(title.getProductKey());
                PrefUtils.setRearrangedTitleList(rearragedlist);
            }
        }
    }

    /**
     * Changing the text to STOP sends the next click to the stop branch; the percentage itself is
     * written by progressObserver.
     */
    public void updateDownloadProgressViews() {
        mProgressView.setVisibility(View.VISIBLE);
        btnDownloadOpen.setText(STOP);
    }

    private void updateDownloadExtractionViews() {
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setText(EXTRACTING);
    }

    /**
     * Public so that code outside this fragment can reset the screen when a download ends without
     * finishing.
     */
    public void updateDownloadStopViews() {
        isCurrentTitleDownloading = false;
        mProgressView.setVisibility(View.GONE);
        btnDownloadOpen.setText(DOWNLOAD);
    }

    /**
     * Hides the percentage and sends the next click to the open branch.
     */
    private void updateDownloadCompletedViews() {
        mProgressView.setVisibility(View.GONE);
        btnDownloadOpen.setText(OPEN);
    }

    private void setupToolBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The toolbar shows no title text, only the Up arrow handled in onOptionsItemSelected.
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupTitleSliderList() {
        ArrayList<Title> titleList = new ArrayList<>();
        // Starts from all paid titles; when a bundle is current, that list is replaced by the
        // bundle's own titles.
        for (Title title : TitleUtils.getTitles()) {
            if (title.getContentType() != Constants.FREE)
                titleList.add(title);
        }
        if (currentBundle != null) {
            titleList.clear();
            titleList = currentBundle.getTitlesList();
        }
        TitleCarouselAdapter adapter = new TitleCarouselAdapter(mContext, titleList, new TitleCarouselAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Title title) {
                // Tapping a title makes it the shared current title, sends a title-info event,
                // then opens a new detail screen that reads it from the view model.
                ViewModelProviders.of(getActivity()).get(TitleViewModel.class).setTitle(title);
                sendMixpanelEventForTitleInfo(title.getTitleName(), "Bundle Info");
                launchTitleDetailFragment(false);
            }
        });
        horizontalListView.setAdapter(adapter);
    }

    private void setupBundleSliderList() {
        // Tapping a bundle opens another detail screen for that bundle through the inherited
        // launcher.
        ArrayList<Bundles> bundleList = this.bundleList.getBundleList();
        BundleCarousalAdapter adapter = new BundleCarousalAdapter(mContext, bundleList, new BundleCarousalAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Bundles bundle) {
                launchTitleDetailFragment(bundle, false);
            }
        });
        horizontalListView.setAdapter(adapter);

    }

    public DisposableSingleObserver<Title> getZipExtractObserver() {

        return new DisposableSingleObserver<Title>() {
            @Override
            public void onSuccess(Title title) {
                String logoPath = TitleUtils.getTitleLogoPath(title);
                // The extracted title is marked downloaded before the screen check, so the
                // database is updated even when another title finished.
                AppDatabase.getInstance(mContext).titleDao().setTitleDownloadedStatus(Constants.DOWNLOADED, title.getProductKey());
                // HomeActivity hands the visible screen every extraction; only this screen's own
                // title changes its logo and button.
                if (currentBundle != null || !mTitle.getProductKey().equals(title.getProductKey())) {
                    return;
                }
                // Decodes the extracted logo from disk and shows it rounded with radius 50.
                mTitleLogo.setImageDrawable(BitmapOperations.getRoudedDrawableFromBitmap(mContext, BitmapFactory.decodeFile(logoPath), 50.0F));
                // Updates the cached title in the shared list so other screens also pick up the
                // new logo path.
                titleList.getTitle(mTitle.getProductKey()).setLogoPath(logoPath);
                if (downloadEntity != null) {
                    // Updates only the local snapshot read in onCreateView.
                    downloadEntity.setDownloadStatus(1);
                }
                // log
                Bundle bundle = new Bundle();
                bundle.putString("addedResourcesName", title.getTitleName());
                getFirebaseAnalytics().logEvent("Added_Resources", bundle);

                updateDownloadCompletedViews();
            }

            @Override
            public void onError(Throwable e) {
                // Extraction errors only show a toast; the labels stay as they were.
                Toast.makeText(mContext, "Error Extracting Contents. Please Try Again", Toast.LENGTH_LONG).show();
            }
        };
    }

    public DisposableObserver<Integer> progressObserver() {

        // The observer is stored in mProgressObserver before being returned, so a second call
        // replaces the field with the newer observer.
        return mProgressObserver = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer progress) {
                // A progress value of 42 shows as "42 %".
                mProgressView.setText(progress + " %");
            }

            @Override
            public void onError(Throwable e) {
                // A failed download returns the button to DOWNLOAD and hides the percentage.
                updateDownloadStopViews();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isPurchaseInitiated) {
                // popBackStack is asynchronous, so the count does not drop while this loop runs;
                // with three entries, three pops are queued and the stack is emptied.
                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
                    getFragmentManager().popBackStack();
                }
            } else {
                getFragmentManager().popBackStack();
            }
        }
        // The result of super is returned for every item, including Up.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Only the progress observer is removed here; the activity keeps its composite disposable.
        if (mProgressObserver != null) {
            ((HomeActivity) getActivity()).compositeDisposable.remove(mProgressObserver);
            mProgressObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates the analytics instance early if an earlier call has not already done so.
        getFirebaseAnalytics();
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        // Created lazily from mContext, so it must not be called before onCreateView sets that
        // context.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        return firebaseAnalytics;
    }
}

/*
 * Builds the home screen: a toolbar, a navigation drawer and a reorderable list of titles, whose
 * order, download queue and per-row download progress live in preferences and the local database.
 * The host HomeActivity owns the download-progress and zip-extraction observables and a composite
 * disposable. This fragment subscribes to those observables and writes each progress value or
 * extraction result into titleArrayList and into the adapter row found by product key. The list is
 * built at view creation only once the manifest and catalog files exist and first launch is over;
 * otherwise dbSyncObserver builds or refreshes it when its sync succeeds. Sign-in state follows
 * the stored customer id, where "anonymous" means signed out, and a remote account-status check
 * can unlink an account that is no longer active.
 */
package com.telbeza.constellation.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.buzz.BuzzHelper;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.models.DownloadEntity;
import com.telbeza.constellation.data.remote.ConstellationAPI;
import com.telbeza.constellation.data.remote.RetrofitClient;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.UserExistResponse;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.account.LoginFragment;
import com.telbeza.constellation.ui.contactsupport.ContactSupportFragment;
import com.telbeza.constellation.ui.index.HierarchicalListAdapter;
import com.telbeza.constellation.ui.recenttopic.RecentPopupFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.BitmapOperations;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.DownloadUtils;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.SkyscapeAccountUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.util.draganddropHelper.ItemTouchHelperCallback;
import com.telbeza.constellation.viewmodels.BundleListViewModel;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenFragment extends BaseFragment {

    private DrawerLayout mDrawerLayout;
    private ProgressBar mLoadingBar;
    private TextView mLoadingText;
    private TextView txtNavUsername;
    private MenuItem mSignInOut;
    private MenuItem deletMyAccount;
    TextView productNameView;
    /**
     * Titles in the order the adapter shows them; every progress or extraction update finds its
     * row here by product key. It is replaced on drag-and-drop, on removal and when the stored
     * order is applied.
     */
    public ArrayList<Title> titleArrayList;
    private RecyclerView titlesListView;
    /**
     * Stays null until setupTitleList runs; getHomeTitleList and dbSyncObserver test it to decide
     * between rebuilding the list and refreshing it.
     */
    private TitlesListAdapter titlesListAdapter = null;
    private TitleViewModel activeTitle;
    private TitleListViewModel titleList;
    private BundleListViewModel bundleList;
    /**
     * Application context taken in onCreate; the database, toasts, analytics and file paths use
     * it, so it must be set before any of them run.
     */
    private Context mContext;
    /**
     * Read once when the fragment is constructed, re-read in onResume, and set to "anonymous"
     * locally on sign-out or when the account is found inactive.
     */
    String userId = PrefUtils.getSkyscapeCustomerId();
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Holds the most recent progress observer so that onDestroyView can take it out of the
     * activity's composite disposable.
     */
    private DisposableObserver<Integer> progressDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        // Throws if the fragment is not attached to an activity.
        mContext = Objects.requireNonNull(getActivity()).getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read because signing in or out may have happened on another screen while this one was
        // paused.
        userId = PrefUtils.getSkyscapeCustomerId();
        if (!userId.equals("anonymous")) {
            // The status check on resume runs only while the delete-account flag is set, which
            // happens when deletion is confirmed in the drawer and is cleared once
            // isAccountDeletedLinkExpired reports the window has passed.
            if (PrefUtils.getDeleteMyAccountSelected()) {
                checkIfUserExist(userId);
            }
        }
        getFirebaseAnalytics();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three view models are scoped to the activity, so other fragments of the same
        // activity see the same active title, title list and bundle list.
        activeTitle = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class);
        titleList = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleListViewModel.class);
        bundleList = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(BundleListViewModel.class);
        // Runs on every view creation for any signed-in user, whether or not deletion was
        // requested.
        if (!userId.equals("anonymous")) {
            checkIfUserExist(userId);
        }
        // Works on a background thread; its result only touches preferences and analytics, not the
        // view being inflated here.
        determineAdvertisingInfo();
        return inflater.inflate(R.layout.fragment_home_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.header_constellation_toolbar);
        setupToolbar(mToolbar);
        CardView headerLayout = (CardView) view.findViewById(R.id.cardForHeader);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchAboutScreenFragment(true);
            }
        });
        // The same rounded drawable is used for the header image and the drawer header image.
        int radius = 20;
        Drawable squareDrawableForHeader = BitmapOperations.getRoudedDrawableFromBitmap(mContext, BitmapFactory.decodeResource(getResources(), R.drawable.home_logo), radius);
        productNameView = (TextView) view.findViewById(R.id.txtHeaderConstellation);
        ImageView headerImage = (ImageView) view.findViewById(R.id.imgHeader);
        headerImage.setImageDrawable(squareDrawableForHeader);
        mLoadingBar = (ProgressBar) view.findViewById(R.id.loadingDataProgressBar);
        mLoadingText = (TextView) view.findViewById(R.id.loadingText);
        titlesListView = (RecyclerView) view.findViewById(R.id.rvTitles);
        // Must come after setupToolbar, because the drawer toggle is bound to the toolbar that has
        // just become the action bar.
        setupNavigationDrawer(view, mToolbar, squareDrawableForHeader);
        // The list is built only when both the manifest and the catalog files are on disk and the
        // first launch's DB sync, which fills the database after saving them, has succeeded.
        // Otherwise the loading view stays up and the list is not clickable until the DB sync
        // succeeds.
        if (isManifestAndCatalogDownloaded() && !PrefUtils.isFirstLaunch()) {
            showLoadingView(View.GONE);
            setupTitleList();
            checkForEditionUpdates();
        } else {
            showLoadingView(View.VISIBLE);
            titlesListView.setClickable(false);
        }
        ImageButton favouritesButton = view.findViewById(R.id.home_favourites);
        ImageButton searchButton = view.findViewById(R.id.search);
        ImageButton lastTopicButton = view.findViewById(R.id.home_last_topic);
        ImageButton queriousButton = view.findViewById(R.id.querious_image_button);

        favouritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchFavouritesNotesFragment(true);

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens only when the view model's title list is non-empty and the database
                // reports at least one downloaded title; this database query runs on the main
                // thread on each tap.
                int numTitle = AppDatabase.getInstance(mContext).titleDao().downloadedTitles().size();
                if(!titleList.getTitleList().isEmpty() && numTitle>0){
                    launchUniversalSearch(true);
                }else {
                    Toast.makeText(mContext, "Please download a title", Toast.LENGTH_SHORT).show();
                }
            }
        });
        lastTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initRecentTopics();
            }
        });
        queriousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Reads the field at tap time, so a sign-out through the drawer makes this
                    // button show the anonymous-user dialog at once.
                    if (!userId.equals("anonymous")) {
                        launchQuerious(true, null,false);
                        trackQueriousAiLaunchedEvent();
                    } else {
                        showDialogForAnonymousUser();
                    }
            }
        });
        // Re-attaches the view to a download or extraction that was already running before this
        // view was created.
        setupProgress();
        // Once the deletion window has passed, the flag and stored time are cleared, which stops
        // the extra account check in onResume.
        if (isAccountDeletedLinkExpired()) {
            PrefUtils.setDeleteMyAccountSelected(false);
            PrefUtils.setDeleteMyAccountTime(0);
        }
    }

    @Override
    public void onDestroyView() {
        // CompositeDisposable.remove also disposes the observer, so progress values stop reaching
        // a view that has been destroyed.
        if (progressDisposable != null) {
            ((HomeActivity) getActivity()).compositeDisposable.remove(progressDisposable);
            progressDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Both subscriptions deliver on the main thread, because their callbacks update list rows and
     * show toasts.
     */
    private void setupProgress() {
        // Progress is followed only while the activity reports an active download. The
        // subscription is added to the activity's composite disposable and removed from it when
        // this fragment's view is destroyed.
        if (HomeActivity.isDownloadingTitle && ((HomeActivity) getActivity()).progressObservable != null) {
            ((HomeActivity) getActivity()).compositeDisposable.add(((HomeActivity) getActivity()).progressObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(progressObserver()));
        }
        // The extraction observer is attached only when the stored current download has status 3
        // and the activity holds an extraction observable.
        DownloadEntity currentDownloadEntity = PrefUtils.getCurrentDownloadEntity();
        if (currentDownloadEntity != null && currentDownloadEntity.getDownloadStatus() == 3 && ((HomeActivity) getActivity()).extractZipObservable != null) {
            ((HomeActivity) getActivity()).compositeDisposable.add(((HomeActivity) getActivity()).extractZipObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(getZipExtractObserver()));
        }
    }

    /**
     * Runs only when no title is downloading and the stored queue exists and is empty. Each title
     * marked DOWNLOADED in the database is checked in the background for a newer edition, and a
     * title with one is queued. A failed check queues nothing.
     */
    private void checkForEditionUpdates(){
        if(!HomeActivity.isDownloadingTitle &&  PrefUtils.getDownloadList()!=null && PrefUtils.getDownloadList().isEmpty()) {
            for (Title title : titleList.getTitleList()){
                // One database read per title, on the main thread.
                if(AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(title.getProductKey())==Constants.DOWNLOADED){
                    ((HomeActivity)getActivity()).compositeDisposable.add(TitleUtils.checkEditionUpdate(title).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).subscribeWith(new DisposableSingleObserver<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    if(aBoolean){
                                        DownloadUtils.enqueueDownloadToList(title.getProductKey());
                                        // The first title queued starts the queue, as the row's
                                        // download button does; the others wait their turn.
                                        if (!HomeActivity.isDownloadingTitle && PrefUtils.getDownloadList().size() == 1) {
                                            ((HomeActivity) getActivity()).checkPermissionsAndDownload();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            }));
                }
            }
        }

    }

    /**
     * On success the title is marked DOWNLOADED in the database, its logo path is updated in both
     * the list and the view model, its row is redrawn, and the activity is asked to fetch manifest
     * files. The title then gets status 1 in the view model and is taken off the download queue
     * after all of this state is written.
     */
    public DisposableSingleObserver<Title> getZipExtractObserver() {
        return new DisposableSingleObserver<Title>() {
            @Override
            public void onSuccess(Title title) {
                String logoPath = TitleUtils.getTitleLogoPath(title);
                AppDatabase.getInstance(mContext).titleDao().setTitleDownloadedStatus(Constants.DOWNLOADED, title.getProductKey());
                int titleArrayIndex = TitleUtils.getIndexOfTitleObject(titleArrayList, title.getProductKey());
                // An index of -1 means the title is not in the shown list, for example after the
                // user removed it; the database and queue are still updated below.
                if (titleArrayIndex != -1 && titleArrayIndex < titleArrayList.size()) {
                    titleArrayList.get(titleArrayIndex).setLogoPath(logoPath);
                    titleList.getTitle(title.getProductKey()).setLogoPath(logoPath);
                    titlesListAdapter.notifyItemChanged(titleArrayIndex);
                }
                PrefUtils.getCurrentDownloadEntity().setDownloadStatus(1);
                ((HomeActivity) getActivity()).downloadManifestFiles(false);
                title.setDownloadStatus(1);
                titleList.setTitle(title);
                DownloadUtils.dequeFromDownloadList(title.getProductKey());
            }

            @Override
            public void onError(Throwable e) {
                // reset UI
                DownloadEntity currentDownloadEntity = PrefUtils.getCurrentDownloadEntity();
                // The stored entity gets status 2. If sample content is on disk the title is still
                // marked DOWNLOADED, so a tap on its row opens the index; otherwise it gets
                // database status 2.
                currentDownloadEntity.setDownloadStatus(2);
                int titleArrayIndex = TitleUtils.getIndexOfTitleObject(titleArrayList, currentDownloadEntity.getTitle().getProductKey());
                if (TitleUtils.sampleContentExist(currentDownloadEntity.getTitle())) {
                    AppDatabase.getInstance(mContext).titleDao().setTitleDownloadedStatus(Constants.DOWNLOADED, currentDownloadEntity.getTitle().getProductKey());
                } else {
                    AppDatabase.getInstance(mContext).titleDao().setTitleDownloadedStatus(2, currentDownloadEntity.getTitle().getProductKey());
                }
                if (titleArrayIndex != -1 && titleArrayIndex < titleArrayList.size()) {
                    // The row's bar is reset to 0 so that the failed download no longer shows
                    // partial progress.
                    titleArrayList.get(titleArrayIndex).setDownloadPercentage(0);
                    titlesListAdapter.notifyItemChanged(titleArrayIndex);
                }
                Toast.makeText(mContext, "Error Extracting Contents. Please Try Again", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Each call makes a new observer and keeps it in progressDisposable, replacing the previous
     * reference. An error shows 0 and completion shows 100 through the same path as normal values.
     */
    public DisposableObserver<Integer> progressObserver() {
        return progressDisposable = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer aInteger) {
                updateProgressViews(aInteger);
            }

            @Override
            public void onError(Throwable e) {
                updateProgressViews(0);
            }

            @Override
            public void onComplete() {
                updateProgressViews(100);
            }
        };
    }

    /**
     * Progress always applies to the current download entity from preferences, not to a value
     * carried in the stream. For example, 45 for a title at index 2 sets that list item's
     * percentage to 45 and redraws row 2. At 100 an analytics event names the title.
     */
    public void updateProgressViews(int progress) {
        DownloadEntity currentDownloadEntity = PrefUtils.getCurrentDownloadEntity();
        if (progress == 100) {
            Bundle bundle = new Bundle();
            bundle.putString("addedResourcesName", currentDownloadEntity.getTitle().getTitleName());
            getFirebaseAnalytics().logEvent("Added_Resources", bundle);
        }
        int titleArrayIndex = TitleUtils.getIndexOfTitleObject(titleArrayList, currentDownloadEntity.getTitle().getProductKey());
        if (titleArrayIndex != -1 && titleArrayIndex < titleArrayList.size()) {
            titleArrayList.get(titleArrayIndex).setDownloadPercentage(progress);
            titlesListAdapter.notifyItemChanged(titleArrayIndex);
        }
    }

    /**
     * On success the loading view is hidden, the title and bundle lists are reloaded into the view
     * models, and the activity sets up billing and checks vouchers. The list is then built or
     * refreshed. Errors are ignored, so the loading view stays up.
     */
    public DisposableSingleObserver<Boolean> dbSyncObserver() {
        return new DisposableSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                showLoadingView(View.GONE);
                titleList.setTitleList(TitleUtils.getTitles());
                // Bundles are derived from the list set on the line above, so the order of these
                // two calls matters.
                bundleList.setBundleList(TitleUtils.getBundles(titleList.getTitleList()));
                ((HomeActivity) getActivity()).setUpBillingClient();
                ((HomeActivity) getActivity()).checkAvailableSNVouchers(false);
                if (PrefUtils.isFirstLaunch()) {
                    // Cleared before the list is built, so a later onViewCreated takes the branch
                    // that builds the list right away.
                    PrefUtils.markFirstLaunch(false);
                    setupTitleList();
                    // Must follow setupTitleList: its call to getHomeTitleList saves the title
                    // order when none is stored, and enqueFreeTitles drops any queued key missing
                    // from that stored order.
                    enqueFreeTitles(titleList.getTitleList());
                    ((HomeActivity) getActivity()).checkPermissionsAndDownload();
                } else {
                    // After first launch the existing adapter is given the freshly ordered list;
                    // the adapter is created only if the view never built it.
                    if (titlesListAdapter != null) {
                        titlesListAdapter.updateTitleList(getHomeTitleList());
                    } else {
                        setupTitleList();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    private boolean isManifestAndCatalogDownloaded() {
        // The manifest file is named after the product_key_name string resource plus ".json", and
        // the catalog always has the fixed name catalog.json in its own store directory.
        String manifestPath = TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator + getResources().getString(R.string.product_key_name) + ".json";
        String catalogPath = TitleSchemaHelper.getCatalogStorePath(mContext) + File.separator + "catalog.json";
        return FileUtils.checkIfExist(manifestPath) && FileUtils.checkIfExist(catalogPath);
    }

    /**
     * Makes the toolbar the activity's action bar and replaces the up indicator with a menu icon,
     * so the home item handled in onOptionsItemSelected opens the drawer. The text title is hidden
     * in favour of the logo view.
     */
    private void setupToolbar(Toolbar mToolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ImageView logoImage = mToolbar.findViewById(R.id.toolbar_logo);
        logoImage.setVisibility(View.VISIBLE);
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            actionbar.setDisplayShowTitleEnabled(false);
        }
    }

    private void setupTitleList() {
        // Sets the header text, then builds the adapter from getHomeTitleList and passes this
        // class's simple name along with the click and drag callbacks.
        productNameView.setText(PrefUtils.getProductName());
        titlesListAdapter = new TitlesListAdapter(mContext, getHomeTitleList(), this.getClass().getSimpleName(), new TitlesListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Title item) {
                // The active title is set in the shared view model before any navigation, because
                // the screens opened below read it from there.
                activeTitle.setTitle(titleList.getTitle(item.getProductKey()));
                // A downloaded title opens by kind: a QA title opens its dashboard, a buzz title
                // opens only when its splash file is on disk and otherwise does nothing, and any
                // other title opens its index. A title that is not downloaded opens its web link
                // if it is external, or else its detail screen with an analytics event.
                if (AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(item.getProductKey()) == Constants.DOWNLOADED) {
                    if (item.isQATitle()) {
                        launchTestzappDashboard(true);
                    } else if (item.isBuzz()) {
                        if (FileUtils.checkIfExist(BuzzHelper.getBuzzRootDirectory() + File.separator + "BUZZ_Splash_SML")) {
                            handleBuzzIntegration("home", false);
                        }
                    } else {
                        openIndex(0, item.isQATitle(), HierarchicalListAdapter.BoxRowView);
                    }
                } else if (item.isExternalLink()) {
                    launchWebViewFragment(item.getLink(), false, true, true);
                } else {
                    sendMixpanelEventForTitleInfo(item.getTitleName(), "Home");
                    launchTitleDetailFragment(true);
                }
            }

            @Override
            public void onButtonCLick(final Title item) {
                // Needs a connection. A title the database already lists as DOWNLOADED is ignored;
                // any other title is queued and the download is started at once if none is
                // running, or else the user is told it will follow.
                if (NetworkInfoUtility.isConnectedToInternet()) {
                    if (AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(item.getProductKey()) != Constants.DOWNLOADED) {
                        DownloadUtils.enqueueDownloadToList(item.getProductKey());
                        if (!HomeActivity.isDownloadingTitle) {
                            ((HomeActivity) getActivity()).checkPermissionsAndDownload();
                        } else {
                            Toast.makeText(mContext, "Download will start after current download is finished", Toast.LENGTH_SHORT).show();
                        }
                        // The redemption message is shown only when one of the two lookups gives a
                        // non-empty text.
                        if (DataManager.isSNOrVoucherRedeemedForTitle(item)) {
                            String toastMsg = "";
                            if (DataManager.isVoucherRedeemedForTitle(item)) {
                                toastMsg = DataManager.getVoucherRedeemedMessage(item);
                            } else if (DataManager.isSNFoundForTitle(item)) {
                                toastMsg = DataManager.getSNFoundMessage(item);
                            }
                            if (!toastMsg.isEmpty()) {
                                Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "Please Connect to Internet ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDragAndDrop(ArrayList<Title> mTitleList) {
                // The adapter passes its list in the new order; only the product keys are saved to
                // preferences.
                titleArrayList = mTitleList;
                saveRearrangedTitleInfoToPreference();
            }

            @Override
            public void onRemove(ArrayList<Title> mTitleList, Title mTitle) {
                // Removal changes only the shown order saved to preferences; nothing is deleted
                // from the database here.
                titleArrayList = mTitleList;
                Bundle bundle = new Bundle();
                bundle.putString("removed_resource_name", mTitle.getTitleName());
                getFirebaseAnalytics().logEvent("Removed_Resource", bundle);
                saveRearrangedTitleInfoToPreference();
            }
        });
        // Change animations are turned off, so the many notifyItemChanged calls from progress
        // updates redraw rows without a cross-fade.
        titlesListView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) titlesListView.getItemAnimator()).setSupportsChangeAnimations(false);
        titlesListView.setAdapter(titlesListAdapter);
        titlesListView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        titlesListView.setClickable(true);
        // The touch helper gives the adapter drag and swipe gestures, which report back through
        // onDragAndDrop and onRemove.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(titlesListAdapter, true);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(titlesListView);
    }

    private ArrayList<Title> getHomeTitleList() {
        // The null adapter test is checked first, so on the first call the still-null
        // titleArrayList is never dereferenced and is loaded from TitleUtils. Later calls keep the
        // in-memory list unless it is empty.
        if (titlesListAdapter == null || titleArrayList.isEmpty()) {
            titleArrayList = new ArrayList<>(TitleUtils.getTitles());
        }
        // A stored order, if one exists, is applied to the list; otherwise the current order is
        // saved, so the first run stores the catalog order.
        if (PrefUtils.getRearrangedTitleList() != null) {
            updateRearrangedTitleInfoFromPreference();
        } else {
            saveRearrangedTitleInfoToPreference();
        }
        return titleArrayList;
    }

    private void setupNavigationDrawer(View view, Toolbar mToolbar, Drawable squareDrawableForHeader) {
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        // The drawer header is the navigation view's first header view.
        View mHeader = navigationView.getHeaderView(0);
        txtNavUsername = (TextView) mHeader.findViewById(R.id.txtNavUser);
        ImageView navDrawerImage = (ImageView) mHeader.findViewById(R.id.imgNavDrawerHeader);
        txtNavUsername.setText(PrefUtils.getSkyscapeCustomerId());
        navDrawerImage.setImageDrawable(squareDrawableForHeader);
        // Both items are found by position, so the sign-in or sign-out item must be the menu's
        // first entry and delete-account its tenth.
        mSignInOut = navigationView.getMenu().getItem(0);
        deletMyAccount = navigationView.getMenu().getItem(9);
        // A signed-out user gets the sign-in label, has no delete option, and any pending deletion
        // flag and time are cleared.
        if (PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
            inflateSignInView();
            deletMyAccount.setVisible(false);
            PrefUtils.setDeleteMyAccountSelected(false);
            PrefUtils.setDeleteMyAccountTime(0);
        } else {
            inflateSignOutView();
            deletMyAccount.setVisible(true);
        }
        // The toggle links the toolbar's menu icon with the drawer's open and closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_about:
                        launchAboutScreenFragment(true);
                        break;
                    case R.id.nav_faq:
                        launchWebViewFragment("https://faq.vendor.example/FAQ/App/MiniSMLfaqpage.html", true, false, true);
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.nav_medbeats:
                        Bundle bundle = new Bundle();
                        getFirebaseAnalytics().logEvent("Opened_Medbeats", bundle);
                        // Picks one of two web pages depending on whether the nursing_beats string
                        // resource contains the given text.
                        if(getResources().getString(R.string.nursing_beats).contains("NurseBeats")){
                            launchWebViewFragment("https://nursebeats.vendor.example/",false, true, true);
                        }else {
                            launchWebViewFragment("https://medbeats.vendor.example/",false, true, true);
                        }
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.nav_purchase:
                        launchPurchaseFragment(true);
                        break;
                    case R.id.nav_rate_app:
                        rateApp();
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.nav_report_issue:
                        reportIssue();
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.nav_send_feedback:
                        sendFeedback();
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.nav_share_app:
                        shareApp();
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.delete_my_account:
                        // Confirming stores the flag and the current time before the deletion page
                        // opens. That time starts the five-minute window measured by
                        // isAccountDeletedLinkExpired, and the flag makes onResume recheck the
                        // account status.
                        DialogUtils.getTwoButtonDialog(getActivity(), "Delete Account",
                                "Are you sure you want to delete this account?", "Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrefUtils.setDeleteMyAccountSelected(true);
                                        PrefUtils.setDeleteMyAccountTime(new Date().getTime());
                                        launchWebViewFragment("https://www.vendor.example/DeleteAccount/DeleteMyAccount.aspx",false, true, true);
                                    }
                                }, "No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                        mDrawerLayout.closeDrawers();
                        break;

                    case R.id.nav_signin_out:
                        mDrawerLayout.closeDrawers();
                        skyscapeAccountLinkAction();
                        break;

                }
                // Returning false leaves the tapped item not shown as selected in the drawer.
                return false;
            }
        });
    }

    private void inflateSignOutView() {
        mSignInOut.setTitle("Sign Out");
        // The drawer shows the stored user name while signed in and the literal "anonymous" while
        // signed out.
        txtNavUsername.setText(PrefUtils.getSkyscapeUserName());
    }

    private void inflateSignInView() {
        mSignInOut.setTitle("Sign In");
        txtNavUsername.setText("anonymous");
    }

    private void showLoadingView(int visibility) {
        mLoadingBar.setVisibility(visibility);
        mLoadingText.setVisibility(visibility);
    }

    private void initRecentTopics() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any popup already shown under the "dialog" tag is removed in the same transaction, so
        // only one recent-topics popup is shown; the back stack entry lets Back dismiss it.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        RecentPopupFragment dialogFragment = new RecentPopupFragment();
        dialogFragment.show(ft, "dialog");
    }


    /**
     * Differs from reportIssue only in the header string passed under "contact_support_action".
     */
    private void sendFeedback() {
        Bundle bundle = new Bundle();
        String screenName = getResources().getString(R.string.header_send_feedback);
        bundle.putString("contact_support_action", screenName);
        ContactSupportFragment contactSupportFragment = new ContactSupportFragment();
        contactSupportFragment.setArguments(bundle);
        launchContactSupportFragment(contactSupportFragment, true);
    }


    private void reportIssue() {
        Bundle bundle = new Bundle();
        String screenName = getResources().getString(R.string.header_report_issue);
        bundle.putString("contact_support_action", screenName);
        ContactSupportFragment contactSupportFragment = new ContactSupportFragment();
        contactSupportFragment.setArguments(bundle);
        launchContactSupportFragment(contactSupportFragment, true);
    }

    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_via));
        String appName = getResources().getString(R.string.longName);
        String appLink = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();

        // The resource format gets the app name first and the store link second.
        String appLinkChunk = String.format(getResources().getString(R.string.app_link_description), appName, appLink);

        try {
            sendIntent.putExtra(Intent.EXTRA_TEXT, appLinkChunk);
            Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, appLink);
            Bundle facebookBundle = new Bundle();
            final String facebookPackage = "com.facebook.katana";
            facebookBundle.putBundle(facebookPackage, bundle);
            // For the package named here, the chooser swaps in a bundle that holds only the store
            // link, so that app receives the bare link rather than the formatted text.
            shareIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, facebookBundle);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            // With no app able to share, the user id is set on crash reporting and a toast
            // explains why nothing opened.
            FirebaseCrashlytics.getInstance().setUserId(userId);
            Toast.makeText(mContext, getResources().getString(R.string.install_app_to_share), Toast.LENGTH_SHORT).show();
        }
    }

    private void rateApp() {
        // Opens the store page for this package with a view intent; a device with no handler gets
        // a toast instead.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ex) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
            Toast.makeText(mContext, getResources().getString(R.string.install_play_store), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stores only product keys, in the current order of titleArrayList;
     * updateRearrangedTitleInfoFromPreference rebuilds the list from them.
     */
    private void saveRearrangedTitleInfoToPreference() {
        ArrayList<String> rearrangedTitleList = new ArrayList<>();
        for (Title title : titleArrayList) {
            rearrangedTitleList.add(title.getProductKey());
        }
        PrefUtils.setRearrangedTitleList(rearrangedTitleList);
    }

    private void updateRearrangedTitleInfoFromPreference() {
        // Titles missing from the stored order are appended at the end only when their download
        // status is 0, and every other missing title is dropped. For example, stored [A, C] and
        // list [A, B, C, D], with B at status 0 and D not, gives keys [A, C, B]. Titles are then
        // taken from the view model by key, and keys it does not know are skipped.
        ArrayList<String> rearrangedTitleKeysList = PrefUtils.getRearrangedTitleList();
        for (Title title : titleArrayList) {
            if (!rearrangedTitleKeysList.contains(title.getProductKey())) {
                if (title.getDownloadStatus() == 0) {
                    rearrangedTitleKeysList.add(title.getProductKey());
                }
            }
        }
        if (rearrangedTitleKeysList != null) {
            ArrayList<Title> rearrangedTitleList = new ArrayList<>();
            for (String productKey : rearrangedTitleKeysList) {
                if (titleList.getTitle(productKey) != null)
                    rearrangedTitleList.add(titleList.getTitle(productKey));
            }
            titleArrayList = rearrangedTitleList;
        }

    }

    private void skyscapeAccountLinkAction() {
        // A null or "anonymous" id opens the login screen; any other id is offered a sign-out
        // confirmation.
        String savedSsoToken = PrefUtils.getSkyscapeCustomerId();
        if (savedSsoToken != null && !savedSsoToken.equals("anonymous")) {
            DialogUtils.getTwoButtonDialog(getActivity(), getResources().getString(R.string.app_name),
                    "Do you want to Sign Out?", "YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sign-out resets the drawer at once, unlinks the account and sets
                            // userId to "anonymous" for the buttons on this screen.
                            inflateSignInView();
                            deletMyAccount.setVisible(false);
                            SkyscapeAccountUtils.accountUnlinkAction(PrefUtils.getSkyscapeCustomerId());
                            userId = "anonymous";
                            dialog.dismiss();
                        }
                    }, "NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            Bundle bundle = new Bundle();
            // The login screen gets an empty argument bundle.
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setArguments(bundle);
            launchLoginFragment(loginFragment, true);
        }
    }

    private void enqueFreeTitles(ArrayList<Title> titleList) {
        ArrayList<String> downloadList = new ArrayList<>();
        // Starts from the stored queue when there is one, so titles already queued keep their
        // place.
        if (PrefUtils.getDownloadList() != null) {
            downloadList = PrefUtils.getDownloadList();
        }
        for (Title item : titleList) {
            if (!downloadList.contains(item.getProductKey())) {
                // Only not-downloaded, free, non-external titles that are not already queued are
                // appended.
                if (item.getDownloadStatus() == Constants.NOTDOWNLOADED && item.getContentType() == Constants.FREE && !item.isExternalLink()) {
                    downloadList.add(item.getProductKey());
                }
            }
        }
        ArrayList<String> titleOrderList = PrefUtils.getRearrangedTitleList();
        if (titleOrderList != null) {
            // Queued keys absent from the stored title order are removed; the i-- re-checks the
            // same index after the shift. For example, queue [X, Y, Z] with Y unordered removes Y
            // at i = 1, then checks Z at i = 1.
            for (int i=0; i< downloadList.size(); i++) {
                if (!titleOrderList.contains(downloadList.get(i))){
                    downloadList.remove(i);
                    i--;
                }
            }
        }
        PrefUtils.setDownloadList(downloadList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shop icon is tinted white after the menu is inflated.
        inflater.inflate(R.menu.home_toolbar_menu, menu);
        MenuItem shopItem = menu.findItem(R.id.action_shop);
        AppUtils.tintMenuIcon(getActivity().getApplicationContext(), shopItem, R.color.White);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            // The home item is the menu icon set in setupToolbar, so it opens the drawer from the
            // start edge.
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;

            case R.id.action_shop:
                launchPurchaseFragment(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void trackQueriousAiLaunchedEvent() {
        Bundle bundle = new Bundle();
        // The event is always logged with AccessedFrom set to Topic.
        bundle.putString("AccessedFrom", "Topic");
        getFirebaseAnalytics().logEvent("Opened_Querious_AI_Screen", bundle);
    }

    public FirebaseAnalytics getFirebaseAnalytics(){
        // Created on first use and cached; it needs mContext, so it must not be called before
        // onCreate.
        if(firebaseAnalytics==null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        return firebaseAnalytics;
    }

    private void checkIfUserExist(String user) {
        // A client is built on each call. Only a response with an error body is examined: its JSON
        // is read as UserExistResponse, and any account status other than "Active" (case ignored)
        // signs the user out locally and clears the deletion time.
        ConstellationAPI constellationAPI = RetrofitClient.getInstance("https://api.vendor.example/api/").create(ConstellationAPI.class);
        Call<UserExistResponse> call = constellationAPI.checkIfUserExist(user);
        call.enqueue(new Callback<UserExistResponse>() {
            @Override
            public void onResponse(Call<UserExistResponse> call, Response<UserExistResponse> response) {
                if (response != null && response.errorBody() != null) {
                    try {
                        // An IOException while reading the body leaves the account as it is; a
                        // failed call does the same.
                        UserExistResponse userExistResponse = new Gson().fromJson(response.errorBody().string(), UserExistResponse.class);
                        if (userExistResponse != null && userExistResponse.getData() != null && userExistResponse.getData().getAccountStatus() != null) {
                            String status = userExistResponse.getData().getAccountStatus();
                            if (!status.equalsIgnoreCase("Active")) {
                                inflateSignInView();
                                deletMyAccount.setVisible(false);
                                SkyscapeAccountUtils.accountUnlinkAction(user);
                                userId = "anonymous";
                                PrefUtils.setDeleteMyAccountTime(0);
                            }
                        }

                    } catch (IOException e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<UserExistResponse> call, Throwable t) {

            }

        });
    }

    public boolean isAccountDeletedLinkExpired() {
        // A stored time of 0 means no deletion is pending, and a stored time later than now also
        // returns false.
        long timeInMillis = new Date().getTime();
        long deleteAccountLinkTime = PrefUtils.getDeleteMyAccountTime();
        if (deleteAccountLinkTime > 0 && timeInMillis > deleteAccountLinkTime) {
            // Whole elapsed minutes must exceed 5 for the link to count as
            // expired. For example, 360000 ms since the stored time gives 6 minutes, so this
            // returns true.
            int minutes = (int) ((timeInMillis - deleteAccountLinkTime) / (1000 * 60));
            return minutes > 5;
        } else {
            return false;
        }
    }

    private void determineAdvertisingInfo() {
        // Runs off the main thread, since getAdvertisingIdInfo blocks on Play services.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                    // With ad tracking limited the stored id is cleared to null; otherwise an
                    // analytics event is logged only when the id is new or has changed, and the id
                    // is then stored.
                    if (!adInfo.isLimitAdTrackingEnabled()){
                        String androidID = adInfo.getId();
                        if (PrefUtils.getAddvertisingId() ==null || !PrefUtils.getAddvertisingId().equals(androidID)){
                            Bundle bundle = new Bundle();
                            bundle.putString("advertising_id", androidID);
                            getFirebaseAnalytics().logEvent("advertising_id_event", bundle);
                        }
                        PrefUtils.storeAddvertisingID(androidID);
                    }else
                        PrefUtils.storeAddvertisingID(null);

                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // A Play services or I/O failure leaves the stored id as it was.
                    e.printStackTrace();
                }
            }
        });
    }
}

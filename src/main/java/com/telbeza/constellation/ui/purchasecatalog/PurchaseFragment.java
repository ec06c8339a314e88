/*
 * Hosts the store screen: a list of titles for sale and a swipeable slider of bundles, both fed
 * from view models shared across the activity. Tapping a title or bundle opens its details. Its
 * buy button checks connectivity and Play Services, hands the product keys to the billing manager,
 * logs the choice, then restores or purchases. The affected titles are then added to the home
 * screen fragment's list and to the saved rearranged order. The screen is locked to portrait, and
 * the toolbar's up arrow pops the back stack.
 */
package com.telbeza.constellation.ui.purchasecatalog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.constellation.R;
import com.telbeza.constellation.billing.BillingHelper;
import com.telbeza.constellation.billing.BillingManager;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.repository.models.Bundles;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.home.HomeScreenFragment;
import com.telbeza.constellation.ui.home.TitlesListAdapter;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.viewmodels.BundleListViewModel;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseFragment extends BaseFragment {

    private RecyclerView titlesListView;
    private Context mContext;
    private Toolbar mToolbar;
    private TitleViewModel activeTitle;
    private TitleListViewModel titleList;
    private BundleListViewModel bundleList;
    private ViewPager bundlesSliderView;
    /**
     * Looked up by tag in onCreateView. The buy handlers add titles to its list, so a fragment
     * with that tag must exist in the same fragment manager.
     */
    private HomeScreenFragment homeScreenFragment;
    private FloatingActionButton fabLeft, fabRight;
    /**
     * Created in onCreateView and recreated in onResume if it is null; both buy handlers log
     * through it.
     */
    FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the Menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // These view models are scoped to the activity, so they share state, such as the selected
        // title, with other fragments of the same activity.
        activeTitle = ViewModelProviders.of(getActivity()).get(TitleViewModel.class);
        titleList = ViewModelProviders.of(getActivity()).get(TitleListViewModel.class);
        bundleList = ViewModelProviders.of(getActivity()).get(BundleListViewModel.class);

        View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        mContext = getActivity().getApplicationContext();
        mToolbar = view.findViewById(R.id.header_skyscape_toolbar);
        setupToolBar();
        titlesListView = view.findViewById(R.id.rvTitlesList);
        setupTitlesListView();
        bundlesSliderView = view.findViewById(R.id.sliderView);
        fabLeft = view.findViewById(R.id.navigate_left);
        fabRight = view.findViewById(R.id.navigate_right);
        // The slider handlers use homeScreenFragment and firebaseAnalytics, which are assigned
        // just below. They are read only on click, after this method has returned.
        setupBundlesSliderView();
        homeScreenFragment = (HomeScreenFragment) getFragmentManager().findFragmentByTag("HomeScreenFragment");
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("Accessed_Store", bundle);


        return view;
    }


    private void setupBundlesSliderView() {
        // The adapter keeps the view model's list, and the arrow buttons below bound their moves
        // by that list's size.
        BundleListAdapter bundleListAdapter = new BundleListAdapter(mContext, bundleList.getBundleList(), new BundleListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Bundles bundles) {
                launchTitleDetailFragment(bundles, true);
            }

            @Override
            public void onButtonCLick(Bundles bundles) {

                if (NetworkInfoUtility.isConnectedToInternet()) {
                    if (BillingHelper.Companion.checkGooglePlayServices(mContext)) {
                        HashMap<String, String> productKeyMap = new HashMap<>();
                        // Joins the product keys of every title in the bundle. The brackets are
                        // stripped from the list's string form, so [K1, K2] becomes K1, K2 under
                        // the ProductKey entry.
                        String productKeyList = TitleUtils.getBundleTitlesProductKeyList(bundleList.getBundle(bundles.getProductID())).toString().replace("[", "").replace("]", "");
                        productKeyMap.put("ProductKey", productKeyList);
                        BillingManager.INSTANCE.setJsonData(productKeyMap);
                        //Logging the event of getting purchased
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", bundles.getProductID());
                        bundle.putString("productName", bundles.getTitle());
                        firebaseAnalytics.logEvent("Chose_To_Purchase", bundle);
                        // Mirrors the adapter's button label: purchase values 1 and 2 restore, and
                        // any other value starts a new purchase.
                        if (bundles.isPurchased() == 1 || bundles.isPurchased() == 2) {
                            BillingManager.INSTANCE.restore(bundles.getProductID());
                        } else {
                            BillingManager.INSTANCE.purchase(getActivity(), bundles.getProductID());
                        }
                        // Each title in the bundle is appended to the home list only if not
                        // already present, and its product key is recorded in the rearranged
                        // order.
                        for (Title title : bundles.getTitlesList()) {
                            if (!homeScreenFragment.titleArrayList.contains(title))
                                homeScreenFragment.titleArrayList.add(title);
                            saveToRearrageTitlePreferenceList(title);
                        }
                    } else {
                        Toast.makeText(mContext, "Cannot connect with Google Play Services", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bundlesSliderView.setAdapter(bundleListAdapter);
        // The arrows hide only for exactly one bundle; an empty list takes the else branch and
        // shows them.
        if (bundleList.getBundleList().size() == 1) {
            fabLeft.hide();
            fabRight.hide();
        } else {
            fabLeft.show();
            fabRight.show();
        }

        fabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only while a previous page exists; on page 0 the tap does nothing.
                if (bundlesSliderView.getCurrentItem() - 1 >= 0)
                    bundlesSliderView.setCurrentItem(bundlesSliderView.getCurrentItem() - 1, true);
            }
        });

        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while a next page exists. With three bundles, a tap at index
                // 2 does nothing, since 3 is not below the size 3.
                if (bundlesSliderView.getCurrentItem() + 1 < bundleList.getBundleList().size())
                    bundlesSliderView.setCurrentItem(bundlesSliderView.getCurrentItem() + 1, true);
            }
        });

    }

    private void setupTitlesListView() {
        // The titles come from the list view model's purchase list. The drag and remove callbacks
        // are empty, so only item clicks and buy taps react.
        TitlesListAdapter listAdapter = new TitlesListAdapter(mContext, titleList.getTitleListForPurchase(), this.getClass().getSimpleName(), new TitlesListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Title title) {
                activeTitle.setTitle(title);
                sendMixpanelEventForTitleInfo(title.getTitleName(), "Purchase Screen");
                launchTitleDescriptionFragment(true);
            }

            @Override
            public void onDragAndDrop(ArrayList<Title> mTitleVector) {

            }

            @Override
            public void onButtonCLick(Title title) {

                if (NetworkInfoUtility.isConnectedToInternet()) {
                    if (BillingHelper.Companion.checkGooglePlayServices(mContext)) {
                        // Titles with content type 0 skip all of this, and no message is shown.
                        if (title.getContentType() != 0) {
                            HashMap<String, String> productKeyMap = new HashMap<>();
                            // The product key comes from the title that the list view model finds
                            // by the current edition's product ID, not from the clicked title
                            // object.
                            String productKey = titleList.getTitleByProductId(title.getCurrentEditionInAppProductID()).getProductKey();
                            productKeyMap.put("ProductKey", productKey);
                            BillingManager.INSTANCE.setJsonData(productKeyMap);
                            //Logging the event of getting purchased
                            Bundle bundle = new Bundle();
                            bundle.putString("productId", title.getCurrentEditionInAppProductID());
                            bundle.putString("productName", title.getTitleName());
                            firebaseAnalytics.logEvent("Chose_To_Purchase", bundle);
                            // Restores when DataManager reports the title as already bought
                            // in-app. Otherwise it starts a purchase with the activity as the
                            // billing host.
                            if (DataManager.isInAppPurchasedForTitle(title)) {
                                BillingManager.INSTANCE.restore(title.getCurrentEditionInAppProductID());
                            } else {
                                BillingManager.INSTANCE.purchase(getActivity(), title.getCurrentEditionInAppProductID());
                            }
                            if (!homeScreenFragment.titleArrayList.contains(title))
                                homeScreenFragment.titleArrayList.add(title);
                            saveToRearrageTitlePreferenceList(title);
                        }
                    } else {
                        Toast.makeText(mContext, "Cannot connect with Google Play Services", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Please Connect to Internet ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRemove(ArrayList<Title> mTitleVector, Title title) {

            }
        });

        titlesListView.setItemAnimator(new DefaultItemAnimator());
        titlesListView.setAdapter(listAdapter);
        titlesListView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

    }

    private void setupToolBar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // The activity must be an AppCompatActivity. The title text is hidden and the home button
        // is shown as an up arrow.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void saveToRearrageTitlePreferenceList(Title title) {
        // If the stored list is null, nothing is saved. Otherwise the title's product key is
        // appended only once, so repeated buys keep a single entry.
        ArrayList<String> rearrangedTitleArrayList = PrefUtils.getRearrangedTitleList();
        if (rearrangedTitleArrayList != null) {
            if (!rearrangedTitleArrayList.contains(title.getProductKey())) {
                rearrangedTitleArrayList.add(title.getProductKey());
                PrefUtils.setRearrangedTitleList(rearrangedTitleArrayList);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up pops this fragment off the back stack, and the item is still passed on to the
            // superclass.
            getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers resumes that happen before the instance has been created.
        if (firebaseAnalytics == null)
            firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }
}

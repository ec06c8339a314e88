/*
 * Base class for screens shown in R.id.fragment_container. It gives subclasses helpers that swap
 * the fragment in that container, send analytics events gated by a resource flag, and run the Buzz
 * flow. That flow goes handleBuzzIntegration or checkForBuzzSplashDisplay →
 * launchBuzzSplashOrRegisterForBuzz → either the splash page plus reminder setup, or
 * handleUserRegistrationForBuzz → registerUserForBuzz → callBuzzInviteApi/buildBuzzInviteParams →
 * launchBuzzWebViewFragment. Shared state is the userId field used to tag Crashlytics reports,
 * plus profile values read through PrefUtils. Almost every helper uses getFragmentManager(),
 * getActivity() or getResources(), so the fragment must be attached when they are called.
 */
package com.telbeza.constellation.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.analytics.AnalyticsManager;
import com.telbeza.constellation.analytics.AnalyticsUtils;
import com.telbeza.constellation.buzz.BuzzHelper;
import com.telbeza.constellation.buzz.BuzzNotificationHelper;
import com.telbeza.constellation.buzz.BuzzWebViewFragment;
import com.telbeza.constellation.data.remote.ConstellationAPI;
import com.telbeza.constellation.data.remote.RetrofitClient;
import com.telbeza.constellation.repository.models.Bundles;
import com.telbeza.constellation.repository.models.IndexItem;
import com.telbeza.constellation.ui.about.AboutFragment;
import com.telbeza.constellation.ui.account.LoginFragment;
import com.telbeza.constellation.ui.account.RegistrationFragment;
import com.telbeza.constellation.ui.contactsupport.ContactSupportFragment;
import com.telbeza.constellation.ui.favouritesnotes.FavouritesNotesFragment;
import com.telbeza.constellation.ui.index.HierarchicalListFragment;
import com.telbeza.constellation.ui.purchasecatalog.PurchaseFragment;
import com.telbeza.constellation.ui.queriousai.QueriousWebViewFragment;
import com.telbeza.constellation.ui.question.QuestionFragment;
import com.telbeza.constellation.ui.questionlist.QuestionListFragment;
import com.telbeza.constellation.ui.quiz.QuizTabsFragment;
import com.telbeza.constellation.ui.quizlist.QuizListFragment;
import com.telbeza.constellation.ui.testzappdashboard.StatsFragment;
import com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragment;
import com.telbeza.constellation.ui.titledetail.TitleDetailFragment;
import com.telbeza.constellation.ui.titleindexes.SelectIndexFragment;
import com.telbeza.constellation.ui.topic.TopicFragment;
import com.telbeza.constellation.ui.universalsearch.UniversalSearchFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.PrefUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply their own view. The helpers here assume the host layout has
 * R.id.fragment_container and that the fragment is attached, since none of them checks for a null
 * manager or activity.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Customer id is read once, when the fragment object is constructed. It is used only to tag
     * Crashlytics in catch blocks, and onResume reads it again if it was null at construction.
     */
    private String userId = PrefUtils.getSkyscapeCustomerId();

    /**
     * Left abstract so each screen must inflate and return its own layout; the base class builds
     * no view.
     */
    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the hierarchical index screen with the target position and row view in its arguments.
     * It replaces the container and always names the back-stack entry. currentIndex usually comes
     * from getIndexToOpen.
     */
    public void openIndex(int currentIndex, boolean indexFromTopic, int indexRowView)
    {
        HierarchicalListFragment hierarchicalListFragment = new HierarchicalListFragment();
        Bundle bundle = new Bundle();

        /*
            If the index to open is not found in the index list then the value of current index is -1.
            In that case, we open the index at the first position.
         */
        if (currentIndex == -1 && !indexFromTopic) {
            bundle.putInt("Index Position", 0);
        } else {
            // When indexFromTopic is true, -1 passes through unchanged. For example, (-1, false)
            // stores 0, (-1, true) stores -1, and (3, either) stores 3.
            bundle.putInt("Index Position", currentIndex);
        }

        // The "Index Position" and "Index Row View" keys must match the ones
        // HierarchicalListFragment reads from its arguments.
        bundle.putInt("Index Row View", indexRowView);

        hierarchicalListFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment fills the container now; the tag lets other code find
        // this one with findFragmentByTag.
        fragmentTransaction.replace(R.id.fragment_container, hierarchicalListFragment, "HierarchicalListFragment")
                .addToBackStack("HierarchicalListFragment");
        fragmentTransaction.commit();
    }

    /**
     * Linear search by file name that returns the first matching position, or -1 when nothing
     * matches or the list is empty. For example, names [a.htm, b.htm] searched for "b.htm" give 1.
     */
    public int getIndexToOpen(ArrayList<IndexItem> indexPageList, String openIndexFileName)
    {
        for(int index = 0; index < indexPageList.size(); index++)
        {
            try
            {
                // equals is called on the item's name, so an item with a null name throws, is
                // caught, and is skipped while the loop goes on. A null openIndexFileName simply
                // never matches.
                if(indexPageList.get(index).getFileName().equals(openIndexFileName))
                {
                    return index;
                }
            } catch (Exception exception)
            {
                // Only the user id is set and the stack trace printed; the exception itself is not
                // recorded here.
                FirebaseCrashlytics.getInstance().setUserId(userId);
                exception.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Every launch helper below follows this shape: replace the container's fragment, then commit.
     * The boolean only picks the back-stack name. addToBackStack(null) still adds the transaction,
     * so Back returns to the previous screen either way; false just leaves the entry unnamed, so
     * popBackStack(name, ...) cannot target it.
     */
    protected void launchTopicFragment(TopicFragment topicFragment, boolean addToBackstack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, topicFragment, "TopicFragment");
        fragmentTransaction.addToBackStack(addToBackstack ? "TopicFragment" : null);
        // commit() runs asynchronously and throws IllegalStateException once the host has saved
        // its state, so these helpers must be called while the fragment is active.
        fragmentTransaction.commit();
    }

    protected void launchHierarchicalList(HierarchicalListFragment hierarchicalListFragment, boolean addToBackStack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, hierarchicalListFragment, "HierarchicalListFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "HierarchicalListFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * No tag is given, so this SelectIndexFragment cannot be found with findFragmentByTag. The
     * same holds for the contact support, about, registration, favourites, purchase and both web
     * view helpers.
     */
    protected void launchSelectIndexFragment(boolean addToBackStack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new SelectIndexFragment());
        fragmentTransaction.addToBackStack(addToBackStack ? "SelectIndexFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * The caller builds and configures the ContactSupportFragment; this helper only places it.
     */
    protected void launchContactSupportFragment(ContactSupportFragment contactSupportFragment, boolean addToBackStack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, contactSupportFragment);
        fragmentTransaction.addToBackStack(addToBackStack ? "ContactSupportFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchAboutScreenFragment(boolean addToBackStack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new AboutFragment());
        fragmentTransaction.addToBackStack(addToBackStack ? "AboutFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * Each call makes a fresh dashboard with no arguments. The tag equals the class name so other
     * screens can look it up.
     */
    public void launchTestzappDashboard(boolean addToBackStack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new TestzappDashboardFragment(), "TestzappDashboardFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "TestzappDashboardFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * A new QuizTabsFragment is created on every call, so no tab state carries over from an
     * earlier instance.
     */
    public void launchQuizFragment(boolean addToBackStack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new QuizTabsFragment(), "QuizTabsFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "QuizTabsFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchQuizListFragment(boolean addToBackStack)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new QuizListFragment(), "QuizListFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "QuizListFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * The caller supplies the LoginFragment and its arguments. handleUserRegistrationForBuzz
     * passes true here and showDialogForAnonymousUser passes false.
     */
    public void launchLoginFragment(LoginFragment loginFragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, loginFragment, "LoginFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "LoginFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchRegistrationFragment(RegistrationFragment registrationFragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, registrationFragment);
        fragmentTransaction.addToBackStack(addToBackStack ? "RegistrationFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchQuestionListFragment(QuestionListFragment questionListFragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, questionListFragment, "QuestionListFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "QuestionListFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * The QuestionFragment arrives already configured by the caller; only its placement and tag
     * are set here.
     */
    public void launchQuestionFragment(QuestionFragment questionFragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, questionFragment, "QuestionFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "QuestionFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchStatsFragment(StatsFragment statsFragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, statsFragment, "StatsFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "StatsFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * Opens title details with no arguments, unlike the overload below that passes a Bundles
     * object.
     */
    public void launchTitleDetailFragment(boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new TitleDetailFragment(), "TitleDetailFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "TitleDetailFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * Both values travel in the arguments under "isLaunchFromHome" and "titleForQuerious", and
     * QueriousWebViewFragment must read them with the same keys. A null title is stored as null
     * because Bundle accepts null strings.
     */
    public void launchQuerious(boolean isLaunchFromHome, String titleForQuerious, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLaunchFromHome", isLaunchFromHome);
        bundle.putString("titleForQuerious", titleForQuerious);
        QueriousWebViewFragment queriousWebViewFragment = new QueriousWebViewFragment();
        queriousWebViewFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, queriousWebViewFragment, "QueriousWebViewFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "QueriousWebViewFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchFavouritesNotesFragment(boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new FavouritesNotesFragment());
        fragmentTransaction.addToBackStack(addToBackStack ? "FavouritesNotesFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchPurchaseFragment(boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new PurchaseFragment());
        fragmentTransaction.addToBackStack(addToBackStack ? "PurchaseFragment" : null);
        fragmentTransaction.commit();
    }

    public void launchUniversalSearch(boolean addToBackStack){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new UniversalSearchFragment(), "UniversalSearchFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "UniversalSearchFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * Makes the same replacement as launchTitleDetailFragment(boolean), with the same tag, so both
     * calls show the same screen.
     */
    public void launchTitleDescriptionFragment(boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new TitleDetailFragment(), "TitleDetailFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "TitleDetailFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * The Bundles model is stored under the key "Bundles" with putParcelable, so the receiving
     * fragment must read it with that key.
     */
    public void launchTitleDetailFragment(Bundles bundles, boolean addToBackStack) {
        Bundle args = new Bundle();
        args.putParcelable("Bundles", bundles);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TitleDetailFragment titleDetailFragment = new TitleDetailFragment();
        titleDetailFragment.setArguments(args);
        fragmentTransaction.replace(R.id.fragment_container, titleDetailFragment, "TitleDetailFragment");
        fragmentTransaction.addToBackStack(addToBackStack ? "TitleDetailFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * The Intent serves only to gather extras. Only getExtras() becomes the fragment's arguments,
     * and the activity flags added on the Intent are not extras, so WebViewFragment sees just the
     * URL and the two toolbar switches.
     */
    protected void launchWebViewFragment(String urlToLoad, boolean isCloseBtnEnable,boolean isBottomToolbarEnable, boolean addToBackStack) {
        Intent intent = new Intent();
        intent.putExtra("web_view_url", urlToLoad);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_bottom_toolbar_enable", isBottomToolbarEnable);
        intent.putExtra("is_close_enable",isCloseBtnEnable);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(intent.getExtras());
        fragmentTransaction.replace(R.id.fragment_container, webViewFragment);
        fragmentTransaction.addToBackStack(addToBackStack ? "WebViewFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * Uses the same extras-gathering approach as launchWebViewFragment, adding the Buzz source,
     * tutor flag and do-not-show switch. messageToShow must not be null because isEmpty() is
     * called on it. Callers pass "" to omit the message, and then EXTRA_BUZZ_MESSAGE is absent
     * rather than empty.
     */
    protected void launchBuzzWebViewFragment(String urlToLoad, boolean isCloseBtnEnable,boolean isBottomToolbarEnable, boolean addToBackStack,String buzzSource,boolean isTutor,boolean showDoNotShowButton,String messageToShow) {
        Intent intent = new Intent();
        intent.putExtra("web_view_url", urlToLoad);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_bottom_toolbar_enable", isBottomToolbarEnable);
        intent.putExtra("is_close_enable",isCloseBtnEnable);
        intent.putExtra(Constants.EXTRA_BUZZ_SOURCE, buzzSource);
        intent.putExtra(Constants.EXTRA_BUZZ_IS_TUTOR, isTutor);
        intent.putExtra("show_do_not_show_text", showDoNotShowButton);
        if (!messageToShow.isEmpty()) {
            intent.putExtra(Constants.EXTRA_BUZZ_MESSAGE, messageToShow);
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BuzzWebViewFragment webViewFragment = new BuzzWebViewFragment();
        webViewFragment.setArguments(intent.getExtras());
        fragmentTransaction.replace(R.id.fragment_container, webViewFragment);
        fragmentTransaction.addToBackStack(addToBackStack ? "BuzzWebViewFragment" : null);
        fragmentTransaction.commit();
    }

    /**
     * Sends a "SEARCH" event with the term and the fixed source "Smart Search". Nothing happens
     * when the is_mixpanel_enabled boolean resource is false. AnalyticsUtils turns the map into
     * the JSON properties.
     */
    protected void sendMixpanelEventForSearch(String searchText) {
        if(ConstellationApplication.getAppContext().getResources().getBoolean(R.bool.is_mixpanel_enabled)) {
            HashMap<String, String> searchProperty = new HashMap<>();
            searchProperty.put("Search Term", searchText);
            searchProperty.put("Source", "Smart Search");

            JSONObject searchTerm = AnalyticsUtils.createPropertiesForMixpanel(searchProperty);

            // getActivity() is passed as the context, so this expects an attached fragment.
            AnalyticsManager.getInstance(getActivity()).trackEventWithProperties("SEARCH", searchTerm);
        }
    }

    /**
     * The parameter named eventName is sent as the "Title" property; the event name itself is
     * always "Opened Title Info Screen".
     */
    protected void sendMixpanelEventForTitleInfo(String eventName, String source){
        if (ConstellationApplication.getAppContext().getResources().getBoolean(R.bool.is_mixpanel_enabled)) {
            HashMap<String, String> titleProps = new HashMap<>();
            titleProps.put("Title", eventName);
            titleProps.put("Source", source);

            JSONObject props = AnalyticsUtils.createPropertiesForMixpanel(titleProps);

            AnalyticsManager.getInstance(getActivity()).trackEventWithProperties("Opened Title Info Screen", props);
        }
    }

    /**
     * Here too eventName becomes a property ("Topic Name"), while the event is always "Viewed
     * Topic".
     */
    protected void sendMixpanelEventForViewedTopic(String eventName, String type){
        if (ConstellationApplication.getAppContext().getResources().getBoolean(R.bool.is_mixpanel_enabled)) {
            HashMap<String, String> titleProps = new HashMap<>();
            titleProps.put("Topic Name", eventName);
            titleProps.put("Topic Type", type);

            JSONObject props = AnalyticsUtils.createPropertiesForMixpanel(titleProps);

            AnalyticsManager.getInstance(getActivity()).trackEventWithProperties("Viewed Topic", props);
        }
    }

    /**
     * Increments a per-user counter named by title through AnalyticsManager, gated by the same
     * resource flag.
     */
    protected void incrementMixpanelPeopleProperty(String title){
        if (ConstellationApplication.getAppContext().getResources().getBoolean(R.bool.is_mixpanel_enabled)) {
            AnalyticsManager.getInstance(getActivity()).increment(title);
        }
    }

    /**
     * Sends the topic event and then increments the counter, in that order. The outer flag check
     * repeats the one inside both callees, so with the flag off neither runs.
     */
    protected void sendAnalyticsToMixpanelForViewedTopic(String topicTitle, String topicType, String peopleProperty){
        if (ConstellationApplication.getAppContext().getResources().getBoolean(R.bool.is_mixpanel_enabled)) {
            sendMixpanelEventForViewedTopic(topicTitle, topicType);
            incrementMixpanelPeopleProperty(peopleProperty);
        }
    }

    /**
     * If the Buzz app package is installed, it is opened directly. Otherwise a connection is
     * required, and the in-app splash or registration flow continues with showDoNotShowButton set
     * to false.
     */
    public void handleBuzzIntegration(String buzzSource,boolean isTutor) {
        Context appContext = ConstellationApplication.getAppContext();

        if (AppUtils.isAppInstalled(appContext, "com.telbeza.buzz")) {
            Intent intent = null;
            if (isTutor) {
                // Tutors first get a deep-link view intent. FLAG_ACTIVITY_NEW_TASK is needed
                // because startActivity is called on the application context, not on an activity.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("buzz://openchat?g=n&c=TUTOR_CHAT_ID"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no installed activity can handle that link, fall back to the package's normal
                // launch intent.
                if (intent.resolveActivity(appContext.getPackageManager()) == null) {
                    intent = appContext.getPackageManager().getLaunchIntentForPackage("com.telbeza.buzz");
                }
            } else {
                intent = appContext.getPackageManager().getLaunchIntentForPackage("com.telbeza.buzz");
            }
            appContext.startActivity(intent);
        } else {
            // Connectivity is checked only on this path, because the installed path makes no
            // network call here.
            if (!NetworkInfoUtility.isConnectedToInternet()) {
                showNoInternetDialog();
                return;
            }
            launchBuzzSplashOrRegisterForBuzz(buzzSource, isTutor, false);
        }
    }

    /**
     * With an existing Buzz account, the splash is shown and reminder notifications are set up.
     * Without one, the user goes through registration first, and reminders are not touched on that
     * path.
     */
    private void launchBuzzSplashOrRegisterForBuzz(String buzzSource,boolean isTutor,boolean showDoNotShowButton) {
        if (BuzzHelper.buzzAccountExists()) {
            launchBuzzSplashBasedOnProfession(buzzSource, isTutor, showDoNotShowButton);
            setupBuzzNotifications();
        } else {
            handleUserRegistrationForBuzz(buzzSource, isTutor, showDoNotShowButton);
        }
    }

    /**
     * Schedules local reminders only when the Buzz app is absent and BuzzHelper allows local
     * notifications. In every other case, any scheduled reminders are cancelled.
     */
    private void setupBuzzNotifications() {

        if (!AppUtils.isAppInstalled(ConstellationApplication.getAppContext(), "com.telbeza.buzz") &&
                BuzzHelper.toShowLocalNotification()) {
            boolean isBuzzNotificationScheduled = BuzzNotificationHelper.isNotificationScheduled();
            boolean isBuzzNotificationSent = BuzzNotificationHelper.isBuzzNotificationSent();

            // Scheduling needs nothing already scheduled, plus either repeats allowed or no
            // notification sent yet. For example: repeats on, not scheduled, already sent →
            // schedule; repeats off, not scheduled, sent → skip; already scheduled → skip
            // regardless.
            boolean shouldRegisterNotification =
                            (BuzzHelper.toShowLocalNotificationInRepeats() && !isBuzzNotificationScheduled) ||
                            (!isBuzzNotificationScheduled && !isBuzzNotificationSent);

            if (shouldRegisterNotification) {
                BuzzNotificationHelper.scheduleBuzzNotifications(PrefUtils.getSkyscapeProfession());
            }
        } else {
            BuzzNotificationHelper.cancelScheduledNotifications();
        }
    }

    private void handleUserRegistrationForBuzz(String buzzSource,boolean isTutor,boolean showDoNotShowButton) {
        Context context = ConstellationApplication.getAppContext();
        // The customer id "anonymous" marks a user who is not signed in. Continue opens login on a
        // named back-stack entry, and Cancel only closes the dialog. The stored id must not be
        // null here, since equals is called on it.
        if (PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
            DialogUtils.getTwoButtonDialog(getActivity(), "Sign In Required",
                    context.getResources().getString(R.string.msg_sign_in),
                    context.getResources().getString(R.string.label_continue),
                    (dialogInterface, i) -> {
                        Bundle args = new Bundle();
                        LoginFragment loginFragment = new LoginFragment();
                        loginFragment.setArguments(args);
                        launchLoginFragment(loginFragment, true);
                    }, context.getResources().getString(R.string.label_cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                    .show();
        } else {
            String password = PrefUtils.getSkyscapePassword();
            // A stored password of at least six characters triggers the invite call with
            // showSplash true. A five-character or empty password skips registration and shows the
            // profession splash directly.
            if (!password.isEmpty() && password.length() >= 6) {
                registerUserForBuzz(buzzSource, isTutor,showDoNotShowButton,true);
            }
            else {
                launchBuzzSplashBasedOnProfession(buzzSource,isTutor,showDoNotShowButton);
            }
        }
    }


    /**
     * showSplash picks which page follows a successful invite: the profession or tutor splash when
     * true, the registered page when false.
     */
    public void registerUserForBuzz(String buzzSource,boolean isTutor,boolean showDoNotShowButton,boolean showSplash) {
        if (!NetworkInfoUtility.isConnectedToInternet()) {
            showNoInternetDialog();
            return;
        }
        // The non-cancelable progress dialog blocks input until onSuccess or onError dismisses it.
        // It is built on getActivity(), so the fragment must be attached.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        DisposableSingleObserver<ResponseBody> disposableSingleObserver = new DisposableSingleObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                progressDialog.dismiss();
                try {
                    final JSONObject result = new JSONObject(responseBody.string());
                    // Only a "result" value of exactly "success" stores the response and moves on.
                    // Any other value leaves the user on the current screen with the dialog
                    // closed. A missing "result" key makes getString throw JSONException, which is
                    // caught below.
                    if (result.getString("result").equals("success")) {
                        BuzzHelper.saveBuzzInvitationResponse(result.toString());
                        if (showSplash) {
                            launchBuzzSplashBasedOnProfession(buzzSource, isTutor, showDoNotShowButton);
                        }
                        else {
                            String splashFilePath = "file://" + BuzzHelper.getBuzzRegisteredFilePath();
                            launchBuzzWebViewFragment(splashFilePath,false,false,true,buzzSource,isTutor,showDoNotShowButton,"");
                        }

                    }
                } catch (Exception e) {
                    // Catches failures reading the body or parsing the JSON; only the Crashlytics
                    // user id is set and no page is opened.
                    FirebaseCrashlytics.getInstance().setUserId(userId);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network or HTTP failure only closes the dialog; no message is shown to the
                // user.
                progressDialog.dismiss();
            }
        };

        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
        // the callbacks where the dialog and fragment transactions may be touched.
        compositeDisposable.add(callBuzzInviteApi(isTutor,buzzSource,showSplash,showDoNotShowButton)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(disposableSingleObserver));
    }

    private void launchBuzzSplashBasedOnProfession(String buzzSource,boolean isTutor,boolean showDoNotShowButton) {
        String profession = PrefUtils.getSkyscapeProfession();
        String buzzSplashFile = isTutor ? BuzzHelper.getBuzzTutorFilePath() : BuzzHelper.getBuzzSplashBasedOnProfession(profession);
        String splashFilePath = "file://" + buzzSplashFile;
        launchBuzzWebViewFragment(splashFilePath, false, false,true,buzzSource, isTutor,showDoNotShowButton,"");
    }

    /**
     * One-button alert titled with the shortName string resource; OK cancels it. getResources()
     * requires an attached fragment.
     */
    protected void showNoInternetDialog() {
        String title = getResources().getString(R.string.shortName);
        String alertInternetMessage = "Please check your internet connection and try again!";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(alertInternetMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Only isTutor and buzzSource shape the request; showSplash and showDoNotShowButton are
     * accepted but not sent. The returned Single makes no request until registerUserForBuzz
     * subscribes to it.
     */
    private Single<ResponseBody> callBuzzInviteApi(boolean isTutor,String buzzSource,boolean showSplash,boolean showDoNotShowButton) {
        ConstellationAPI apiService =
                RetrofitClient.getInstance().create(ConstellationAPI.class);
        return apiService.postData("https://invite-service.example:2899/v1.0/invite",buildBuzzInviteParams(isTutor,buzzSource));
    }

    /**
     * Builds the JSON invite body from stored profile preferences. "name" joins first and last
     * name with a space, so "First" and "Last" give "First Last". Java string concatenation turns
     * a null part into the text "null".
     */
    private RequestBody buildBuzzInviteParams(boolean isTutor,String buzzSource) {
        Context context = ConstellationApplication.getAppContext();
        String userEmail = PrefUtils.getSkyscapeUserName();
        String firstName = PrefUtils.getSkyscapeFirstName();
        String lastName = PrefUtils.getSkyscapeLastName();
        String name = firstName + " " + lastName;
        String customerId = PrefUtils.getSkyscapeCustomerId();
        String password = PrefUtils.getSkyscapePassword();
        String profession = PrefUtils.getSkyscapeProfession();
        JSONObject params = new JSONObject();
        try {
            // With Android's JSONObject, putting a null value removes the key, so a missing
            // preference leaves its key out instead of sending null.
            params.put("email", userEmail);
            params.put("fname", firstName);
            params.put("lname", lastName);
            params.put("name", name);
            params.put("customerId", customerId);
            params.put("os", 3);
            // Tutor invites carry the tutor tag string resource; all others carry the main tag.
            params.put("tags", isTutor ? context.getResources().getString(R.string.value_tag_tutor) :
                    context.getResources().getString(R.string.value_tag_main));
            params.put("product", context.getResources().getString(R.string.app_name));
            params.put("password", password);
            JSONObject contextJson = new JSONObject();
            Locale locale = Locale.getDefault();
            // Only the country code is sent, so a default locale of en_US yields "US". The checks
            // fall back to "" when no country is available.
            contextJson.put("locale",locale != null && locale.getCountry() != null ? locale.getCountry() : "");
            contextJson.put("profession", profession);
            contextJson.put("source",buzzSource);
            params.put("context",contextJson);

            // The password is left out of the logged copy
            JSONObject loggedParams = new JSONObject(params.toString());
            loggedParams.remove("password");
            Log.d("buildBuzzInviteParams",loggedParams.toString());

        } catch (JSONException e) {
            // On a JSONException only the user id is set. The body is still built from whatever
            // keys were added before the failure.
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
    }

    /**
     * With Buzz installed, this shows the thank-you page and cancels any scheduled reminders.
     * Otherwise it shows the notification page and leaves reminders as they are. Both pass
     * notificationMessage, which must not be null; "" means no message extra.
     */
    public void handleBuzzNotification(String notificationMessage) {
        Context context = ConstellationApplication.getAppContext();
        if (AppUtils.isAppInstalled(context, "com.telbeza.buzz")) {
            String buzzThankYouFilePath = "file://" + BuzzHelper.getBuzzThankYouFilePath();
            launchBuzzWebViewFragment(buzzThankYouFilePath, false,false,true,"",false,false,notificationMessage);
            BuzzNotificationHelper.cancelScheduledNotifications();
        }
        else {
            String buzzNotificationFilePath = "file://" + BuzzHelper.getBuzzNotificationFilePath();
            launchBuzzWebViewFragment(buzzNotificationFilePath, false,false,true,"",false,false,notificationMessage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the id only when it was null, so crash reports after a later sign-in carry an
        // id; a non-null id is not re-read.
        if(userId==null)
            userId = PrefUtils.getSkyscapeCustomerId();
    }

    /**
     * This method is used to check whether to show buzz splash.
     */
    protected void checkForBuzzSplashDisplay(String buzzSource) {
        // Runs only when Buzz is not installed. It then needs all of: a connection, no opt-out
        // stored under doNotShowBuzzSplashScreen, a viewed-topic count of 5, 10 or a multiple of
        // 50, and BuzzHelper's approval for the profession. For example, counts 5, 10, 50 and 100
        // pass, 25 and 49 fail, and 0 also passes because 0 % 50 is 0.
        if (!AppUtils.isAppInstalled(ConstellationApplication.getAppContext(), "com.telbeza.buzz")) {
            int totalTopicsViewed = PrefUtils.getTopicsViewedCount();
            boolean doNotShowBuzzSplashScreen = PrefUtils.getBooleanPreference("doNotShowBuzzSplashScreen");
            if (NetworkInfoUtility.isConnectedToInternet() && !doNotShowBuzzSplashScreen &&
                    (totalTopicsViewed == 5 || totalTopicsViewed == 10 || totalTopicsViewed % 50 == 0) &&
                    BuzzHelper.checkIfShowBuzzSplash(PrefUtils.getSkyscapeProfession())) {
                // Goes down the non-tutor path with showDoNotShowButton true, which reaches the
                // web view as the "show_do_not_show_text" argument.
                launchBuzzSplashOrRegisterForBuzz(buzzSource, false, true);
            }
        }
    }

    /**
     * Prompts sign-in. OK closes the dialog and opens login with an unnamed back-stack entry.
     */
    public void showDialogForAnonymousUser() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage("Need to sign in to use this feature.");
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.label_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            LoginFragment loginFragment = new LoginFragment();
                            Bundle args = new Bundle();
                            loginFragment.setArguments(args);
                            launchLoginFragment(loginFragment, false);
                        }
                    });
            // show() is posted through runOnUiThread, so this method may be called from a
            // background thread; getActivity() must still be non-null when it runs.
            getActivity().runOnUiThread((Runnable) () -> alertDialogBuilder.show());
        }catch (Exception e){
        }
    }

}

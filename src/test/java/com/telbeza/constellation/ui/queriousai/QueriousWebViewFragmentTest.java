/*
 * Robolectric tests open the Querious assistant screen from home, from a title's index and from a
 * topic, and check what it is given and how queries are counted. The helpers download titles with
 * HierarchicalListFragmentTest's helpers, sign in as the stub's student with customer id 100101,
 * and wait until a given fragment fills the container. The assistant's page is a WebView whose
 * shadow records the URL it loaded and the last JavaScript run on it. Queries are simulated by
 * calling onQuerySent on the JavaScript interface the screen registered. Free attempts are read
 * from PrefUtils under a "<customer id>_<title id>" key.
 */
package com.telbeza.constellation.ui.queriousai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.QBANK;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.VITALS;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.download;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.list;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.tap;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.titleRow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.account.LoginFragment;
import com.telbeza.constellation.ui.index.HierarchicalListFragment;
import com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragment;
import com.telbeza.constellation.ui.titledetail.TitleDetailFragment;
import com.telbeza.constellation.ui.topic.TopicFragment;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The Querious assistant, opened from home, from a title's index and from a topic, on the
 * stub's free question bank QBANK and the sample of the paid VITALS, downloaded as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class QueriousWebViewFragmentTest {



    @Test
    public void fromHomeAnAnonymousUserIsAskedToSignInThenTheAssistantGetsTheDownloadedTitles() {
        HomeActivity home = AppHost.startHome();
        download(home, QBANK, "QBANK");

        home.findViewById(R.id.querious_image_button).performClick();
        AlertDialog askToSignIn = latestDialog();
        assertEquals("Need to sign in to use this feature.",
                ((TextView) askToSignIn.findViewById(android.R.id.message)).getText().toString());
        askToSignIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping the dialog's positive button opens the login screen, which signIn fills in and
        // waits to close.
        signIn(screen(home, LoginFragment.class).getView());

        home.findViewById(R.id.querious_image_button).performClick();
        WebView page = assistant(home);
        // Opened from home, the URL carries a title_source of sml and the signed-in user's id,
        // with no product id.
        assertEquals("https://assistant.example?title_source=sml&user_id=100101", shadowOf(page).getLastLoadedUrl());
        // The free FIRSTAID, queued on the first start, may or may not be in place yet.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript()
                .matches("javascript: inject_titleId_list\\(\\[(\"FIRSTAID.ed1\",)?\"QBANK.ed1\"\\]\\);"));
        Dialog before = ShadowDialog.getLatestDialog();
        query(page, 1);
        // The latest dialog is still the same object, so the query opened no new one.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fromTheIndexTheAssistantGetsTheTitleAndItsTopicListAndAFreeTitlesQueriesAreNotCounted() throws Exception {
        HomeActivity home = signedInDashboard();
        screen(home, TestzappDashboardFragment.class).getView().findViewById(R.id.studyCard).performClick();

        screen(home, HierarchicalListFragment.class).getView().findViewById(R.id.querious_image_button).performClick();
        WebView page = assistant(home);
        assertEquals(titlePage("QBANK.ed1"), shadowOf(page).getLastLoadedUrl());
        assertEquals(topicListScript(home), shadowOf(page).getLastEvaluatedJavascript());

        query(page, 5);
        // Five queries later the attempt count for "100101_QBANK" is still 3.
        assertEquals(3, PrefUtils.getQueriousAttempts("100101_QBANK"));
        // The assistant is still on screen, since no limit dialog sent the user elsewhere.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QueriousWebViewFragment);
    }

    @Test
    public void fromATopicTheAssistantGetsTheTitleAndItsTopicList() throws Exception {
        HomeActivity home = signedInDashboard();
        screen(home, TestzappDashboardFragment.class).getView().findViewById(R.id.resourcesCard).performClick();
        tap(list(screen(home, HierarchicalListFragment.class)), "Study Tips", null);

        View topic = screen(home, TopicFragment.class).getView();
        // The launcher is tapped first so the topic's menu, which holds the assistant button, is
        // shown.
        topic.findViewById(R.id.elasticMenuLauncher).performClick();
        topic.findViewById(R.id.querious_image_button).performClick();
        WebView page = assistant(home);
        assertEquals(titlePage("QBANK.ed1"), shadowOf(page).getLastLoadedUrl());
        assertEquals(topicListScript(home), shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void aSamplesFreeAttemptsAreSeededForTheUserSignedInFromItsIndexAndCountedDownToThePurchaseDialog() {
        HomeActivity home = AppHost.startHome();
        download(home, VITALS, "VITALS");
        titleRow(home, VITALS).performClick();
        screen(home, HierarchicalListFragment.class).getView().findViewById(R.id.querious_image_button).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(screen(home, LoginFragment.class).getView());
        View index = screen(home, HierarchicalListFragment.class).getView();
        assertEquals(3, PrefUtils.getQueriousAttempts("100101_VITALS"));

        index.findViewById(R.id.querious_image_button).performClick();
        WebView page = assistant(home);
        // The URL names VITALS.ed2, unlike QBANK's ed1 product id.
        assertEquals(titlePage("VITALS.ed2"), shadowOf(page).getLastLoadedUrl());
        Dialog before = ShadowDialog.getLatestDialog();
        query(page, 3);
        assertEquals(0, PrefUtils.getQueriousAttempts("100101_VITALS"));
        assertSame(before, ShadowDialog.getLatestDialog());

        query(page, 1);
        AlertDialog limit = latestDialog();
        assertEquals("You have exceeded the number of free attempts. Please purchase this product to avail this feature.",
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(home, TitleDetailFragment.class);
    }

    private static String titlePage(String productId) {
        // Unlike the home URL, this one has a "/" path, puts product_id first and uses a
        // title_source of Lonestar.
        return "https://assistant.example/?product_id=" + productId + "&title_source=Lonestar&user_id=100101";
    }

    /** The title list as the page is handed it: QBANK's meta/tlist.json as one quoted string. */
    private static String topicListScript(HomeActivity home) throws Exception {
        // After sign-in, downloaded titles live under filesDir/<customer id>/<product id>, here
        // 100101/QBANK.ed1.
        String tlist = new String(Files.readAllBytes(Paths.get(home.getFilesDir() + "/100101/QBANK.ed1/meta/tlist.json")));
        // The file is parsed and printed again by org.json, then quoted, so the expected script
        // holds compact JSON as one escaped JavaScript string literal, not the file's own
        // formatting.
        return "javascript: inject_title_list(" + org.json.JSONObject.quote(new org.json.JSONObject(tlist).toString()) + ")";
    }

    /** The assistant's page, once the screen shows and the page has finished loading. */
    private static WebView assistant(HomeActivity home) {
        WebView page = screen(home, QueriousWebViewFragment.class).getView().findViewById(R.id.queriousWebView);
        // Idling after the screen shows lets the page's load callbacks run, so the loaded URL and
        // injected script are recorded before they are read.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The page reports queries as its script does, through the interface the screen hands it. */
    private static void query(WebView page, int times) {
        // The interface is looked up under the name the screen registered; the calls run on the
        // test thread, and the idle afterwards runs any work they posted.
        QueriousWebAppInterface js = (QueriousWebAppInterface) shadowOf(page).getJavascriptInterface("QueriousJSInterface");
        for (int i = 0; i < times; i++) {
            js.onQuerySent();
        }
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestDialog() {
        // Idles first so a dialog whose show was posted is actually shown; the cast fails if the
        // latest dialog is not an AppCompat AlertDialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static <T extends Fragment> T screen(HomeActivity home, Class<T> type) {
        // Polls until the container holds a fragment of the wanted type, so callers can ask for a
        // screen that a click or callback is still bringing up.
        AppHost.waitUntil(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** Home signed in as the stub's student, QBANK downloaded and its dashboard open. */
    private static HomeActivity signedInDashboard() {
        // Signs in before downloading, so QBANK is stored under the customer's directory that
        // topicListScript reads.
        HomeActivity home = AppHost.startHome();
        signIn(openLogin(home));
        download(home, QBANK, "QBANK");
        titleRow(home, QBANK).performClick();
        return home;
    }

    /** The drawer's Sign In item, as an anonymous user taps it. */
    private static View openLogin(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_signin_out, 0);
        return screen(home, LoginFragment.class).getView();
    }

    /** Signs in on the login screen as the stub's student and waits until it has closed. */
    private static void signIn(View login) {
        ((EditText) login.findViewById(R.id.txt_login_email)).setText("student@constellation.example");
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("study123");
        // The login finishes asynchronously, so the wait below watches for the LoginFragment tag
        // to leave the fragment manager.
        login.findViewById(R.id.btn_login_loginpage).performClick();
        HomeActivity home = (HomeActivity) login.getContext();
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("LoginFragment") == null);
        // The stored customer id is the user_id in the assistant URLs and the prefix of the
        // attempt keys.
        assertEquals("100101", PrefUtils.getSkyscapeCustomerId());
    }
}

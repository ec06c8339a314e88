/*
 * Runs the Buzz title end to end: home starts for a signed-in student, downloads the free Buzz
 * title, and a tap on its row shows BuzzWebViewFragment. The tests follow the pages it loads by
 * URL suffix, stand in for link taps by calling the WebViewClient directly, read the app's last
 * JavaScript call from the shadow WebView, and read the invite JSON from the
 * "buildBuzzInviteParams" log tag. One test starts the tagged notification work by id and opens
 * home from the intent saved in the posted notification.
 */
package com.telbeza.constellation.buzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.SkyscapeAccountUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuzzWebViewFragmentTest {

    // A new address each run: the stub's invite service answers "created" only the first time.
    private final String email = "student+" + System.nanoTime() + "@constellation.example";

    // On Wi-Fi, so that the first start downloads the free titles without asking first.
    @Before
    public void onWifi() {
        AppHost.onWifi();
    }

    @Test
    public void theBuzzTitleShowsItsSplashRegistersAndContinuesToTheRegisteredPage() throws Exception {
        HomeActivity home = homeWithBuzz("study123");

        BuzzWebViewFragment splash = openBuzz(home);

        assertTrue(page(splash).endsWith("/100101/BUZZ_Splash_SML/Tutor.html"));
        JSONObject invite = lastInvite();
        assertEquals(email, invite.getString("email"));
        // The invite sent when Buzz opens from home carries source "home".
        assertEquals("home", invite.getJSONObject("context").getString("source"));
        assertTrue(BuzzHelper.buzzAccountExists());
        // Once the page has loaded, the app hands it the signed-in email through setEmailId.
        assertEquals("javascript:setEmailId('" + email + "')", finishPage(splash));
        // Stands in for a tap on the page's continue link.
        click(splash, "continue:");
        assertTrue(page(splash).endsWith("/BUZZ_Splash_SML/Not Registed.html"));
    }

    @Test
    public void theScheduledWorkShowsTheNotificationsWhoseTapOpensHomeOnTheMessage() throws Exception {
        HomeActivity home = homeWithBuzz("study123");
        openBuzz(home);
        // Pops the splash and opens Buzz a second time; after that exactly two entries carry the
        // notification tag.
        home.getSupportFragmentManager().popBackStack();
        openBuzz(home);

        List<WorkInfo> work = WorkManager.getInstance(home).getWorkInfosByTag(BuzzHelper.NOTIFICATION_WORK_TAG).get();
        assertEquals(2, work.size());
        // What the scheduler does once an entry's delay is up.
        for (WorkInfo entry : work) {
            // Started by id, so the test needs no clock to pass the delay.
            WorkManagerImpl.getInstance(home).startWork(entry.getId().toString());
        }
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifications are posted from the work's own threads, so the test waits for both.
        AppHost.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 2);
        Notification first = shadowOf(manager).getNotification(0);
        assertEquals("Study together", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Buzz lets you ask a tutor about what you are reading.", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.telbeza.constellation_BuzzNotifications", first.getChannelId());
        // Waits for the flag the notification helper sets, so that it is in place before home is
        // opened again.
        AppHost.waitUntil(BuzzNotificationHelper::isBuzzNotificationSent);

        // A fresh HomeActivity built from the intent saved in the notification's PendingIntent, as
        // a tap would deliver it.
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(first.contentIntent).getSavedIntent()).setup().get();

        // With before null, any Buzz fragment counts.
        BuzzWebViewFragment message = shown(opened, null);
        assertTrue(page(message).endsWith("/BUZZ_Splash_SML/Local Notification Message.html"));
        assertEquals("javascript:setPopupMessage('Try Buzz: ask a tutor about any topic.')", finishPage(message));
    }

    @Test
    public void aShortPasswordAsksForANewOneWhichIsKeptAndSent() throws Exception {
        HomeActivity home = homeWithBuzz("abc12");
        BuzzWebViewFragment splash = openBuzz(home);
        // With the five-character password abc12, no invite is logged when Buzz opens.
        assertTrue(ShadowLog.getLogsForTag("buildBuzzInviteParams").isEmpty());

        click(splash, "continue:");
        assertTrue(page(splash).endsWith("/BUZZ_Splash_SML/Password.html"));
        // The object the page reaches as "Android", called here as the page's script would call
        // it.
        BuzzWebInterface page = (BuzzWebInterface) shadowOf(webView(splash)).getJavascriptInterface("Android");
        // Three characters are refused with a toast; the nine-character "buzz-pass" is then kept.
        page.setBuzzPassword("abc");
        assertEquals("Buzz needs a password of at least 6 characters. Please choose a new one.", ShadowToast.getTextOfLatestToast());
        page.setBuzzPassword("buzz-pass");

        assertEquals("buzz-pass", PrefUtils.getSkyscapePassword());
        // Waits for a Buzz fragment other than the splash.
        BuzzWebViewFragment registered = shown(home, splash);
        assertTrue(page(registered).endsWith("/BUZZ_Splash_SML/Not Registed.html"));
        // The invite sent after the new password carries source "password creation".
        assertEquals("password creation", lastInvite().getJSONObject("context").getString("source"));
    }

    @Test
    public void withoutAPasswordTheSplashContinuesWithTheInviteFromItsSource() throws Exception {
        // With an empty password no invite is sent at opening; it goes out after continue, with
        // source "home".
        HomeActivity home = homeWithBuzz("");
        BuzzWebViewFragment splash = openBuzz(home);
        assertTrue(ShadowLog.getLogsForTag("buildBuzzInviteParams").isEmpty());

        click(splash, "continue:");

        assertTrue(page(shown(home, splash)).endsWith("/BUZZ_Splash_SML/Not Registed.html"));
        assertEquals("home", lastInvite().getJSONObject("context").getString("source"));
    }

    /** Home for a signed-in student, once the first start has downloaded the free Buzz title. */
    private HomeActivity homeWithBuzz(String password) {
        SkyscapeAccountUtils.accountLinkAction(email, password, "100101", "Student", "", "Sam", "Student");
        HomeActivity home = AppHost.startHome();
        // The Buzz title is looked up as "buzz", in lower case.
        AppHost.waitUntil(() -> AppDatabase.getInstance(home).titleDao().getTitleDownloadedStatus("buzz") == 1);
        return home;
    }

    private static BuzzWebViewFragment openBuzz(HomeActivity home) {
        // Waits until the container's fragment has a view, so the title rows exist before they are
        // scanned.
        AppHost.waitUntil(() -> top(home) != null && top(home).getView() != null);
        RecyclerView titles = home.findViewById(R.id.rvTitles);
        // Only rows laid out as children are scanned; each whose name is "Buzz Study Chat" is
        // clicked.
        for (int i = 0; i < titles.getChildCount(); i++) {
            View row = titles.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtTitleNameItem)).getText().toString().equals("Buzz Study Chat")) {
                row.performClick();
            }
        }
        return shown(home, null);
    }

    private static BuzzWebViewFragment shown(HomeActivity home, Fragment before) {
        // Needs a Buzz fragment that is not before, so a page still showing from earlier doesn't
        // count.
        AppHost.waitUntil(() -> top(home) instanceof BuzzWebViewFragment && top(home) != before);
        return (BuzzWebViewFragment) top(home);
    }

    private static Fragment top(HomeActivity home) {
        // The fragment now filling the container, or null when there is none.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static WebView webView(Fragment fragment) {
        return fragment.getView().findViewById(R.id.webView);
    }

    private static String page(Fragment fragment) {
        return webView(fragment).getUrl();
    }

    /** The app's last call into the page, once it has loaded. */
    private static String finishPage(Fragment fragment) {
        // Runs the page-load callbacks first, so that the app's javascript: URL is the last one
        // loaded.
        ShadowLooper.idleMainLooper();
        return shadowOf(webView(fragment)).getLastLoadedUrl();
    }

    private static void click(Fragment fragment, String link) {
        WebView web = webView(fragment);
        // Calls the client as the WebView would for a tapped link; its return value is ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** The invite the app sent last, as it logs it (without the password). */
    private static JSONObject lastInvite() throws Exception {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("buildBuzzInviteParams");
        // The newest entry of the tag, parsed as JSON; with no invite logged the index is -1 and
        // the lookup throws.
        return new JSONObject(sent.get(sent.size() - 1).msg);
    }
}

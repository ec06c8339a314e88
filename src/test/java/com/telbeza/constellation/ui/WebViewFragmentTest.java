/*
 * Robolectric tests of the in-app web page screen opened from the home drawer, and of the drawer's
 * share and rate items. Each helper performs a drawer item, idles the main looper and inspects
 * whatever fragment then fills fragment_container through its WebView's shadow, looking at the
 * loaded address, footer and close-button visibility, back, forward and reload. A closed page is
 * recognised by the container holding the home screen fragment again. A fragment built directly
 * from inline HTML arguments checks the do-not-show-again option, which stores a preference and
 * closes the page.
 */
package com.telbeza.constellation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.home.HomeScreenFragment;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void theDrawersFaqMedBeatsAndDeleteAccountItemsOpenTheirPages() {
        // Preferences mark an account as linked before the home screen starts; the delete-account
        // flow at the end runs in that state.
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        PrefUtils.setSkyscapeCustomerId("100101");
        PrefUtils.setSkyscapeUserName("student@constellation.example");
        HomeActivity home = AppHost.startHome();

        View faq = open(home, R.id.nav_faq);
        // The FAQ page keeps its close button but hides the footer toolbar as INVISIBLE and the
        // do-not-show text as GONE.
        assertEquals("https://faq.vendor.example/FAQ/App/MiniSMLfaqpage.html", shadow(faq).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, faq.findViewById(R.id.webview_footer_toolbar).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.tv_do_not_show).getVisibility());
        faq.findViewById(R.id.btn_close).performClick();
        assertHomeIsShown(home);

        View beats = open(home, R.id.nav_medbeats);
        assertEquals("https://nursebeats.vendor.example/", shadow(beats).getLastLoadedUrl());
        // The MedBeats page is the reverse: it has no close button, and its footer's back,
        // forward, reload and close buttons drive the WebView.
        assertEquals(View.GONE, beats.findViewById(R.id.btn_close).getVisibility());
        WebView page = beats.findViewById(R.id.webView);
        // The history a browser keeps: the page, then a link followed in it.
        shadow(beats).pushEntryToHistory(shadow(beats).getLastLoadedUrl());
        shadow(beats).pushEntryToHistory("https://nursebeats.vendor.example/today");
        // Back, then forward, should move between the two pushed entries, read back through
        // getOriginalUrl.
        beats.findViewById(R.id.navigation_back).performClick();
        assertEquals("https://nursebeats.vendor.example/", page.getOriginalUrl());
        beats.findViewById(R.id.navigation_forward).performClick();
        assertEquals("https://nursebeats.vendor.example/today", page.getOriginalUrl());
        beats.findViewById(R.id.reload).performClick();
        // One click on reload counts as one reload on the shadow.
        assertEquals(1, shadow(beats).getReloadInvocations());
        beats.findViewById(R.id.toolbar_btn_close).performClick();
        assertHomeIsShown(home);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.delete_my_account, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        View delete = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("https://www.vendor.example/DeleteAccount/DeleteMyAccount.aspx", shadow(delete).getLastLoadedUrl());
        assertTrue(PrefUtils.getDeleteMyAccountSelected());
    }

    @Test
    public void anInlinePageThatAsksForItShowsDoNotShowAgainWhichIsKeptAndClosesThePage() {
        HomeActivity home = AppHost.startHome();
        Bundle arguments = new Bundle();
        // is_html_data marks web_view_data as markup to load inline, and show_do_not_show_text
        // asks for the opt-out text.
        arguments.putBoolean("is_html_data", true);
        arguments.putString("web_view_data", "<p>Offer</p>");
        arguments.putBoolean("show_do_not_show_text", true);
        WebViewFragment page = new WebViewFragment();
        page.setArguments(arguments);
        // Added to the back stack so that closing the page can return to the home screen fragment.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();

        View doNotShow = page.getView().findViewById(R.id.tv_do_not_show);
        assertEquals(View.VISIBLE, doNotShow.getVisibility());
        // One click both stores the voucher-splash opt-out and closes the page.
        doNotShow.performClick();
        assertTrue(PrefUtils.getDoNotShowCustomVoucherSplashPreference());
        assertHomeIsShown(home);
    }

    @Test
    public void shareAppAndRateAppSendTheirIntents() {
        HomeActivity home = AppHost.startHome();
        // The store listing address for this package, carried by both the share text and the rate
        // intent.
        String storeLink = "https://play.google.com/store/apps/details?id=com.telbeza.constellation";

        open(home, R.id.nav_share_app);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent with the full sentence, while a replacement bundle for
        // one target package carries only the bare link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check out Constellation Reference Library: " + storeLink, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(storeLink, chooser.getBundleExtra(Intent.EXTRA_REPLACEMENT_EXTRAS)
                .getBundle("com.facebook.katana").getString(Intent.EXTRA_TEXT));

        open(home, R.id.nav_rate_app);
        // Rating opens the same listing with a VIEW intent.
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(storeLink), rate.getData());
    }

    /**
     * Performs the drawer item, idles so the fragment transaction runs, and returns the container
     * fragment's view; an empty container throws a NullPointerException.
     */
    private static View open(HomeActivity home, int drawerItem) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static ShadowWebView shadow(View page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    /**
     * Idles first so a pending pop or replace has finished before the container is checked.
     */
    private static void assertHomeIsShown(HomeActivity home) {
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
    }
}

/*
 * Drives registration end to end. From home it opens the login screen, taps its register button
 * and checks that the web view loaded the registration address with the app and device query. It
 * then hands the page's account-created link to the web view's client, as the page's own
 * navigation would. Last it checks that the client took the link over, stored the new account's
 * fields in preferences and closed both screens.
 */
package com.telbeza.constellation.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

    @Test
    public void theRegistrationPageLoadsAndItsCallbackLinkSignsTheNewAccountIn() {
        HomeActivity home = AppHost.startHome();
        LoginFragmentTest.openLogin(home).findViewById(R.id.btn_register_loginpage).performClick();
        // Runs the fragment transaction the button posted, so the container holds the registration
        // screen when it is read.
        ShadowLooper.idleMainLooper();
        Fragment registration = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WebView page = registration.getView().findViewById(R.id.registration_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
                "https://myaccount.company.example/registration?appcode=LS&devicetype=Android&os=and&deviceid="));

        // The page's answer once the account is made, as the stub's registration page sends it.
        String link = "telbeza://account-created#c=100104&u=new.reader@constellation.example&p=secret1"
                + "&pr=Nurse&sp=Cardiology&fn=Nell&ln=Reader";
        // A true answer means the client handled the link itself instead of letting the web view
        // load it. The link's fragment carries the account's fields under the keys c, u, sp and
        // ln, which the asserts below read back from preferences.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(link)));
        ShadowLooper.idleMainLooper();

        assertTrue(PrefUtils.isSkyscapeAccountLinked());
        assertEquals("100104", PrefUtils.getSkyscapeCustomerId());
        assertEquals("new.reader@constellation.example", PrefUtils.getSkyscapeUserName());
        assertEquals("Cardiology", PrefUtils.getSkyscapeSpecialty());
        assertEquals("Reader", PrefUtils.getSkyscapeLastName());
        // Registration and the login screen under it are both closed: home is shown again.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Builds a minimal main-frame GET request wrapping the link, the form shouldOverrideUrlLoading
     * takes. Only getUrl carries data; the other answers are fixed to those of a tapped top-level
     * navigation.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}

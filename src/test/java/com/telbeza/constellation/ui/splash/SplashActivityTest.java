/*
 * Runs the splash screen under four start-up conditions. On first run, a licence dialog tagged
 * "dialog" loads a local page, and accepting it stores the acceptance and starts Home. After an
 * earlier acceptance, Home starts at once and the splash finishes. Leaving and coming back within
 * the first second still shows the licence. With no network on first run, an alert appears whose
 * OK finishes the splash. Each test idles the main looper for one second after setup so the
 * splash's delayed step runs.
 */
package com.telbeza.constellation.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.eula.EndUserLicenseFragment;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsTheLicenceAndAcceptOpensHomeWithTheTitles() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View licence = ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // The licence page loads in a WebView; the test waits until the loading indicator is gone
        // before reading which URL was loaded.
        AppHost.waitUntil(() -> licence.findViewById(R.id.loading_license).getVisibility() == View.GONE);
        String page = shadowOf((WebView) licence.findViewById(R.id.license_body)).getLastLoadedUrl();
        assertTrue(new String(Files.readAllBytes(Paths.get(page.substring("file://".length())))).contains("Licence"));

        licence.findViewById(R.id.btn_accept).performClick();

        assertTrue(PrefUtils.isEulaAccepted());
        // With the preference stored, the activity the splash started next comes up as Home, and
        // its title list fills.
        HomeActivity home = AppHost.startNext(splash, HomeActivity.class);
        RecyclerView titles = home.findViewById(R.id.rvTitles);
        AppHost.waitUntil(() -> titles.getAdapter().getItemCount() > 0);
    }

    @Test
    public void laterRunsGoStraightHome() {
        PrefUtils.markEulaAccepted(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingWithinTheFirstSecondShowsTheLicenceOnReturn() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The activity is paused, stopped and its state saved before the one-second idle, so the
        // delay ends while it is not in the foreground; after start and resume the licence must
        // still be shown.
        controller.pause().stop().saveInstanceState(new Bundle());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        controller.start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof EndUserLicenseFragment);
    }

    @Test
    public void offlineFirstRunShowsADialogWhoseOkClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) com.telbeza.constellation.ConstellationApplication
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device looks offline to the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.shortName),
                ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The splash stays open until the dialog's positive button is pressed.
        assertFalse(splash.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }
}

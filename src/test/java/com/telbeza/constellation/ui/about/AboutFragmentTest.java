/*
 * Robolectric tests of the About screen opened from the home drawer. It shows the app name, the
 * version name with its code in parentheses, and marketing text loaded into a WebView, and the
 * action bar's up item returns to the home screen. With constellation.json removed from the files
 * directory, the WebView gets the default about string instead.
 */
package com.telbeza.constellation.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.home.HomeScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutShowsTheAppVersionAndTheProductsMarketingTextAndUpCloses() {
        HomeActivity home = AppHost.startHome();
        View about = openAbout(home);

        assertEquals("About", home.getSupportActionBar().getTitle().toString());
        assertEquals("Constellation", text(about, R.id.app_name_info));
        // Expected as the version name followed by the version code in parentheses.
        assertEquals("1.0(1)", text(about, R.id.app_version_info));
        assertEquals("Reference titles and practice questions to study anywhere.", marketing(about));

        // android.R.id.home is the up item, and handling it returns the container to the home
        // screen fragment.
        shadowOf(home).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
    }

    @Test
    public void beforeTheFirstSyncTheDefaultTextIsShown() {
        HomeActivity home = AppHost.startHome();
        // The file must exist after start, or the delete fails the test; without it, About falls
        // back to the default string.
        assertTrue(new File(home.getFilesDir(), "constellation.json").delete());

        assertEquals(home.getString(R.string.about_text_default), marketing(openAbout(home)));
    }

    private static View openAbout(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String marketing(View about) {
        // Reads the data last passed to the WebView's loadData, so the text is compared as given
        // rather than as rendered.
        return shadowOf((WebView) about.findViewById(R.id.app_information)).getLastLoadData().data;
    }
}

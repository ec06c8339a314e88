/*
 * Covers the support mail screen in its two modes, both opened from the home drawer. Report an
 * issue shows the screenshot area and appends device details to the text. Send feedback hides that
 * area and mails only the typed text. The helpers share one path: open plants the network name and
 * shows the screen, pickScreenshots answers the image picker with files it writes, and send taps
 * the Send menu item and unwraps the mail from the chooser.
 */
package com.telbeza.constellation.ui.contactsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSupportFragmentTest {

    @Test
    public void reportAnIssueMailsTheTextDeviceDetailsAndScreenshots() throws IOException {
        HomeActivity home = AppHost.startHome();
        View support = open(home, R.id.nav_report_issue);
        assertEquals("Report an Issue", ((Toolbar) support.findViewById(R.id.header_skyscape_toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, support.findViewById(R.id.screenshot_layout).getVisibility());
        List<Uri> screenshots = pickScreenshots(home, support, "one.png", "two.png");

        ((EditText) support.findViewById(R.id.email_body_text)).setText("The index does not open.");
        Intent mail = send(home);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Issue report: Constellation Reference Library", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report text is the typed body, then an additional-information block that begins with
        // the user, shown here as anonymous.
        assertTrue(text.startsWith("The index does not open.\nAdditional Information:\n\nUser: anonymous\n"));
        // Network Type reads mobile from the MOBILE name that open planted, so the name is lowered
        // before it is written.
        assertTrue(text.contains("Package Name: com.telbeza.constellation\nApp Version: 1.0\nNetwork Type: mobile\n"));
        // With two screenshots the mail goes out as ACTION_SEND_MULTIPLE, carrying the list of
        // picked URIs in picking order.
        assertEquals(screenshots, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aRemovedScreenshotIsNotSent() throws IOException {
        HomeActivity home = AppHost.startHome();
        View support = open(home, R.id.nav_report_issue);
        List<Uri> screenshots = pickScreenshots(home, support, "one.png", "two.png");
        GridView grid = support.findViewById(R.id.screenshots_grid);

        // Removes the first picked screenshot through its row's remove button. Idling lets the
        // grid's adapter drop the entry before the count is read.
        grid.getChildAt(0).findViewById(R.id.screenshot_remove).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getCount());

        ((EditText) support.findViewById(R.id.email_body_text)).setText("Crash on start.");
        Intent mail = send(home);
        // With one screenshot left the mail switches to ACTION_SEND and carries that URI, the
        // second one picked, as a single stream instead of a list.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(screenshots.get(1), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anEmptyFeedbackIsNotSentAndWrittenFeedbackIsMailedWithoutDeviceDetails() {
        HomeActivity home = AppHost.startHome();
        View support = open(home, R.id.nav_send_feedback);
        assertEquals("Send Feedback", ((Toolbar) support.findViewById(R.id.header_skyscape_toolbar)).getTitle().toString());
        // Feedback mode hides both the screenshot area and the FAQ button.
        assertEquals(View.GONE, support.findViewById(R.id.screenshot_layout).getVisibility());
        assertEquals(View.GONE, support.findViewById(R.id.faq_button).getVisibility());

        // Send with an empty body raises an alert and starts no activity. The dialog is dismissed
        // before the text is typed.
        shadowOf(home).clickMenuItem(R.id.action_send);
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(empty.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        empty.dismiss();

        ((EditText) support.findViewById(R.id.email_body_text)).setText("Please add a dark theme.");
        Intent mail = send(home);
        assertEquals("Feedback: Constellation Reference Library", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Feedback text is the body alone, without the device block that a report adds.
        assertEquals("Please add a dark theme.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static View open(HomeActivity home, int drawerItem) {
        // A device names its network ("MOBILE"); Robolectric's default network has no name.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the NetworkInfo's type name field by reflection on the live object, so any read the
        // screen makes afterwards sees the name.
        ReflectionHelpers.setField(connectivity.getActiveNetworkInfo(), "mTypeName", "MOBILE");
        // Clears earlier starts, so that send finds the mail chooser first and not something the
        // home screen started before.
        shadowOf(home).clearNextStartedActivities();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        // Lets the drawer's fragment transaction commit before the container is read.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Taps the add button and answers the image picker with the given pictures. */
    private static List<Uri> pickScreenshots(HomeActivity home, View support, String... names) throws IOException {
        support.findViewById(R.id.upload_screenshots).performClick();
        // The picker is started for a result as a chooser. The GET_CONTENT request it wraps is
        // checked to ask for images.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            // Writes a real 8 by 8 PNG into the cache folder for each name, so each URI points at
            // a readable image file.
            File file = new File(home.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        // Builds a multi-select answer. The first URI creates the ClipData and each further URI is
        // added as an item, so two names give two items.
        ClipData clip = ClipData.newRawUri("screenshots", uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the result against the same intent the app started, which is how Robolectric
        // matches the result to the request.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // One grid entry per picked file shows that every picture was accepted before the caller
        // goes on.
        assertEquals(uris.size(), ((GridView) support.findViewById(R.id.screenshots_grid)).getAdapter().getCount());
        return uris;
    }

    /** Taps Send and returns the mail intent handed to the chooser. */
    private static Intent send(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_send);
        // Send hands the mail to a chooser, and the mail itself travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}

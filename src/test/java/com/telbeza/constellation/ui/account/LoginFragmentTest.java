/*
 * Robolectric tests of signing in and out from the home drawer. Signing in links the account in
 * preferences, shows the user in the drawer header and moves files from the anonymous folder under
 * the files directory to a folder named by customer id. Signing out reverses all three. Failed
 * sign-in, forgotten password, empty fields, leaving the screen mid-request and an account the
 * server reports inactive are each checked, with asynchronous results awaited through
 * AppHost.waitUntil.
 */
package com.telbeza.constellation.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void signInLinksTheAccountAndSignOutReversesIt() throws Exception {
        HomeActivity home = AppHost.startHome();
        // A file saved while anonymous; after sign-in it should sit under the customer's folder
        // and be gone from here.
        File anonymousNote = new File(files(), "anonymous/note.txt");
        anonymousNote.getParentFile().mkdirs();
        anonymousNote.createNewFile();

        View login = openLogin(home);
        signIn(login, "student@constellation.example", "study123");
        // The result arrives later, and the login fragment removing itself marks that sign-in has
        // finished.
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("LoginFragment") == null);

        assertTrue(PrefUtils.isSkyscapeAccountLinked());
        // Customer id 100101 and first name Sam are what the sign-in answer is expected to carry
        // for this address and password.
        assertEquals("100101", PrefUtils.getSkyscapeCustomerId());
        assertEquals("Sam", PrefUtils.getSkyscapeFirstName());
        assertEquals("student@constellation.example", drawerUser(home));
        assertTrue(new File(files(), "100101/note.txt").exists());
        assertFalse(anonymousNote.exists());

        // Once linked, the same drawer item signs out after a confirmation dialog.
        drawer(home).getMenu().performIdentifierAction(R.id.nav_signin_out, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(PrefUtils.isSkyscapeAccountLinked());
        // Unlinking resets the customer id to the literal anonymous, and the note moves back to
        // the anonymous folder.
        assertEquals("anonymous", PrefUtils.getSkyscapeCustomerId());
        assertEquals("anonymous", drawerUser(home));
        assertTrue(anonymousNote.exists());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndForgotPasswordItsAnswer() {
        HomeActivity home = AppHost.startHome();
        View login = openLogin(home);

        signIn(login, "student@constellation.example", "study321");
        assertEquals("The e-mail address or password is incorrect.", nextAlertMessage());
        assertFalse(PrefUtils.isSkyscapeAccountLinked());

        // Clicking quiz_start_button here is expected to ask for a password reset for the e-mail
        // still typed in.
        login.findViewById(R.id.quiz_start_button).performClick();
        assertEquals("A link to reset your password was sent to student@constellation.example.", nextAlertMessage());
    }

    @Test
    public void closingTheScreenBeforeTheAnswerArrivesLeavesTheAccountUnlinked() {
        HomeActivity home = AppHost.startHome();
        View login = openLogin(home);

        signIn(login, "student@constellation.example", "study123");
        // The latest alert right after the click is the progress dialog for the pending request.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Leaving before the answer arrives; once the progress dialog closes, the late answer must
        // not have linked the account.
        home.getSupportFragmentManager().popBackStackImmediate();
        AppHost.waitUntil(() -> !progress.isShowing());

        assertFalse(PrefUtils.isSkyscapeAccountLinked());
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() {
        HomeActivity home = AppHost.startHome();
        View login = openLogin(home);
        EditText email = login.findViewById(R.id.txt_login_email);
        EditText password = login.findViewById(R.id.txt_login_password);
        // Recorded so that the end can show no new dialog, such as a progress dialog, appeared.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();

        // Only the empty field is marked; the e-mail field keeps no error.
        signIn(login, "student@constellation.example", "");
        assertEquals("Password is required", password.getError().toString());
        assertNull(email.getError());

        email.setText("");
        login.findViewById(R.id.quiz_start_button).performClick();
        assertEquals("Email is required", email.getError().toString());

        // Idling lets any posted work run before confirming that no dialog was added.
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(PrefUtils.isSkyscapeAccountLinked());
    }

    @Test
    public void anAccountTheServerReportsNotActiveIsSignedOut() throws Exception {
        // An earlier start as anonymous left its customer row, which the titles fall back to.
        DataManager.addOrUpdateCustomerInfo("anonymous", "anonymous");
        // Starts linked to account 100103 with a note in its folder; after start the server's
        // report turns the link off.
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        PrefUtils.setSkyscapeCustomerId("100103");
        PrefUtils.setSkyscapeUserName("closed@constellation.example");
        File closedNote = new File(files(), "100103/note.txt");
        closedNote.getParentFile().mkdirs();
        closedNote.createNewFile();

        HomeActivity home = AppHost.startHome();
        AppHost.waitUntil(() -> !PrefUtils.isSkyscapeAccountLinked());

        assertEquals("anonymous", PrefUtils.getSkyscapeCustomerId());
        assertEquals("anonymous", drawerUser(home));
        // The closed account's note ends up in the anonymous folder.
        assertTrue(new File(files(), "anonymous/note.txt").exists());
    }

    private static File files() {
        return ConstellationApplication.getAppContext().getFilesDir();
    }

    private static NavigationView drawer(HomeActivity home) {
        return home.findViewById(R.id.nav_view);
    }

    private static String drawerUser(HomeActivity home) {
        return ((TextView) drawer(home).getHeaderView(0).findViewById(R.id.txtNavUser)).getText().toString();
    }

    /** The drawer's Sign In item, as an anonymous user taps it. */
    static View openLogin(HomeActivity home) {
        // With no linked account this item opens the login screen, found by its LoginFragment tag.
        drawer(home).getMenu().performIdentifierAction(R.id.nav_signin_out, 0);
        ShadowLooper.idleMainLooper();
        Fragment login = home.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        return login.getView();
    }

    private static void signIn(View login, String email, String password) {
        ((EditText) login.findViewById(R.id.txt_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        login.findViewById(R.id.btn_login_loginpage).performClick();
    }

    /** Waits for a new alert dialog (the progress dialog is one too) and returns its message. */
    private static String nextAlertMessage() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Only a new dialog with a positive button counts as the message, so a progress dialog
            // without one is skipped, and a message shown earlier is ignored.
            return latest != before && latest != null && latest.getButton(DialogInterface.BUTTON_POSITIVE) != null;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissed so it is no longer showing when the test goes on.
        dialog.dismiss();
        return message;
    }
}

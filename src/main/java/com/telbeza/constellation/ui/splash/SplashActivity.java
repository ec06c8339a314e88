/*
 * A splash screen that logs an app-launch analytics event, waits a fixed delay and then moves on.
 * If the EULA has been accepted it opens HomeActivity; otherwise it shows the EULA dialog when
 * online, or a message that closes the app when offline. onCreate builds the handler and runnable
 * and marks a launch as pending, onResume posts the runnable with the delay, and onPause or back
 * removes it. The runnable clears the pending flag, so later resumes do not post it again.
 */
package com.telbeza.constellation.ui.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.eula.EndUserLicenseFragment;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.PrefUtils;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Stays true until the runnable runs. If the screen is paused before then, the next onResume
     * posts it again and the full delay starts over.
     */
    private boolean mLaunchPending;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onResume() {
        super.onResume();
        //Hide status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mLaunchPending) {
            // The handler was created on the main thread in onCreate, so the runnable and the
            // screen change it makes run on the UI thread.
            mHandler.postDelayed(mRunnable, Constants.INTERVAL_SPLASH);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the posted runnable keeps the launch from firing while the splash is in the
        // background.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Records the current time as Date's default string form.
        bundle.putString("date", String.valueOf(Calendar.getInstance().getTime()));
        firebaseAnalytics.logEvent("Launched_Application", bundle);

        mHandler = new Handler();
        mRunnable = new Runnable() {
            public void run() {
                mLaunchPending = false;
                launchEULA();
            }
        };

        // onResume posts the launch with a delay - currently set to 1 secs
        mLaunchPending = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes the splash, and the pending launch is removed so it cannot start another
        // screen afterwards.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    private void launchEULA() {
        if (PrefUtils.isEulaAccepted()) {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (NetworkInfoUtility.isConnectedToInternet()) {
                // The EULA is shown as a dialog fragment, with the transaction added to the back
                // stack.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null);
                EndUserLicenseFragment endUserLicenseFragment = new EndUserLicenseFragment();
                endUserLicenseFragment.show(transaction, "dialog");
            } else {
                // Without a connection the user can only confirm a message that closes the app.
                showDialogWithMessage();
            }
        }
    }

    private void showDialogWithMessage() {
        String appName = getResources().getString(R.string.shortName);
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle(appName);
        String message = "Please check your internet connection and launch app again!";
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                finish();
            }
        });

        builder.show();
    }
}

/*
 * Builds and sends a support email, either feedback or an issue report, from text the user types.
 * The fragment argument "contact_support_action" sets the event type, which in turn sets the
 * hints, the subject line and whether the screenshot section is shown. Screenshots come back from
 * a system picker and are added to a list that this fragment and ScreenshotAdapter share: the
 * grid's remove buttons delete entries from it, and composeEmail attaches whatever is left. For
 * issue reports, device, app and network details are added to the end of the body before an
 * email-app chooser opens.
 */
package com.telbeza.constellation.ui.contactsupport;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.models.DeviceInformation;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;

public class ContactSupportFragment extends BaseFragment {

    private Button btnfaq;
    private EditText etEmailBody;
    private GridView gvScreenshots;
    private CardView cvScreenshotsLayout;
    private FloatingActionButton fabtnAddScreenshots;
    /**
     * Shared with mScreenshotAdapter, which was built on this same list, so items added here and
     * items removed in the grid are seen by both.
     */
    private ArrayList<Uri> mScreenshotUri;
    private static int PICK_MULTIPLE_IMAGE = 1;
    private Context mContext;
    private ScreenshotAdapter mScreenshotAdapter;
    private Toolbar mToolbar;
    private TextView tvTitle;
    private Button btnTopLeft;
    private Button btnTopRight;
    private Handler mHandler;
    private Runnable mRunnable;
    private AlertDialog mEmptyDataDialog;
    private int event;
    /**
     * Never assigned, so it stays 0, the default of event; if the action argument matches neither
     * title, event keeps that 0 and the fragment acts as feedback.
     */
    private static int FEEDBACK;
    private static int REPORT_ISSUE = 1;
    DeviceInformation details;
    /**
     * Read once when the fragment object is built; onResume reads it again if it is still null at
     * that point.
     */
    String userId = PrefUtils.getSkyscapeCustomerId();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called, since the send
        // and up actions live in the toolbar menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_support, container, false);

        btnfaq = view.findViewById(R.id.faq_button);
        etEmailBody = view.findViewById(R.id.email_body_text);
        gvScreenshots = view.findViewById(R.id.screenshots_grid);
        cvScreenshotsLayout = view.findViewById(R.id.screenshot_layout);
        fabtnAddScreenshots = view.findViewById(R.id.upload_screenshots);
        mContext = getActivity().getApplicationContext();
        details = new DeviceInformation();
        mScreenshotUri = new ArrayList<>();
        mScreenshotAdapter = new ScreenshotAdapter(getActivity(), R.layout.screenshot_grid_item, mScreenshotUri);
        mToolbar = view.findViewById(R.id.header_skyscape_toolbar);

        // The caller must supply this argument; it is matched against the two header strings
        // below.
        String contactSupportAction = getArguments().getString("contact_support_action");
        // Comes after mToolbar is found, because setupToolBar installs it as the activity's action
        // bar.
        setupToolBar();

        // Feedback hides the FAQ button and the screenshot card, so only issue reports can carry
        // screenshots.
        if (contactSupportAction.equals(getResources().getString(R.string.header_send_feedback))) {
            btnfaq.setVisibility(View.GONE);
            cvScreenshotsLayout.setVisibility(View.GONE);
            mToolbar.setTitle(contactSupportAction);
            etEmailBody.setHint(getResources().getString(R.string.hint_send_feedback));
            event = FEEDBACK;
        } else if (contactSupportAction.equals(getResources().getString(R.string.header_report_issue))) {
            mToolbar.setTitle(contactSupportAction);
            etEmailBody.setHint(getResources().getString(R.string.hint_report_issue));
            event = REPORT_ISSUE;
        }

        btnfaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWebViewFragment("https://support.example/faq/app/faqpage.html", true, false, true);
            }
        });


        // Opens a content picker for images with multiple selection allowed; the chosen items come
        // back to onActivityResult under PICK_MULTIPLE_IMAGE.
        fabtnAddScreenshots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_MULTIPLE_IMAGE);
            }
        });

        // Runs after event is set, because the dialog message is chosen from event when it is
        // built.
        emptyDataDialog();
        return view;
    }

    /**
     * Builds the dialog once and keeps it; onOptionsItemSelected shows it when the body is empty.
     * The OK button only dismisses it.
     */
    private void emptyDataDialog() {
        mEmptyDataDialog = new AlertDialog.Builder(getActivity()).create();
        mEmptyDataDialog.setCanceledOnTouchOutside(false);
        mEmptyDataDialog.setTitle(getResources().getString(R.string.shortName));

        if (event == FEEDBACK) {
            mEmptyDataDialog.setMessage("Please Provide Some Feedback");
        } else {
            mEmptyDataDialog.setMessage("Please provide some detail about the issue you are facing.");
        }


        mEmptyDataDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.label_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // NOP
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_MULTIPLE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // A single pick usually arrives in getData, and a multiple pick arrives in
                // getClipData; both are read, and clip items already in the list are skipped so an
                // image given both ways is added only once.
                if (data.getData() != null) {
                    mScreenshotUri.add(data.getData());
                }
                if (data.getClipData() != null) {
                    ClipData mClipData = data.getClipData();
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        ClipData.Item item = mClipData.getItemAt(i);
                        if (!mScreenshotUri.contains(item.getUri())) {
                            mScreenshotUri.add(item.getUri());
                        }
                    }
                }
            }
        }
        // Setting the adapter again makes the grid rebuild from the updated list; this runs for
        // every result, including a cancelled pick.
        gvScreenshots.setAdapter(mScreenshotAdapter);
    }

    public void composeEmail(String mMessage) {
        String[] recipients = {getResources().getString(R.string.emil_id_customer_support)};
        String sSubject;

        if (event == FEEDBACK) {
            sSubject = getResources().getString(R.string.send_feedback_subject_line_prefix) + getResources().getString(R.string.longName);
        } else {
            sSubject = getResources().getString(R.string.report_issue_subject_line_prefix) + getResources().getString(R.string.longName);
            // Only issue reports get the device details added to the body; feedback is sent as
            // typed.
            mMessage = generateDeviceInformation(mMessage);
        }
        // Takes back the list the adapter holds, which reflects thumbnails removed in the grid.
        mScreenshotUri = mScreenshotAdapter.getChangedDataSet();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
        // The rfc822 MIME type limits the chooser mostly to email apps.
        emailIntent.setType("message/rfc822");

        // With no screenshots the intent carries no stream; one screenshot goes as a single Uri
        // with ACTION_SEND; two or more go as a list with ACTION_SEND_MULTIPLE, since ACTION_SEND
        // takes only one stream.
        if (mScreenshotUri.isEmpty()) {
            emailIntent.setAction(Intent.ACTION_SEND);
        } else if (mScreenshotUri.size() == 1) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri.get(0));
            emailIntent.setAction(Intent.ACTION_SEND);
        } else {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mScreenshotUri);
            emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        }
        startActivity(Intent.createChooser(emailIntent, "Choose a Email client"));
    }

    public String getNetworkType() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network both give the fixed text; otherwise the lowercased
        // type name is returned, for example "wifi" or "mobile".
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork == null ? "No Internet Connection" :
                activeNetwork.getTypeName().toLowerCase();
    }

    /**
     * Fills the shared details model first and then reads back from it, so the text shows the
     * values just set. The user text comes first, then a block headed "Additional Information".
     */
    private String generateDeviceInformation(String message) {
        String deviceInfo = "";
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Tags the crash reporter with the customer id when the app's own package info cannot
            // be read.
            FirebaseCrashlytics.getInstance().setUserId(userId);
            e.printStackTrace();
        }
        details.setUserText(message);
        details.setOsVersion(Build.VERSION.RELEASE);
        details.setBrand(Build.BRAND);
        details.setModel(Build.MODEL);
        details.setAppVersion(pInfo.versionName);
        details.setBundleIdentifier(pInfo.packageName);
        details.setUser(PrefUtils.getSkyscapeCustomerId());
        details.setUserCountry(getResources().getConfiguration().locale.getCountry());
        details.setNetworkType(getNetworkType());
        details.setAvailableSpace(getInternalMemoryStorage());

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(message + "\n");
        stringBuilder.append("Additional Information:\n\n");
        stringBuilder.append("User: " + details.getUser() + "\n");
        // UserType and GroupName are never set in this method, so their lines appear only when the
        // model already holds non-null values.
        if (details.getUserType() != null) {
            stringBuilder.append("UserType: " + details.getUserType() + "\n");
        }
        if (details.getGroupName() != null) {
            stringBuilder.append("GroupName: " + details.getGroupName() + "\n");
        }
        stringBuilder.append("Brand: " + details.getBrand() + "\n");
        stringBuilder.append("Model: " + details.getModel() + "\n");
        stringBuilder.append("Android Version: " + details.getOsVersion() + "\n");
        stringBuilder.append("Free Space: " + details.getAvailableSpace() + "\n");
        stringBuilder.append("Package Name: " + details.getBundleIdentifier() + "\n");
        stringBuilder.append("App Version: " + details.getAppVersion() + "\n");
        stringBuilder.append("Network Type: " + details.getNetworkType() + "\n");
        stringBuilder.append("Locale: " + details.getUserCountry() + "\n");
        deviceInfo = stringBuilder.toString();
        return deviceInfo;
    }

    /**
     * Free bytes on the data partition are available blocks times block size; for example
     * 2,621,440 blocks of 4096 bytes give 10,737,418,240 bytes, which formatSize turns into "10
     * GB".
     */
    public static String getInternalMemoryStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Divides by 1024 at most three times, stopping at GB, and uses integer division, so fractions
     * are cut off: 1,572,864 bytes become 1536 KB and then "1 MB". Values below 1024 have no
     * suffix, so 512 gives "512".
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = " GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));


        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }


    private void setupToolBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // Shows the up arrow, whose clicks come to onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.White));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clears the items that the activity or other fragments added, so only this fragment's
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.contact_support_toolbar_menu, menu);
        final MenuItem refreshItem = menu.findItem(R.id.action_send);
        AppUtils.tintMenuIcon(mContext, refreshItem, R.color.White);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                // mHandler is checked first because a runnable is only removed when a handler has
                // been set.
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
                getFragmentManager().popBackStack();
                return true;
            case R.id.action_send:
                // Only a body that is exactly empty shows the dialog; a body of only spaces is
                // sent as is.
                if (etEmailBody.getText().toString().equals("")) {
                    mEmptyDataDialog.show();
                } else {
                    composeEmail(etEmailBody.getText().toString());
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userId == null) {
            userId = PrefUtils.getSkyscapeCustomerId();
        }
    }

}

/*
 * Shows an email-and-password sign-in screen, with an optional voucher code field, and sends the
 * credentials to a remote login endpoint through a Retrofit client. onCreateView reads the launch
 * arguments, which are the voucher flag and a parcelled title, then wires the buttons through
 * setButtonActions, so arguments must be set before the view is built. A successful login links
 * the account through SkyscapeAccountUtils, records analytics, asks the host HomeActivity to check
 * serial-number vouchers and pops this screen off the back stack. The other buttons close the
 * screen, open registration or contact support, or send a forgot-password request, while onCreate
 * and onDestroy save and restore the window's soft-input mode.
 */
package com.telbeza.constellation.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.remote.ConstellationAPI;
import com.telbeza.constellation.data.remote.RetrofitClient;
import com.telbeza.constellation.repository.models.ForgotPasswordRequestBody;
import com.telbeza.constellation.repository.models.ForgotPasswordResponseBody;
import com.telbeza.constellation.repository.models.LoginRequestBody;
import com.telbeza.constellation.repository.models.LoginResponseBody;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.contactsupport.ContactSupportFragment;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.SkyscapeAccountUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginFragment extends BaseFragment {

    private static final String TAG = "LoginFragment";
    private EditText mEmail;
    private EditText mPassword;
    private Button mLoginBtn;
    private ImageButton mCloseBtn;
    private Button mRegisterBtn;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private Button mForgotPasswordBtn;
    private Button mContactSupportBtn;
    /**
     * Read from the launch arguments. When true, the voucher field is shown and a successful login
     * passes the typed code to HomeActivity along with mTitle.
     */
    private boolean mIsVoucherRedeemAttempted;
    private EditText mVoucherCode;
    /**
     * Title the voucher is meant for. It may be null, in which case a successful login falls back
     * to the general voucher check.
     */
    private Title mTitle;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Soft-input mode the window had before this fragment changed it. The value -1 means it was
     * never captured, so onDestroy leaves the window alone.
     */
    private int softinputMode = -1;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captures the current mode before switching to adjust-pan so that onDestroy can put it
        // back. requireNonNull throws if the fragment is not attached to an activity.
        softinputMode = Objects.requireNonNull(getActivity()).getWindow()
                .getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // getFirebaseAnalytics builds its instance from this context, so it must be set before the
        // analytics call below.
        mContext = getActivity().getApplicationContext();

        Bundle bundle = new Bundle();
        // The event carries the current time as Date.toString text in the device's default time
        // zone.
        bundle.putString("date",String.valueOf(Calendar.getInstance().getTime()));
        getFirebaseAnalytics().logEvent("Opened_Login_Screen",bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softinputMode != -1) {
            Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(softinputMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        mContext = getActivity().getApplicationContext();
        Bundle arg = getArguments();
        // getArguments() must return a bundle here: a fragment made by newInstance without
        // setArguments would throw a NullPointerException at this line.
        this.mIsVoucherRedeemAttempted = arg.getBoolean("isVoucherRedeemAttempted", false);
        this.mTitle = arg.getParcelable("redeem_title");
        mEmail = rootView.findViewById(R.id.txt_login_email);
        mPassword = rootView.findViewById(R.id.txt_login_password);
        mVoucherCode = rootView.findViewById(R.id.txt_login_voucher_code);
        mLoginBtn = rootView.findViewById(R.id.btn_login_loginpage);
        mCloseBtn = rootView.findViewById(R.id.btn_close);
        mRegisterBtn = rootView.findViewById(R.id.btn_register_loginpage);
        mForgotPasswordBtn = rootView.findViewById(R.id.quiz_start_button);
        mContactSupportBtn = rootView.findViewById(R.id.contact_support);
        // With the voucher field shown, the password keyboard action moves on to the voucher
        // field, which then ends input. Otherwise the password field ends input itself.
        if (mIsVoucherRedeemAttempted) {
            mVoucherCode.setVisibility(View.VISIBLE);
            mPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mVoucherCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            mVoucherCode.setVisibility(View.GONE);
            mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        setButtonActions();

        return rootView;
    }

    private void setButtonActions() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Stops if either field is empty or there is no connection. Only the
                    // connectivity case shows a dialog, because validateInput has already marked
                    // the empty fields with inline errors.
                    if (!validateInput() || !ConnectionDetector.isConnected()) {
                        if (!ConnectionDetector.isConnected()) {
                            String message = getResources().getString(R.string.message_check_internet);
                            showDialogWithMessage(message);
                        }
                        return;
                    }

                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("Email", mEmail.getText().toString());
                    Log.i("loginFragment", " >> " + jsonBody.toString());

                    // The client is fetched for the login service base address. The
                    // forgot-password handler below asks RetrofitClient for a different base.
                    Retrofit RetrofitObject = RetrofitClient.getInstance("https://groupapi.company.example/api/");
                    ConstellationAPI apiRxJava2 = RetrofitObject.create(ConstellationAPI.class);

                    Call<LoginResponseBody> call_tmp = apiRxJava2.loginWithEmailAndPassowrd(
                            new LoginRequestBody(mEmail.getText().toString(), mPassword.getText().toString()));

                    // The dialog is shown before enqueueing and is dismissed first in both
                    // callbacks, so it closes even if the fragment has since been detached.
                    showProgressDialog();
                    call_tmp.enqueue(new Callback<LoginResponseBody>() {
                        @Override
                        public void onResponse(Call<LoginResponseBody> call, Response<LoginResponseBody> response) {
                            dismissProgressDialog();
                            // Callbacks can arrive after the user has left the screen. Without an
                            // attached fragment, getResources, getActivity and getFragmentManager
                            // below could not be used.
                            if (!isAdded()) return;
                            // A missing body, as Retrofit returns for a non-2xx response, ends
                            // here with no dialog.
                            if (response != null && response.body() != null) {
                                // Only the exact status text "success" counts as a login. Any
                                // other status shows the server's message instead.
                                if (response.body().status.equals("success")) {
                                    LoginResponseBody responseBody = response.body();
                                    // Email and password are read from the fields again at
                                    // response time, so any edits made while the request was in
                                    // flight are what get linked.
                                    SkyscapeAccountUtils.accountLinkAction(mEmail.getText().toString(),
                                            mPassword.getText().toString(), responseBody.CustomerId,
                                            responseBody.Profession, responseBody.Specialty,
                                            responseBody.FirstName, responseBody.LastName);

                                    FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                                    mFireBaseAnalytics.setUserProperty("email", mEmail.getText().toString().trim());

                                    Bundle analyticsBundle = new Bundle();
                                    analyticsBundle.putString("email", mEmail.getText().toString());
                                    getFirebaseAnalytics().logEvent("Logged_In_User", analyticsBundle);

                                    // With the voucher flag and a title, HomeActivity checks
                                    // vouchers for that title using the typed code. Otherwise it
                                    // runs the general check. Both branches assume the host
                                    // activity is a HomeActivity.
                                    if (mIsVoucherRedeemAttempted && mTitle != null && mVoucherCode.getText() != null) {
                                        ((HomeActivity) getActivity()).checkAvailableSNVouchersForTitle(mTitle, mVoucherCode.getText().toString(), true);
                                    } else {
                                        ((HomeActivity) getActivity()).checkAvailableSNVouchers(true);
                                    }
                                    // Removes the login screen only after the voucher check has
                                    // been started.
                                    getFragmentManager().popBackStack();
                                } else {
                                    showDialogWithMessage(response.body().message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginResponseBody> call, Throwable t) {
                            dismissProgressDialog();
                            if (!isAdded()) return;
                            // Network-level failures show the throwable's own message to the user.
                            if (call != null) {
                                showDialogWithMessage(t.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while building or enqueueing the request, such as from
                    // JSONObject.put, are not shown to the user. The email is recorded as a
                    // Crashlytics custom key and the stack trace is printed.
                    FirebaseCrashlytics firebaseCrashLytics = FirebaseCrashlytics.getInstance();
                    firebaseCrashLytics.setCustomKey("Email", mEmail.getText().toString());
                    e.printStackTrace();
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the voucher flag and title on so registration can open the redeem dialog.
                // The from_login flag makes RegistrationFragment pop one extra back-stack entry,
                // so this login screen also closes after sign-up.
                Bundle args = new Bundle();
                args.putBoolean("isVoucherRedeemAttempted", mIsVoucherRedeemAttempted);
                args.putBoolean("from_login", true);
                if (mIsVoucherRedeemAttempted && mTitle != null) {
                    args.putParcelable("redeem_title", mTitle);
                }
                RegistrationFragment registrationFragment = new RegistrationFragment();
                registrationFragment.setArguments(args);
                launchRegistrationFragment(registrationFragment, true);
            }
        });
        mForgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires only a non-blank email. Unlike validateInput, input made only of
                // whitespace counts as empty here.
                if (mEmail.getText().toString().trim().isEmpty()) {
                    mEmail.setError(getResources().getString(R.string.email_hint) + " " + getResources().getString(R.string.is_required));
                    mEmail.requestFocus();
                } else {
                    Retrofit RetrofitObject = RetrofitClient.getInstance("https://api.company.example/api/");
                    ConstellationAPI constellationAPI = RetrofitObject.create(ConstellationAPI.class);

                    // The request carries the email and a fixed app code, and it goes to a
                    // different base address than login.
                    Call<ForgotPasswordResponseBody> call_tmp = constellationAPI.forgotPasswordWitheEmailId(
                            new ForgotPasswordRequestBody(mEmail.getText().toString(), "MSML"));

                    // Uses the DialogUtils progress dialog rather than mProgressDialog, so each
                    // callback closes it with showDialogProgress(..., false).
                    DialogUtils.showDialogProgress(getActivity(), "Please Wait...", true);
                    call_tmp.enqueue(new Callback<ForgotPasswordResponseBody>() {
                        @Override
                        public void onResponse(Call<ForgotPasswordResponseBody> call, Response<ForgotPasswordResponseBody> response) {
                            DialogUtils.showDialogProgress(getActivity(), null, false);
                            if (!isAdded()) return;
                            try {
                                ForgotPasswordResponseBody forgotPasswordResponseBody = response.body();
                                // A null status shows nothing. With a status, the server message
                                // is shown, or the default failure text if the message is null. A
                                // null body throws at this line and lands in the catch, which
                                // shows the default failure text.
                                if (forgotPasswordResponseBody.status != null) {
                                    if (forgotPasswordResponseBody.message != null) {
                                        showDialogWithMessage(forgotPasswordResponseBody.message);
                                    } else {
                                        showDialogWithMessage(getResources().getString(R.string.default_forgot_password_failure_msg));
                                    }
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics firebaseCrashLytics = FirebaseCrashlytics.getInstance();
                                firebaseCrashLytics.setCustomKey("Email", mEmail.getText().toString());
                                showDialogWithMessage(getResources().getString(R.string.default_forgot_password_failure_msg));
                            }
                        }

                        @Override
                        public void onFailure(Call<ForgotPasswordResponseBody> call, Throwable t) {
                            DialogUtils.showDialogProgress(getActivity(), null, false);
                            if (!isAdded()) return;
                            showDialogWithMessage(getResources().getString(R.string.default_forgot_password_failure_msg));
                        }
                    });
                }
            }
        });
        mContactSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportIssue();
            }
        });
    }

    private void reportIssue() {
        Bundle args = new Bundle();
        args.putString("contact_support_action", getResources().getString(R.string.header_report_issue));
        ContactSupportFragment contactSupportfragment = new ContactSupportFragment();
        contactSupportfragment.setArguments(args);

        launchContactSupportFragment(contactSupportfragment, true);
    }

    /**
     * Checks both fields rather than stopping at the first failure, so each empty field gets its
     * own error, but only the email field takes focus. Input made only of whitespace passes.
     */
    private Boolean validateInput() {
        boolean result = true;
        if (mEmail.getText().toString().length() == 0) {
            mEmail.setError(getResources().getString(R.string.email_hint) + " " + getResources().getString(R.string.is_required));
            mEmail.requestFocus();
            result = false;
        }

        if (mPassword.getText().toString().length() == 0) {
            mPassword.setError(getResources().getString(R.string.password_hint) + " " + getResources().getString(R.string.is_required));
            result = false;
        }
        return result;
    }

    public void showProgressDialog() {
        // Builds an indeterminate dialog with an empty title. The reference is kept so
        // dismissProgressDialog can close it.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.message_wait), true);
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was ever shown or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showDialogWithMessage(String message) {
        String appName = getResources().getString(R.string.shortName);
        DialogUtils.showAlertDialog(getActivity(), appName, message);
    }

    private byte[] getRequestJSON(String emailId) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", emailId);
            jsonBody.put("appcode", "MSML");

            return jsonBody.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonBody.toString().getBytes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only makes sure the analytics instance exists; the return value is not used.
        getFirebaseAnalytics();
    }

    /**
     * Creates the instance lazily from mContext, so this must not be called before onCreate has
     * set mContext.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        return firebaseAnalytics;
    }
}

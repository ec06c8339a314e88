/*
 * Hosts a web registration form in a WebView and turns a redirect to a custom scheme into a linked
 * local account. onCreate reads the voucher flag, title and from_login flag from the arguments.
 * onCreateView then loads the registration page with the device's secure Android ID when online,
 * or pops itself when offline. The inner WebViewClient keeps navigation on the account host and
 * parses key=value tokens from the custom-scheme URL into the public customer fields. It then
 * links the account, may open a voucher redeem dialog and pops the back stack, and it also decides
 * whether to proceed past certain SSL errors. WebAppInterface is exposed to the page as
 * nativeBridge.
 */
package com.telbeza.constellation.ui.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.SSLCATrustManager;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.SkyscapeAccountUtils;
import com.telbeza.constellation.voucher.SerialNumberVoucherUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.StringTokenizer;

public class RegistrationFragment extends BaseFragment {

    /**
     * Filled from the callback URL tokens in shouldOverrideUrlLoading. A field keeps any earlier
     * value if a later callback leaves out its key.
     */
    public String customerId, customerUserName, customerPassword, customerProfession,
            customerSpecialty, customerFirstName, customerLastName;

    private CustomWebView registrationWebView;
    private Context mContext;
    private ProgressBar loadingProgressBar;
    private ImageButton closeButton;
    private Title mTitle;
    private String mVoucherCode;

    boolean mIsVoucherRedeemAttempted = false;
    /**
     * True when opened from LoginFragment. A successful sign-up then pops an extra back-stack
     * entry, so the login screen closes too.
     */
    boolean mIsFromLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // Adjust-resize is applied only when arguments exist. It shrinks the window's content
            // so the form inputs stay above the keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            mIsVoucherRedeemAttempted = arg.getBoolean("isVoucherRedeemAttempted", false);
            this.mTitle = arg.getParcelable("redeem_title");
            mIsFromLogin = arg.getBoolean("from_login", false);
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("date", String.valueOf(Calendar.getInstance().getTime()));
        firebaseAnalytics.logEvent("Opened_Register_Screen", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration_voucher, container, false);
        mContext = getActivity().getApplicationContext();

        registrationWebView = rootView.findViewById(R.id.registration_webview);
        closeButton = rootView.findViewById(R.id.registration_btn_close);
        loadingProgressBar = rootView.findViewById(R.id.registration_loading_indicator);

        mVoucherCode = "Register";

        configureWebView();

        // When offline, the spinner is hidden, an alert is shown and the fragment removes itself,
        // although the view is still returned.
        if (NetworkInfoUtility.isConnectedToInternet()) {
            // The query carries an app code, device type, OS and the device's secure Android ID as
            // the device id.
            String url = "https://myaccount.company.example/registration?appcode=LS&devicetype=Android&os=and&deviceid=" + AppUtils.getSecureAndroidId(mContext);
            registrationWebView.loadUrl(url);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            showDialogWithMessage("Please Connect to Internet and Try Again!");
            getFragmentManager().popBackStack();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    private void configureWebView() {
        registrationWebView.getSettings().setJavaScriptEnabled(true);
        registrationWebView.getSettings().setDomStorageEnabled(true);
        registrationWebView.setWebViewClient(new myWebClient());
        // JavaScript must be enabled for the page to call WebAppInterface methods through the
        // object named nativeBridge.
        registrationWebView.addJavascriptInterface(new WebAppInterface(mContext), "nativeBridge");
    }

    private void showDialogWithMessage(String message) {
        String appName = getResources().getString(R.string.shortName);
        DialogUtils.showAlertDialog(getActivity(), appName, message);
    }

    private class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (url.equals("https://myaccount.company.example/account-created")) {

            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String strRequest = request.getUrl().toString();
            // Any URL that starts with telbeza, in any letter case, is handled here and never
            // loaded in the WebView.
            if (strRequest.toLowerCase().startsWith("telbeza")) {
                // Account details come back as "key=value" tokens separated by '#' or '&'
                StringTokenizer stringTokenizer = new StringTokenizer(strRequest, "#&");
                while (stringTokenizer.hasMoreTokens()) {
                    String mToken = stringTokenizer.nextToken();
                    // Prefixes match case-insensitively, and values keep their original case:
                    // "fn=Ada" becomes "Ada" through substring(3). Tokens with no known prefix are
                    // ignored, including the scheme and path before the first separator.
                    if (mToken.toLowerCase().startsWith("c=")) {
                        customerId = mToken.substring(2);
                    } else if (mToken.toLowerCase().startsWith("u=")) {
                        customerUserName = mToken.substring(2);
                    } else if (mToken.toLowerCase().startsWith("p=")) {
                        customerPassword = mToken.substring(2);
                    } else if (mToken.toLowerCase().startsWith("pr=")) {
                        customerProfession = mToken.substring(3);
                    } else if (mToken.toLowerCase().startsWith("sp=")) {
                        customerSpecialty = mToken.substring(3);
                    } else if (mToken.toLowerCase().startsWith("fn=")) {
                        customerFirstName = mToken.substring(3);
                    } else if (mToken.toLowerCase().startsWith("ln=")) {
                        customerLastName = mToken.substring(3);
                    }
                }

                // The account is linked only when both the customer id and the user name are
                // non-blank. The password and profile fields may still be null at this point.
                if (customerId != null && customerUserName != null
                        && customerId.trim().length() > 0 && customerUserName.trim().length() > 0) {
                    SkyscapeAccountUtils.accountLinkAction(customerUserName, customerPassword, customerId, customerProfession, customerSpecialty, customerFirstName, customerLastName);

                    if (mIsVoucherRedeemAttempted && mTitle != null) {
                        SerialNumberVoucherUtils.INSTANCE.showVoucherRedeemDialog(getActivity(), mTitle);
                    }

                    if (mIsFromLogin) {
                        getFragmentManager().popBackStack();
                    }
                }
                // This pop runs for every custom-scheme callback and closes the registration
                // screen whether or not an account was linked. With from_login set, the earlier
                // pop has already removed the login screen too.
                getFragmentManager().popBackStack();
                return true;
            } else if ("myaccount.company.example".equalsIgnoreCase(request.getUrl().getHost())) {
                return false;
            } else {
                // Navigation to any other host closes the registration screen instead of loading
                // the page.
                getFragmentManager().popBackStack();
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Proceeds only when the sole problem is an untrusted chain and both certificates are
            // available. The page certificate must also be within its validity dates and verify
            // against the public key of the certificate from SSLCATrustManager. Any failed check,
            // or any other error type, goes to the default handling, which cancels the load.
            SslCertificate cert = error.getCertificate();
            Certificate x509Certificate = SSLCATrustManager.getInstance(mContext).getX509Certificate(cert);
            Certificate sslCertificate = SSLCATrustManager.getInstance(mContext).getSSLCertificate();
            if (x509Certificate != null && sslCertificate != null && hasOnlyUntrustedError(error)) {
                try {
                    if (x509Certificate instanceof X509Certificate) {
                        ((X509Certificate) x509Certificate).checkValidity();
                    }
                    x509Certificate.verify(sslCertificate.getPublicKey());
                    handler.proceed();
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    super.onReceivedSslError(view, handler, error);
                    e.printStackTrace();
                }
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        private boolean hasOnlyUntrustedError(SslError error) {
            // True only when SSL_UNTRUSTED is set and none of the host-mismatch, expired,
            // not-yet-valid, date-invalid or generic invalid flags are set.
            return error.hasError(SslError.SSL_UNTRUSTED)
                    && !error.hasError(SslError.SSL_IDMISMATCH)
                    && !error.hasError(SslError.SSL_EXPIRED)
                    && !error.hasError(SslError.SSL_NOTYETVALID)
                    && !error.hasError(SslError.SSL_DATE_INVALID)
                    && !error.hasError(SslError.SSL_INVALID);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner after each page finishes loading, including later pages on the
            // account host.
            loadingProgressBar.setVisibility(View.GONE);
        }
    }
}

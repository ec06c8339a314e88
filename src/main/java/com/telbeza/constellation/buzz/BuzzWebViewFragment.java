/*
 * Shows either a remote page or an inline HTML string in a WebView, with an optional bottom
 * navigation bar, close button, "do not show" link and a timed auto-close for HTML content.
 * onCreateView reads the fragment arguments, attaches the JavaScript bridge and the custom
 * WebViewClient, then loads the content. The client routes each navigation: web links open in the
 * external browser, "continue" and "cancel" pseudo-URLs drive Buzz registration or close the
 * screen, and other schemes load in place. After a page finishes, the stored user name and an
 * optional popup message are passed into the page through JavaScript calls. Closing is done by
 * popping the fragment back stack.
 */
package com.telbeza.constellation.buzz;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.utils.SSLCATrustManager;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.PrefUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Display web page. Support 'back' & 'forward' button on bottom bar.
 * Support html & url data. The close button is shown or hidden according
 * to the given arguments.
 * Support auto close webview with given time for html data.
 *
 */
public class BuzzWebViewFragment extends BaseFragment {

    private CustomWebView webView;
    private ProgressBar progressBar;
    private ImageButton mCloseBtn;
    private ImageButton mToolbarCloseBtn, mToolbarReloadBtn, mToolbarBackBtn, mToolbarForwardBtn;
    private Toolbar mBottomToolbar;
    private boolean isCloseBtnEnable;

    private Context mContext;
    private boolean isHTMLData;
    /**
     * Delay in seconds, read only for HTML content; 0 disables the auto-close.
     */
    private long webViewAutoHideDuration;
    private boolean isBottomToolbarEnable;

    /**
     * Used only to tag Crashlytics before failures are logged. It may still be null after
     * construction, so onResume reads it again.
     */
    private String userId;
    private boolean isTutor;
    private boolean showDoNotShowTxt;
    private TextView doNotShowTextView;
    /**
     * Never null after onCreateView: a missing argument becomes the empty string before it is
     * passed to registerUserForBuzz.
     */
    private String source;
    /**
     * May be null, in which case setPopupMessage is not called on the page.
     */
    private String popupMessage;
    /**
     * Bound to the main looper so the delayed pop runs on the UI thread. Cleared in onDestroyView
     * so it cannot fire after the view is gone.
     */
    private final Handler autoHideHandler = new Handler(Looper.getMainLooper());

    public BuzzWebViewFragment() {
        super();
        this.userId = PrefUtils.getSkyscapeCustomerId();
    }

	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        mContext = getActivity().getApplicationContext();
        webView = (CustomWebView) rootView.findViewById(R.id.webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        doNotShowTextView = (TextView) rootView.findViewById(R.id.tv_do_not_show);
        mCloseBtn = (ImageButton) rootView.findViewById(R.id.btn_close);
        mBottomToolbar = (Toolbar) rootView.findViewById(R.id.webview_footer_toolbar);
        mToolbarCloseBtn = mBottomToolbar.findViewById(R.id.toolbar_btn_close);
        mToolbarReloadBtn = mBottomToolbar.findViewById(R.id.reload);
        mToolbarBackBtn = mBottomToolbar.findViewById(R.id.navigation_back);
        mToolbarForwardBtn = mBottomToolbar.findViewById(R.id.navigation_forward);

        // Page scripts reach this bridge as the global object Android. Its tutor flag, do-not-show
        // flag and owning fragment are set further down, once the arguments have been read.
        BuzzWebInterface buzzWebInterface = new BuzzWebInterface(getActivity());
        webView.addJavascriptInterface(buzzWebInterface, "Android");

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new myWebClient());

        // The arguments bundle must be set by the caller; every field below depends on it.
        Bundle bundle = getArguments();
        isHTMLData = bundle.getBoolean("is_html_data", false);
        isBottomToolbarEnable = bundle.getBoolean("is_bottom_toolbar_enable", false);
        // Unlike the other flags, the close button defaults to visible when the argument is
        // absent.
        isCloseBtnEnable = bundle.getBoolean("is_close_enable", true);
        isTutor = bundle.getBoolean(Constants.EXTRA_BUZZ_IS_TUTOR, false);
        showDoNotShowTxt = bundle.getBoolean("show_do_not_show_text", false);

        buzzWebInterface.setIsBuzzTutor(isTutor);
        buzzWebInterface.setBuzzDoNotShow(showDoNotShowTxt);
        buzzWebInterface.setSourceFragment(this);
        source = bundle.getString(Constants.EXTRA_BUZZ_SOURCE) != null ? bundle.getString(Constants.EXTRA_BUZZ_SOURCE)
                : "";
        popupMessage = bundle.getString(Constants.EXTRA_BUZZ_MESSAGE);

        if (isHTMLData) {
            // Show data
            String htmlData = bundle.getString("web_view_data");
            webView.loadData(htmlData, "text/html", "UTF-8");
            // Auto hide
            webViewAutoHideDuration = bundle.getLong("web_view_auto_hide_duration", 0);
            // For example, a duration of 5 posts the close task with a delay of 5 * 1000 = 5000
            // ms.
            if (webViewAutoHideDuration != 0) {
                // Display html content for specific time & then remove fragment
                final Runnable periodicTask = new Runnable() {
                    @Override
                    public void run() {
                        getFragmentManager().popBackStack();
                    }
                };

                autoHideHandler.postDelayed(periodicTask, webViewAutoHideDuration * 1000);
            }
        } else {
            // Show link
            String url = bundle.getString("web_view_url");
            if (!ConnectionDetector.isConnected() && url.startsWith("http")) {
                showCheckInternetDialog();
            } else {
                webView.loadUrl(url);
            }
        }

        if (showDoNotShowTxt) {
            doNotShowTextView.setVisibility(View.VISIBLE);
        } else {
            doNotShowTextView.setVisibility(View.GONE);
        }

        // Update view according to parameters
        if (isBottomToolbarEnable)
            mBottomToolbar.setVisibility(View.VISIBLE);
        else
            mBottomToolbar.setVisibility(View.INVISIBLE);
        if (isCloseBtnEnable)
            mCloseBtn.setVisibility(View.VISIBLE);
        else
            mCloseBtn.setVisibility(View.GONE);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mToolbarForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        doNotShowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the pop, so it is already stored when the screen
                // closes.
                PrefUtils.saveBooleanPreference("doNotShowBuzzSplashScreen", true);
                getFragmentManager().popBackStack();
            }
        });

        mToolbarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });

        mToolbarReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        mToolbarCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Register back key listener
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed only while the WebView has history. Returning false
                // lets the activity handle back as usual.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Null passes through, and String.format renders it as the text null, so the page receives
        // setEmailId('null'). Backslashes are doubled first, so the escapes added afterwards are
        // not doubled again; for example O'Brien becomes O\'Brien.
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Routes every link the page follows and manages the progress bar and visibility. It also
     * handles certificate errors against a separately stored certificate.
     */
    private class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // The page stays hidden behind the progress bar until onPageFinished shows it again.
            webView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload delegates to the string overload, so both WebView
            // callback paths share one routing table.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            // Every branch returns true, so the WebView never navigates on its own. The final else
            // loads the URL explicitly with view.loadUrl.
            if (url.startsWith("itms:") || url.startsWith("http:") || url.startsWith("https:")) {
                // Convert itms to https
                final String newUrl;
                if (url.startsWith("itms:"))
                    newUrl = url.replace("itms:", "https:");
                else newUrl = url;
                // Stops any load already begun and sends the URL to the external browser.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        webView.stopLoading();
                        // Open in external browser
                        AppUtils.openInExternalBrowser(newUrl);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else if (url.toLowerCase().startsWith(("continue"))) {
                // An existing account shows the registered page. Otherwise a saved password that
                // is non-empty but shorter than 6 characters, such as abc, leads to the password
                // page. An empty or longer password registers directly.
                if (BuzzHelper.buzzAccountExists()) {
                    launchBuzzRegisteredScreen();
                } else {
                    String password = PrefUtils.getSkyscapePassword();
                    // Ask for a new password if the saved one is too short
                    if (!password.isEmpty() && password.length() < 6)
                        launchBuzzPasswordScreen();
                    else
                        registerUserForBuzz(source, isTutor, showDoNotShowTxt, false);
                }

            } else if (url.toLowerCase().startsWith(("https://play.google.com/store/apps/details?id="))) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // When no app can handle the store link, the user id is tagged in Crashlytics
                    // and a toast is shown instead.
                    FirebaseCrashlytics.getInstance().setUserId(userId);
                    Toast.makeText(ConstellationApplication.getAppContext(),
                            getString(R.string.app_launch_failure), Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
            } else if (url.toLowerCase().startsWith(("cancel"))) {
                getFragmentManager().popBackStack();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // This runs after every finished page, including the local Buzz screens. Values are
            // escaped so quotes or line breaks in them cannot end the single-quoted JavaScript
            // string early.
            view.loadUrl(String.format("javascript:setEmailId('%s')", escapeJs(PrefUtils.getSkyscapeUserName())));
            // Display popup message on content page
            if (popupMessage != null)
                view.loadUrl(String.format("javascript:setPopupMessage('%s')", escapeJs(popupMessage)));
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Proceed only if the issuer is the sole problem and the server certificate is signed by the trusted certificate
            if (!isOnlyUntrustedIssuer(error)) {
                // Any other error combination gets the default WebViewClient handling, which
                // cancels the load.
                super.onReceivedSslError(view, handler, error);
                return;
            }
            SslCertificate sslCertificate = error.getCertificate();
            // Converts the WebView's certificate into a java.security Certificate and fetches the
            // stored certificate. The load proceeds only when both exist.
            Certificate x509Certificate = SSLCATrustManager.getInstance(getActivity()).getX509Certificate(sslCertificate);
            Certificate downloadedCertificate = SSLCATrustManager.getInstance(getActivity()).getSSLCertificate();
            if(x509Certificate != null && downloadedCertificate != null) {
                try {
                    // verify throws unless the server certificate was signed by the private key
                    // matching the stored certificate's public key. proceed is reached only when
                    // it returns normally.
                    x509Certificate.verify(downloadedCertificate.getPublicKey());
                    handler.proceed();
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    // A failed verification falls back to the default handling and tags
                    // Crashlytics before the stack trace is printed.
                    super.onReceivedSslError(view, handler, error);
                    FirebaseCrashlytics.getInstance().setUserId(userId);
                    e.printStackTrace();
                }
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        private boolean isOnlyUntrustedIssuer(SslError error) {
            // True only when SSL_UNTRUSTED is set and none of the date, host-name or
            // generic-invalid flags are set.
            return error.hasError(SslError.SSL_UNTRUSTED)
                    && !error.hasError(SslError.SSL_NOTYETVALID)
                    && !error.hasError(SslError.SSL_EXPIRED)
                    && !error.hasError(SslError.SSL_IDMISMATCH)
                    && !error.hasError(SslError.SSL_DATE_INVALID)
                    && !error.hasError(SslError.SSL_INVALID);
        }
    }

    private void launchBuzzPasswordScreen() {
        String screenUrl = BuzzHelper.getBuzzPasswordFilePath();
        webView.loadUrl("file://" + screenUrl);
    }

    private void launchBuzzRegisteredScreen() {
        String screenUrl = BuzzHelper.getBuzzRegisteredFilePath();
        webView.loadUrl("file://" + screenUrl);
    }

    private void showCheckInternetDialog() {
        String shortName = getResources().getString(R.string.shortName);
        String message = getResources().getString(R.string.message_check_internet);
        //noinspection ConstantConditions
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(shortName);
        builder.setMessage(message);
        String positiveText = getResources().getString(R.string.label_ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK both dismisses the dialog and closes this screen, since
                        // there is nothing to show offline.
                        dialog.cancel();
                        // Close this screen
                        getFragmentManager().popBackStack();
                    }
                });
        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending auto-close so popBackStack is not called on a fragment whose view
        // has been destroyed.
        autoHideHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the customer id lookup in case it was not yet stored when the fragment was
        // constructed.
        if (userId == null)
            userId = PrefUtils.getSkyscapeCustomerId();
    }

}

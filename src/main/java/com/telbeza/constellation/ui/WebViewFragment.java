/*
 * Shows either inline HTML or a URL in a web view, chosen by the fragment arguments, with an
 * optional close button, a bottom navigation toolbar and a "do not show" link. onCreateView reads
 * the arguments, wires the views and starts the load. The inner WebViewClient shows a progress bar
 * around each page load and sends http, https and itms links outside the fixed domain to an
 * external browser. It also accepts a TLS error only when the server certificate verifies against
 * a locally held one. Inline HTML can close itself after a delay, and that pending close is
 * cancelled in onDestroyView; every closing path pops the fragment back stack.
 */
package com.telbeza.constellation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.utils.SSLCATrustManager;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.PrefUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Locale;

public class WebViewFragment extends Fragment {
    private CustomWebView webView;
    private ProgressBar progressBar;
    private boolean isHTMLData;
    private ImageButton mCloseBtn;
    private Context mContext;
    private TextView doNotShowTextView;
    private boolean showDoNotShowTxt;
    private Toolbar mBottomToolbar;
    private ImageButton mToolbarBackBtn;
    private ImageButton mToolbarReloadBtn;
    private ImageButton mToolbarForwardBtn;
    private ImageButton mToolbarCloseBtn;
    private boolean isBottomToolbarEnable;
    private boolean isCloseBtnEnable;
    /**
     * Delay in seconds before inline HTML closes itself; zero, the default, means no automatic
     * close.
     */
    private long webViewAutoHideDuration;
    /**
     * Set only when an automatic close was scheduled, so onDestroyView can cancel it; it stays
     * null otherwise.
     */
    private Handler mHideHandler;

    public WebViewFragment() {

        // Required empty public constructor
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_webview, container, false);


        mContext = getActivity().getApplicationContext();
        webView = v.findViewById(R.id.webView);
        progressBar = v.findViewById(R.id.progressBar);
        doNotShowTextView = v.findViewById(R.id.tv_do_not_show);

        mCloseBtn = v.findViewById(R.id.btn_close);

        mBottomToolbar = v.findViewById(R.id.webview_footer_toolbar);
        mToolbarCloseBtn = mBottomToolbar.findViewById(R.id.toolbar_btn_close);
        mToolbarReloadBtn = mBottomToolbar.findViewById(R.id.reload);
        mToolbarBackBtn = mBottomToolbar.findViewById(R.id.navigation_back);
        mToolbarForwardBtn = mBottomToolbar.findViewById(R.id.navigation_forward);

        webView.getSettings().setJavaScriptEnabled(true);
        // The client is attached before any load below, so the first page's start, finish and TLS
        // callbacks already reach it.
        webView.setWebViewClient(new myWebClient());


        // Arguments must have been set, since a missing bundle fails on the first read; when their
        // keys are absent, the toolbar defaults to hidden and the close button to shown.
        Bundle bundle = getArguments();
        isHTMLData = bundle.getBoolean("is_html_data", false);
        isBottomToolbarEnable = bundle.getBoolean("is_bottom_toolbar_enable", false);
        isCloseBtnEnable = bundle.getBoolean("is_close_enable", true);

        if (isHTMLData) {
            String encodedHtmlData = bundle.getString("web_view_data");
            webView.loadData(encodedHtmlData, "text/html", "UTF-8");

            webViewAutoHideDuration = bundle.getLong("web_view_auto_hide_duration", 0);
            // The duration is in seconds, so a value of 5 becomes a delay of 5000 ms before the
            // fragment pops itself.
            if(webViewAutoHideDuration != 0) {
                Runnable fragHideRequest = new Runnable() {

                    @Override
                    public void run() {
                        getFragmentManager().popBackStack();
                    }
                };

                // Constructed during onCreateView, so the handler is bound to that thread's looper
                // and the delayed pop runs there.
                Handler handler= new Handler();
                handler.postDelayed(fragHideRequest, webViewAutoHideDuration*1000);
                mHideHandler = handler;
            }

            showDoNotShowTxt = bundle.getBoolean("show_do_not_show_text", false);
            if(showDoNotShowTxt){
                doNotShowTextView.setVisibility(View.VISIBLE);
            } else {
                doNotShowTextView.setVisibility(View.GONE);
            }
        } else {
            String url = bundle.getString("web_view_url");
            // Only an offline load of an http or https address shows the dialog, because the
            // prefix check covers both; other schemes still load without a connection.
            if (!ConnectionDetector.isConnected() && url.startsWith("http")) {
                showCheckInternetDialog();
            } else {
                webView.loadUrl(url);
            }
        }

        if(isBottomToolbarEnable){
            mBottomToolbar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the toolbar's space in the layout, unlike GONE, which is used for
            // the close button below.
            mBottomToolbar.setVisibility(View.INVISIBLE);
        }

        if (isCloseBtnEnable){
            mCloseBtn.setVisibility(View.VISIBLE);
        } else {
            mCloseBtn.setVisibility(View.GONE);
        }

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        doNotShowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before the pop, so the choice is stored even though
                // the fragment closes at once.
                PrefUtils.setDoNotShowCustomVoucherSplashPreference(true);
                getFragmentManager().popBackStack();
            }
        });

        mToolbarForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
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

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back is consumed only while the page history allows going back; otherwise
                // returning false lets the host handle back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        if (mHideHandler != null) {
            // Passing null removes every pending callback, so the delayed pop cannot run after
            // this fragment's view is gone.
            mHideHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * A URL without a host, such as mailto:x, counts as outside the domain.
     */
    private boolean isSkyscapeHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lower-casing with the root locale makes the match case-insensitive without
        // locale-specific rules. The host must equal the domain or end with a dot plus the domain,
        // so a subdomain matches but a host that merely ends in the same letters does not.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("skyscape.com") || host.endsWith(".skyscape.com");
    }

    private class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // The page is hidden while loading and shown again in onPageFinished, so only the
            // progress bar is visible in between.
            webView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based callback defers to the string version, so both callback variants
            // route URLs the same way.
            return shouldOverrideUrlLoading(view, request.getUrl().toString() );
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // show progress bar here directly
            progressBar.setVisibility(View.VISIBLE);

            // A URL whose host is not skyscape.com or one of its subdomains and uses the itms, http
            // or https scheme opens externally. Everything else, including other schemes, is loaded
            // in this view.
            if (!isSkyscapeHost(url)
                    && (url.startsWith("itms:") || url.startsWith("http:") || url.startsWith("https:"))) {

                final String newUrl ;
                if (url.startsWith("itms:")) {
                    newUrl = url.replace("itms:", "https:");
                } else {
                    newUrl = url;
                }
                // Stopping the load and opening the browser are posted to the UI thread, while the
                // method itself returns true at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.stopLoading();
                        AppUtils.openInExternalBrowser(newUrl);
                    }
                });
            } else {
                return false;
            }

            // Returning true here means the web view does not load external URLs itself. In-app
            // URLs return false above so the web view continues the load on its own.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Proceed only if the server certificate is signed by the locally held certificate
            SslCertificate cert = error.getCertificate();
            // The error's certificate is converted to a standard certificate and paired with the
            // locally held one; if either is missing, the default handling below applies.
            Certificate x509Certificate = SSLCATrustManager.getInstance(getActivity()).getX509Certificate(cert);
            Certificate localCertificate = SSLCATrustManager.getInstance(getActivity()).getSSLCertificate();
            if (x509Certificate != null && localCertificate != null) {
                try {
                    // verify throws when the server certificate was not signed with the local
                    // certificate's key, so proceed is reached only after a successful check.
                    x509Certificate.verify(localCertificate.getPublicKey());
                    handler.proceed();
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    // The default WebViewClient handling cancels the request, so a failed check
                    // stops the page instead of proceeding.
                    super.onReceivedSslError(view,handler,error);
                    // Only the customer id is attached to Crashlytics here, and the exception
                    // itself is just printed.
                    FirebaseCrashlytics.getInstance().setUserId(PrefUtils.getSkyscapeCustomerId());
                    e.printStackTrace();
                }

            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }
    }

    private void showCheckInternetDialog() {
        String dialogTitle = getResources().getString(R.string.shortName);
        String iosPublisher = getResources().getString(R.string.message_check_internet);

        Bundle bundle = getArguments();
        // A true from_Medbeats_Card argument replaces the resource message with a fixed text.
        boolean isMedbeatFilterEanble = bundle.getBoolean("from_Medbeats_Card", false);
        if (isMedbeatFilterEanble) {
            iosPublisher = "Internet connection required to view MedBeats";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);
        builder.setMessage(iosPublisher);
        builder.setPositiveButton(getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK dismisses the dialog and pops the fragment, since no page was loaded to show.
                dialog.cancel();
                getFragmentManager().popBackStack();
            }
        });
        builder.show();
    }
}

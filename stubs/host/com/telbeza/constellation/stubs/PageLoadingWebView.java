package com.telbeza.constellation.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's web engine behind android.webkit.WebView: Robolectric's shadow
 * records the URL, calls no client and gives the URL as the page title. Like a device, this one
 * canonicalizes a file:// URL ("content/./HTML/a.html" is loaded as "content/HTML/a.html"),
 * finishes each load (the client's onPageStarted and onPageFinished run on the main looper; a
 * javascript: URL runs in the page shown and loads none), gives the page shown as getUrl() and,
 * for a file:// page, the text of its title element as getTitle(). It renders nothing.
 */
@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private String title;
    private String page;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            // runs script in the page shown: no page is loaded
            performNoPageLoadClientCallbacks();
            super.loadUrl(url, additionalHttpHeaders);
            return;
        }
        title = null;
        if (url != null && url.startsWith("file://")) {
            try {
                URI uri = URI.create(url).normalize();
                url = "file://" + uri.getRawPath() + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : "");
            } catch (IllegalArgumentException e) {
                // not a valid URI: loaded as given
            }
            String path = url.substring("file://".length()).replaceAll("#.*", "");
            try {
                Matcher m = TITLE.matcher(new String(Files.readAllBytes(Paths.get(
                        URLDecoder.decode(path, StandardCharsets.UTF_8.name()))), StandardCharsets.UTF_8));
                if (m.find()) {
                    title = m.group(1).trim();
                }
            } catch (IOException | RuntimeException e) {
                // no such page: the engine shows its error page, whose title is the URL
            }
        }
        page = url;
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** The page shown: script run in it changes it no more than on a device. */
    @Implementation
    @Override
    protected String getUrl() {
        return page != null ? page : super.getUrl();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }
}

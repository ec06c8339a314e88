/*
 * Bridges the registration page's JavaScript to the app. RegistrationFragment registers an
 * instance as nativeBridge, and the page's accountCreated call logs a Registered_As_New_User
 * analytics event carrying the given email.
 */
package com.telbeza.constellation.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

public class WebAppInterface {
  Context context;

  WebAppInterface(Context c){
    this.context = c;
  }

  @JavascriptInterface
  public void loginButtonTapped() {

  }

  @JavascriptInterface
  public void accountCreated(String email) {
    FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
    Bundle analyticsBundle = new Bundle();
    analyticsBundle.putString("email", email);
    mFireBaseAnalytics.logEvent("Registered_As_New_User", analyticsBundle);
  }
}

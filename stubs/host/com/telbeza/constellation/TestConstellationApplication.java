package com.telbeza.constellation;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The host's part of starting the app: Android creates the content providers the manifest declares
 * before Application.onCreate (the Firebase, Facebook and WorkManager SDKs start from them); Robolectric
 * doesn't, so this application, which Robolectric takes in place of ConstellationApplication, does.
 */
public class TestConstellationApplication extends ConstellationApplication {

    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance())
                        .attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

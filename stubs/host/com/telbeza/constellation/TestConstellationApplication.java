package com.telbeza.constellation;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app: Android creates the content providers the manifest declares
 * before Application.onCreate (the Firebase, Facebook and WorkManager SDKs start from them); Robolectric
 * doesn't, so this application, which Robolectric takes in place of ConstellationApplication, does.
 * Robolectric also starts each test's application in the same JVM, so the app's singletons and static
 * state are dropped first, as a new process would start without them, and when a test ends the work
 * that its home screens started (downloads, progress polling) is stopped, as the end of a process
 * stops it, rather than running on into the next test.
 */
public class TestConstellationApplication extends ConstellationApplication implements TestLifecycleApplication {

    private final List<HomeActivity> homes = new ArrayList<>();

    @Override
    public void onCreate() {
        AppDatabase.destroyInstance();
        DataManager.destroyInstance();
        HomeActivity.isDownloadingTitle = false;
        HomeActivity.downloadRefId.clear();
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
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof HomeActivity) {
                    homes.add((HomeActivity) activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        for (HomeActivity home : homes) {
            home.compositeDisposable.clear();
        }
    }
}

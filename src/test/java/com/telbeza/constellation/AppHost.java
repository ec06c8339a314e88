package com.telbeza.constellation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.util.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting as the app waits for its background work (downloads, tasks),
 * starting home the way the splash starts it once the licence is accepted, Wi-Fi, popup lists.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper until the condition holds, for at most a minute (a download may be slow). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Puts the device on Wi-Fi, so that home downloads without asking about a metered network. */
    public static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) ConstellationApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The first list in the view's tree (a popup's menu), or null. */
    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Starts HomeActivity as the splash does after the licence, and waits for the title list. */
    public static HomeActivity startHome() {
        PrefUtils.markEulaAccepted(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(ConstellationApplication.getAppContext(), HomeActivity.class)).setup().get();
        waitUntil(() -> {
            RecyclerView titles = home.findViewById(R.id.rvTitles);
            return titles != null && titles.getAdapter() != null && titles.getAdapter().getItemCount() > 0;
        });
        return home;
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}

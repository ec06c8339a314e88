package com.telbeza.constellation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.util.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting as the app waits for its background work (downloads, tasks), and
 * starting home the way the splash starts it once the licence is accepted.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper until the condition holds, for at most a minute (a download on a busy machine). */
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

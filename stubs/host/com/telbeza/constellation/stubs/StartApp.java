package com.telbeza.constellation.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start: the host's part of launching the app, which a device would do. It brings up the stub
 * server, launches SplashActivity (the launcher), lets the app run to the licence (on a first run
 * it is accepted) and on to home, prints each screen's visible text and writes a picture of each
 * screen to target/start/. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServerLauncher.ensureRunning();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash.getWindow().getDecorView());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        DialogFragment licence = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("dialog");
        if (licence != null) {
            View view = licence.getView();
            run(() -> view.findViewById(R.id.loading_license).getVisibility() == View.GONE);
            show("licence", licence.getDialog().getWindow().getDecorView());
            System.out.println("(accepting the licence)");
            view.findViewById(R.id.btn_accept).performClick();
        }
        // Robolectric only records the intent an activity starts and never launches it, unlike a
        // device, where the splash's startActivity brings up home by itself. So the host builds
        // HomeActivity from the splash's last recorded intent, after the licence click when there
        // was a licence dialog.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        run(() -> {
            RecyclerView titles = home.findViewById(R.id.rvTitles);
            return titles != null && titles.getAdapter() != null && titles.getAdapter().getItemCount() > 0;
        });
        show("home", home.getWindow().getDecorView());
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("home-dialog", dialog.getWindow().getDecorView());
        }
    }

    private static void run(BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void show(String name, View root) throws IOException {
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        System.out.println("== " + name + " ==" + text);
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }

    private static void visibleText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            // Robolectric draws no web page: its address stands for it.
            text.append("\n  [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

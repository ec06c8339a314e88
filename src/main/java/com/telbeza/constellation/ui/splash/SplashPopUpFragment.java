/*
 * A dialog that shows HTML passed in its arguments inside a web view. It offers a close button, a
 * "do not show" action that stores a preference, and an optional dismiss after a set number of
 * seconds. Both the HTML ("SplashData") and the delay ("web_view_auto_hide_duration") are read
 * from the arguments in onCreateView. With no arguments the web view stays empty and no timer is
 * set.
 */
package com.telbeza.constellation.ui.splash;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.PrefUtils;

public class SplashPopUpFragment extends DialogFragment {
    private ImageButton btnClose;
    private TextView tvDoNotShow;
    private CustomWebView tvwebBody;
    private Context mContext;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed so only the popup layout is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the close button, the "do not show" action or the timer can close it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_splash, container, false);
        mContext = getActivity().getApplicationContext();
        btnClose = view.findViewById(R.id.btn_close);
        tvDoNotShow = view.findViewById(R.id.btn_donotshow);
        tvwebBody = view.findViewById(R.id.tv_body);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvDoNotShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is saved before dismissing; the plain close button leaves it
                // unchanged.
                PrefUtils.setDoNotShowCustomVoucherSplashPreference(true);
                dismiss();
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            String data = bundle.getString("SplashData");
            // An absent key reads as 0, which means no auto-hide.
            int webViewAuto_Hide_Duration = bundle.getInt("web_view_auto_hide_duration");
            tvwebBody.loadData(data, "text/html", "UTF-8");
            if (webViewAuto_Hide_Duration != 0) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The timer can fire after the dialog is already gone. isAdded skips that
                        // case, and dismissAllowingStateLoss still closes it if the activity's
                        // state has already been saved.
                        if (isAdded()) dismissAllowingStateLoss();
                    }
                };
                // The duration is in seconds and converted to milliseconds, so 5 becomes 5000.
                new Handler().postDelayed(runnable, webViewAuto_Hide_Duration * 1000);
            }
        }
        return view;
    }
}

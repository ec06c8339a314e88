package com.telbeza.constellation.buzz;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.util.PrefUtils;

/**
 * Bridge for the Buzz WebView. Only setBuzzPassword is exposed to JavaScript. The other setters
 * are Java-only and must run first.
 */
public class BuzzWebInterface {

    private Context mContext;
    private boolean mIsBuzzTutor;
    private boolean mShowBuzzDoNotShow;
    private BaseFragment mSourceFragment;


    /**
     * Instantiate the interface and set the Context
     */
    public BuzzWebInterface(Context c) {
        mContext = c;
    }


    /**
     * Called from page JavaScript. A null value is ignored. Empty or shorter-than-6 input shows a
     * toast and stops. Otherwise the password is kept (the invite sends the stored one) and
     * mSourceFragment must already be set.
     */
    @JavascriptInterface
    public void setBuzzPassword(String pwd) {
        if (pwd != null) {
            if (pwd.isEmpty()) {
                Toast.makeText(mContext, mContext.getString(R.string.message_enter_password), Toast.LENGTH_LONG).show();
                return;
            }
            if (pwd.length() < 6) {
                Toast.makeText(mContext, BuzzHelper.getPasswordMinCharLimitMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            PrefUtils.setSkyscapePassword(pwd);
            mSourceFragment.registerUserForBuzz(BuzzHelper.BUZZ_SOURCE_PASSWORD_CREATION, mIsBuzzTutor, mShowBuzzDoNotShow, false);
        }
    }

    public void setBuzzDoNotShow(boolean isChecked) {
        mShowBuzzDoNotShow = isChecked;
    }

    public void setIsBuzzTutor(boolean isTutor) {
        mIsBuzzTutor = isTutor;
    }

    public void setSourceFragment(BaseFragment sourceFragment) {
        mSourceFragment = sourceFragment;
    }

}

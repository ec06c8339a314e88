/*
 * Base for providers that read title content from disk: a subclass calls init with the title's
 * base folder and later resolves files beneath it through getTitleContentPath. The four-argument
 * init also stores an index version and a choice-numbering flag, while reload calls the
 * overridable two-argument init, so a subclass override of it runs again.
 */
package com.telbeza.constellation.repository.dataprovider;

import android.content.Context;

import com.telbeza.constellation.repository.utils.ParameterVerifier;

import java.io.File;

abstract class EntityDataProvider {

    private String mTitleBasePath;
    private String singleIndexVersion;
    private boolean optionChoiceNumerical;

    public void init(Context context, String basePath) {

        ParameterVerifier.verifyNonEmptyString(basePath, "Title base path cannot be empty");

        mTitleBasePath = basePath;
    }

    protected void init(Context context, String basePath, String version, boolean choiceNumerical) {

        ParameterVerifier.verifyNonEmptyString(basePath, "Title base path cannot be empty");

        mTitleBasePath = basePath;
        singleIndexVersion = version;
        optionChoiceNumerical = choiceNumerical;
    }

    public void reload(Context context, String basePath) {
        init(context, basePath);
    }

    String getTitleContentPath(String relativePath) {

        ParameterVerifier.verifyNonEmptyString(mTitleBasePath, "Title base path cannot be empty");

        // Needs init to have stored a non-empty base; the result is base, separator, then the
        // relative path, e.g. base/meta/questions.json.
        return mTitleBasePath + File.separator + relativePath;
    }
}

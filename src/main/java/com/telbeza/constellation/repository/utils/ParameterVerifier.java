/*
 * Guard helpers that throw IllegalArgumentException with the caller's message when a check fails
 * and return silently otherwise; all three public checks go through verify.
 */
package com.telbeza.constellation.repository.utils;

import android.text.TextUtils;

/**
 * Collection of primitive verifications, throwing IllegalArgumentExceptions on failure.
 *
 */
public class ParameterVerifier {

    public static void verifyNotNull(Object obj, String exceptionMessage) {
        verify(obj != null, exceptionMessage);
    }

    /**
     * TextUtils.isEmpty rejects only null and zero length, so a string of spaces passes.
     */
    public static void verifyNonEmptyString(String str, String exceptionMessage) {
        verify(!TextUtils.isEmpty(str), exceptionMessage);
    }



    public static void verifyBooleanTrue(boolean expr, String exceptionMessage) {
        verify(expr, exceptionMessage);
    }

    private static void verify(boolean condition, String errMsg) {
        if(!condition) {
            throw new IllegalArgumentException(errMsg);
        }
    }

}

package com.telbeza.constellation.ui.question;

import android.webkit.WebViewClient;

/**
 * Client of the question and rationale views: the pages, and the links in them, load inside the
 * view itself.
 */
public class QuestionRationalWebClient extends WebViewClient {
}

package com.jalrorel.sdk.android;

import android.net.Uri;

/**
 * Where DoritosCookieTask asks the Google+ app for its advertising cookie: a content provider of
 * that app, answered only where it is installed (here it never is, and the query gives null).
 */
final class DoritosContract {
    /**
     * Answered only where that app's provider is installed.
     */
    static final Uri cookieUri = Uri.parse("content://com.google.android.apps.plus/cookie");
    /**
     * The one column read from the answer.
     */
    static final String[] cookieColumns = { "cookie" };
}

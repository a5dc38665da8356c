package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connection for a URL.
 */
interface ConnectionFactory {
    /**
     * Each implementation decides how the URL is opened; an IOException reaches the caller.
     */
    HttpURLConnection openConnection(URL url) throws IOException;
}

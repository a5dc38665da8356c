package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Casts whatever url.openConnection returns, so a non-HTTP URL fails with a ClassCastException.
 */
class DefaultConnectionFactory implements ConnectionFactory {

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}

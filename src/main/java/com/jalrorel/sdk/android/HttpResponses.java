package com.jalrorel.sdk.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

/**
 * Class-helper for HttpResponse;
 */
public class HttpResponses {

    /**
     * Return response body or null, if it could not be read.
     *
     * @param response - server response for reading.
     * @return body of server answer.
     */
    public static String readResponseBody(HttpResponse response) {
        String body = null;
        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            body = sb.toString();
        } catch (IOException ioex) {
        }
        return body;
    }
}

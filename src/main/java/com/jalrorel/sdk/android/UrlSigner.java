/*
 * Produces a SHA-1 hex signature of text with a secret appended. buildSignedQuery first joins one
 * formatted piece per map entry in sorted key order, so the signature does not depend on the map's
 * iteration order.
 */
package com.jalrorel.sdk.android;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class UrlSigner
{

    public static String sha1Sign(String urlToSign, String secret)
    {
        String text = (new StringBuilder(String.valueOf(urlToSign))).
            append(secret).toString();
        // Returned as is when SHA1 is unavailable, so callers get this literal instead of a hash.
        String result = "nosha1";
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // the device's encoding.
            byte sha1hash[] = md.digest(text.getBytes());
            result = toHex(sha1hash);
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("UrlBuilder", "SHA1 algorithm not available.");
            e.printStackTrace();
        }
        return result;
    }

    public static String buildSignedQuery(Map parameters, String secret)
    {
        // Keys and values must be Strings: names are sorted in natural order, and the casts below
        // throw otherwise.
        TreeSet parameterNames = new TreeSet();
        parameterNames.addAll(parameters.keySet());
        String query = "";
        String name;
        String value;
        for (Iterator it = parameterNames.iterator(); it.hasNext();)
        {
            name = (String)it.next();
            value = (String)parameters.get(name);
            query = (new StringBuilder(String.valueOf(query))).append(String.format("", new Object[] {
                name, value
            })).toString();
        }

        return sha1Sign(query, secret);
    }

    private static String toHex(byte bytes[])
    {
        Formatter formatter = new Formatter();
        int i = bytes.length;
        for (int j = 0; j < i; j++)
        {
            byte b = bytes[j];
            formatter.format("", new Object[] {
                Byte.valueOf(b)
            });
        }

        return formatter.toString();
    }
}

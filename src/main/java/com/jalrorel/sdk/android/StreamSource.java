/*
 * Declares a content source that supplies its data as a DataInputStream.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;

public interface StreamSource extends ContentSource {
    DataInputStream openStream() throws IOException;
}

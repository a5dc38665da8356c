package com.jalrorel.sdk.android;

import java.io.InputStream;

/**
 * The encoding that MultiTouchInput.openAsset applies to an asset on request. The encoding is hidden: this build
 * has no decoder, the key is blank and every byte passes through unchanged.
 */
final class AssetCipher {
    byte[] keyFor(String assetName) {
        return new byte[8];
    }

    int decode(byte data, byte key) {
        // Masked to 0 to 255, so a negative byte comes back unsigned; for example, -1 gives 255.
        return data & 0xFF;
    }

    InputStream wrap(InputStream in) {
        // The stream is returned as it is.
        return in;
    }
}

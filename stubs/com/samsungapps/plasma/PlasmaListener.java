package com.samsungapps.plasma;

import java.util.ArrayList;

/**
 * Stand-in for Samsung Apps' Plasma result listener, with the one-letter member names that its callers use.
 */
public interface PlasmaListener {
    /** Item list result. */
    void a(int requestId, int statusCode, ArrayList items);

    /** Purchased items result. */
    void b(int requestId, int statusCode, ArrayList items);

    /** Purchase result. */
    void a(int requestId, int statusCode, PurchasedItemInformation information);
}

package com.jalrorel.sdk.android;

/**
 * What AppCtrl compares itself through: equal only to itself.
 */
final class EqualsDelegate {
}

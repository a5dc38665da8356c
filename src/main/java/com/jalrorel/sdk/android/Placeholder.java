/*
 * Empty package-private class with no fields or methods.
 */
package com.jalrorel.sdk.android;

class Placeholder {
}

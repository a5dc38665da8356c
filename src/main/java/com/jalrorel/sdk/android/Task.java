package com.jalrorel.sdk.android;

/**
 * A task that a Host runs and reports to its task listener.
 */
interface Task {
}

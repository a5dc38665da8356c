package com.jalrorel.sdk.android;

/**
 * An entry of a task list handed to AppHandler.startTaskWithItems.
 */
public class TaskItem {
}

package com.jalrorel.sdk.android;

/**
 * The application handler (AppCache.listener): the SDK's own screens, the busy spinner and the overlay that it
 * paints over the game and that takes the game's input while it is busy.
 */
public interface AppHandler {
    Refreshable startTask(int a, int b, int c, int d, int e, ResultCallback ra, ResultCallback rb);

    Refreshable startTaskWithItems(int a, TaskItem[] items, ResultCallback r);

    /** Text fields with OK and cancel; the result is the fields with their texts. */
    Refreshable startSession(NamedValue title, NamedValue subtitle, TextFieldSpec[] fields, CommandSpec ok, CommandSpec cancel, ResultCallback r);

    /** A message with buttons; the result is the index of the pressed one. */
    Refreshable startSequence(NamedValue title, NamedValue subtitle, CommandSpec[] buttons, int cancelIndex, ResultCallback r);

    /** A choice; the result is the chosen index, or the flags of a multiple choice. */
    Refreshable startChoice(NamedValue title, NamedValue subtitle, CommandSpec[] choices, boolean exclusive, CommandSpec ok, CommandSpec cancel, ResultCallback r);

    /** The busy spinner, shown until the returned task is refreshed. */
    Refreshable startIdle(NamedValue title, ResultCallback r);

    void setSize(int width, int height);

    /**
     * Assets calls this on every paint while a listener is set, over the game's picture.
     */
    void paint(AbstractGraphics g);

    void setOverlay(boolean on);

    /**
     * Assets.tick returns this; true makes the game skip its frame.
     */
    boolean isBusy();

    boolean handlePointer(int type, int x, int y);

    /**
     * Assets.isRunning returns this; true while an SDK screen stands in for the game.
     */
    boolean isReady();

    /**
     * Type 0 is a press and 1 a release. Returning true takes the key from the game.
     */
    boolean handleKey(int type, int keyCode);

    boolean isDone();

    void onPause();

    boolean isOverlayOn();
}

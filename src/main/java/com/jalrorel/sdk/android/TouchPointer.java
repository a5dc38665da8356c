package com.jalrorel.sdk.android;

/**
 * One finger on the screen, as MultiTouchInput tracks it: its pointer id and position in game space. The kind is
 * the finger's place in the gesture (the pointer id: 0 for the first finger down).
 */
public final class TouchPointer {
    public int id;
    public int kind;
    public int x;
    public int y;

    TouchPointer(int id, int x, int y) {
        set(id, x, y);
    }

    void set(int id, int x, int y) {
        this.id = id;
        // kind always equals the pointer id here, so the first finger down has kind 0 and a second
        // finger kind 1.
        this.kind = id;
        this.x = x;
        this.y = y;
    }
}

package com.jalrorel.sdk.android;

import java.util.Stack;

/**
 * Holds seven result-callback stacks, one for each id from 0 to 6; an id outside that range throws
 * an index exception.
 */
public final class ListenerRegistry {
	public Stack[] listeners;

	public ListenerRegistry() {
		listeners = new Stack[7];
		for (int i = 0; i < listeners.length; i++) {
			listeners[i] = new Stack();
		}
	}

	public final void addListener(int id, ResultCallback listener) {
		// Adding and calling lock the same array, so a push never interleaves with a call.
		synchronized (listeners) {
			if (listener != null) {
				// Null listeners are never pushed, so peek in callListener always yields a
				// callback.
				listeners[id].push(listener);
			}
		}
	}

	/**
	 * Only the most recently added callback for the id receives the result, and it stays on the
	 * stack.
	 */
	public final void callListener(int id, Object arg) {
		synchronized (listeners) {
			if (listeners[id].size() > 0) {
				((ResultCallback) listeners[id].peek()).onResult(arg);
			}
		}
	}
}

package com.jalrorel.sdk.android;

import java.util.Stack;

/**
 * Seven stacks of callbacks, one per id; ids must be in 0..6.
 */
public final class ListenerRegistry {
	public Stack[] listeners;

	public ListenerRegistry() {
		listeners = new Stack[7];
		for (int i = 0; i < listeners.length; i++) {
			listeners[i] = new Stack();
		}
	}

	public final void addListener2(int something, ResultCallback listener) {
		synchronized (listeners) {
			if (listener != null) {
				// Null listeners are never pushed, so peek in callListener2 always yields a
				// callback.
				listeners[something].push(listener);
				String message = "addListener(): id = " + something;
			}
		}
	}

	public final void callListener2(int something, Object arg) {
		synchronized (listeners) {
			if (listeners[something].size() > 0) {
				((ResultCallback) listeners[something].peek()).onResult(arg);
				String message = "callListener(): id = " + something + ", arg = " + arg;
			}
		}
	}
}

/*
 * Keeps one process-wide instance that delivers each posted event to every registered
 * Handler.Callback on the main looper, whatever thread post was called from.
 */
package com.nordaza;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts events (4: volume changed) to the registered callbacks on the main thread.
 */
public class EventCenter {
	private static final EventCenter instance = new EventCenter();
	private final List<Handler.Callback> callbacks = new ArrayList<Handler.Callback>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static EventCenter getInstance() {
		return instance;
	}

	public void register(Handler.Callback callback) {
		// A callback registered twice is kept only once, so a single unregister removes it.
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void unregister(Handler.Callback callback) {
		callbacks.remove(callback);
	}

	public void post(final int what, final Object obj) {
		handler.post(new Runnable() {
			public void run() {
				// Iterates over a copy, so a callback may register or unregister while an event is
				// being delivered. Each callback gets its own Message.
				for (Handler.Callback c : new ArrayList<Handler.Callback>(callbacks))
					c.handleMessage(Message.obtain(null, what, obj));
			}
		});
	}
}

package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Location SDK's LocationClient (no location service here). It reports the
 * position the host gives it (setHostLocation, called by a test or the start) to its listeners on
 * the main thread on start(). Without a host position it reports nothing.
 */
public class LocationClient {

	private static volatile BDLocation hostLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	/** The position this machine is at; null: unknown. */
	public static void setHostLocation(BDLocation location) {
		hostLocation = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	private void report() {
		final BDLocation location = hostLocation;
		if (location == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A client stopped in the meantime reports nothing.
				if (started) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}
}

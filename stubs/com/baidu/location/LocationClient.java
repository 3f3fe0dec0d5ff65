// Stand-in (small replacement) for LocationClient of the Baidu location SDK (com.baidu.location),
// which is not available here: a plain device stand-in. start() reports one fix to the registered
// listeners' onReceiveLocation, posted on the main Looper like a real callback after the time a
// device takes to locate, FIX_DELAY_MS (and dropped if stop() came first). The fix comes from
// system properties: jiazheng.city, jiazheng.province,
// jiazheng.lat, jiazheng.lon. With jiazheng.city set it is a network fix (locType 161) in that
// city; without it there is no city or province (null) and locType is 62 (no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());
	private static final long FIX_DELAY_MS = 1500;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** 选项不影响这个替身的结果 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(System.getProperty("jiazheng.province"),
						System.getProperty("jiazheng.city"), System.getProperty("jiazheng.lat"),
						System.getProperty("jiazheng.lon"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		}, FIX_DELAY_MS);
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}

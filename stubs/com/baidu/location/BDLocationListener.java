// Stand-in (small replacement) for BDLocationListener of the Baidu location SDK (old locSDK,
// com.baidu.location), which is not available here: the callbacks LocationClient reports to.
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation poiLocation);
}

// Stand-in (small replacement) for ShareSDK's PlatformActionListener
// (cn.sharesdk.framework.PlatformActionListener), the callbacks of Platform.authorize().
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}

// Stand-in (small replacement) for ShareSDK's Platform (cn.sharesdk.framework.Platform), which is
// not available here. Only what the app calls. authorize() signs in one fixed local account for
// this platform, with no network: it fills getDb() and calls the listener's onComplete on the
// calling thread. The user icon is /img/<name>.png on the host of the system property
// jiazheng.url (e.g. http://127.0.0.1:8080/img/qq.png), or "" when that is not set.
package cn.sharesdk.framework;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 8;

	private String name;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();
	private boolean valid;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** 是否使用客户端授权：本地账号无此区别 */
	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		String url = System.getProperty("jiazheng.url");
		db.token = name.toLowerCase() + "-local-token";
		db.userId = name.toLowerCase() + "-local-user";
		db.userName = "QQ".equals(name) ? "QQ用户" : "Wechat".equals(name) ? "微信用户" : name + "用户";
		db.userIcon = "";
		if (url != null && !url.equals("")) {
			try {
				db.userIcon = new URL(new URL(url), "/img/" + name.toLowerCase() + ".png").toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		db.userGender = "m";
		db.platformName = name;
		valid = true;
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void removeAccount() {
		valid = false;
		db = new PlatformDb();
	}

	public PlatformDb getDb() {
		return db;
	}
}

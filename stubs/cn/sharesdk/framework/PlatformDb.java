// Stand-in (small replacement) for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb), the
// signed-in account of a Platform. Only the getters the app calls; Platform fills the values.
package cn.sharesdk.framework;

public class PlatformDb {
	String token, userIcon, userId, userGender, userName, platformName;

	public String getToken() {
		return token;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserId() {
		return userId;
	}

	/** m = 男, f = 女 */
	public String getUserGender() {
		return userGender;
	}

	public String getUserName() {
		return userName;
	}

	public String getPlatformNname() {
		return platformName;
	}
}

package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK 2.x PlatformDb: the account a platform signed in with (the test
 * user's fields after showUser), empty after removeAccount.
 */
public class PlatformDb {
	private final HashMap<String, String> mFields = new HashMap<String, String>();

	public synchronized String get(String key) {
		return mFields.get(key);
	}

	public String getUserId() {
		return get("userID");
	}

	public String getToken() {
		return get("token");
	}

	public long getExpiresIn() {
		String value = get("expiresIn");
		return value == null ? 0 : Long.parseLong(value);
	}

	synchronized void put(String key, String value) {
		mFields.put(key, value);
	}

	synchronized void clear() {
		mFields.clear();
	}
}

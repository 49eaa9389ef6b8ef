// Stand-in for ShareSDK (Mob) PlatformDb: the platform account, kept in memory per platform name.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, Object> data = new HashMap<String, Object>();

    public synchronized String get(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public synchronized void put(String key, String value) {
        data.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    synchronized void clear() {
        data.clear();
    }

    synchronized HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(data);
    }
}

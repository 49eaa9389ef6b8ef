/*
 * Settings callbacks: logout done, version string, cache cleared, cache size string.
 */
package com.galvivan.presenters.interfaces;

public interface SettingsMainInterface {

    void logOutSucceed();

    void VersionName(String version);

    void clearCacheSucceed();

    void cacheSizeMessage(String cacheSize);

}

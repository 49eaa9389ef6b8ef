/*
 * Refreshes four push caches for the logged-in user, passing each AppConfig item list with its own
 * fixed number from 3 to 6. It needs AppApplication.loginUser to be set, since it reads that
 * user's id for every call.
 */
package com.galvivan.models.privateletter;

import com.galvivan.application.AppApplication;
import com.galvivan.dao.PushCacheManager;
import com.galvivan.util.AppConfig;

public class PrivateLetterCacheLoader {
    private PushCacheManager cacheManager=new PushCacheManager();


    public void initCaches() {
        cacheManager.refreshCache(AppConfig.voiceItems, 3L, AppApplication.loginUser.getUserId());
        cacheManager.refreshCache(AppConfig.liveItems, 4L, AppApplication.loginUser.getUserId());
        cacheManager.refreshCache(AppConfig.packageItems, 5L, AppApplication.loginUser.getUserId());
        cacheManager.refreshCache(AppConfig.giftItems, 6L, AppApplication.loginUser.getUserId());
    }
}

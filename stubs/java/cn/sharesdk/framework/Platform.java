// Stand-in for ShareSDK (Mob) Platform: no network. Sharing reports completion to the listener; user info and friend lists report cancel unless the platform's account was set in its PlatformDb (getDb().putUserId(...)).
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;

    private static final HashMap<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    public Platform(Context context) {
    }

    public abstract String getName();

    /** The key under which listFriend's result holds the friend list. */
    protected String friendListKey() {
        return "users";
    }

    public PlatformDb getDb() {
        synchronized (dbs) {
            PlatformDb db = dbs.get(getName());
            if (db == null) {
                db = new PlatformDb();
                dbs.put(getName(), db);
            }
            return db;
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(getDb().getUserId());
    }

    /**
     * Here this is the same as isValid, true once a user id is stored; ShareSDK's isAuthValid also
     * requires the stored authorization to be unexpired.
     */
    public boolean isAuthValid() {
        return isValid();
    }

    /**
     * removeCookie is ignored here; ShareSDK also clears the authorization cookies when it is
     * true.
     */
    public void removeAccount(boolean removeCookie) {
        getDb().clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing here; in ShareSDK, passing true turns off single sign-on through the installed
     * client app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        if (isValid()) {
            complete(ACTION_USER_INFOR, getDb().toMap());
        } else {
            cancel(ACTION_USER_INFOR);
        }
    }

    public void listFriend(int count, int page, String account) {
        if (isValid()) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put(friendListKey(), new ArrayList<HashMap<String, Object>>());
            complete(ACTION_GETTING_FRIEND_LIST, res);
        } else {
            cancel(ACTION_GETTING_FRIEND_LIST);
        }
    }

    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    private void cancel(final int action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancel(Platform.this, action);
                }
            }
        });
    }

    public static class ShareParams {

        private String text;
        private String title;
        private String titleUrl;
        private String url;
        private String imageUrl;
        private String imagePath;
        private String musicUrl;
        private int shareType;
        private Bitmap imageData;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setMusicUrl(String musicUrl) {
            this.musicUrl = musicUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}

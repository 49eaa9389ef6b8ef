// Part of the backend stand-in (see StandInServer): one registered account as the stand-in keeps it.
package standin;

import Jjd.messagePush.vo.common.push.NewsNotifPush;
import Jjd.messagePush.vo.common.push.SysNotifPush;

import java.util.ArrayList;
import java.util.List;

/**
 * An account with what the app sent for it (account name, encoded password, profile) and the ids
 * that the jobs add to it; the id lists start empty.
 */
class User {

    final long userId;
    final String account;
    /** As the app sent it (already encoded); a reset or a phone binding replaces it. */
    String password;
    final int accountType;
    String nickname;
    String avatar;
    long sex;
    /** "" until the user sets one, as the app reads it as a string. */
    String signature = "";
    long level;
    long accountMoney;
    /** The bound phone: the account of a phone registration, or the number bound later. */
    String phone;
    boolean weiboBound;
    boolean qqBound;
    boolean weixinBound;

    final List<Long> follows = new ArrayList<Long>();
    final List<Long> friends = new ArrayList<Long>();
    final List<Long> groups = new ArrayList<Long>();
    final List<Long> collectVoices = new ArrayList<Long>();
    final List<Long> favorites = new ArrayList<Long>();
    final List<Long> recommendAlbums = new ArrayList<Long>();
    final List<Long> releaseVoices = new ArrayList<Long>();
    final List<Long> subscribeAlbums = new ArrayList<Long>();
    final List<Long> albums = new ArrayList<Long>();
    /** System notices to this user, as pushed (SocialJobs serves the pull and the delete). */
    final List<SysNotifPush> sysNotices = new ArrayList<SysNotifPush>();
    /** Notices about this user's voices (comments, likes...), as pushed (SocialJobs serves the pull and the delete). */
    final List<NewsNotifPush> newsNotices = new ArrayList<NewsNotifPush>();

    User(long userId, String account, String password, int accountType, String nickname) {
        this.userId = userId;
        this.account = account;
        this.password = password;
        this.accountType = accountType;
        this.nickname = nickname;
    }
}

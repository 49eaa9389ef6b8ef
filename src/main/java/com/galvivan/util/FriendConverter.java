/*
 * Turns server reply items from the address-book, album search, voice search and user search
 * replies into the app's UserInfo, Album and AudioItem objects. Each method copies field by field
 * into a new ArrayList in reply order, and a null list gives an empty list rather than null.
 * Avatar, cover, voice and picture paths pass through AppConfig helpers before they are stored. No
 * state is shared between calls.
 */
package com.galvivan.util;

import Jjd.messagePush.vo.account.resp.ObtainPhoneContactResp;
import Jjd.messagePush.vo.album.resp.SearchAlbumResp;
import Jjd.messagePush.vo.user.resp.SearchUserResp;
import Jjd.messagePush.vo.voice.resp.SearchVoiceResp;

import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Server reply items as the app's list items.
 */
public class FriendConverter {

    /** Address-book contacts who use the app. */
    public static ArrayList<UserInfo> convertThirdPartyFriends(List<ObtainPhoneContactResp.ObjThirdPartyFriend> friends) {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        if (friends != null) {
            for (ObtainPhoneContactResp.ObjThirdPartyFriend friend : friends) {
                UserInfo user = new UserInfo();
                user.setUserId(friend.userId);
                user.setNickname(friend.nickname);
                user.setAvatar(AppConfig.getAvatarUrl(friend.avatar));
                user.setSignature(friend.signature);
                user.setLevel(friend.level);
                user.setFriendState(friend.friendState);
                // The phone number is kept only for address-book friends; recommended users carry
                // none.
                user.setPhone(friend.phoneNum);
                users.add(user);
            }
        }
        return users;
    }

    /** Users recommended along with the address book. */
    public static ArrayList<UserInfo> convertRecommendUsers(List<ObtainPhoneContactResp.ObjRecommendUser> recommends) {
        // Same as convertThirdPartyFriends without the phone number.
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        if (recommends != null) {
            for (ObtainPhoneContactResp.ObjRecommendUser recommend : recommends) {
                UserInfo user = new UserInfo();
                user.setUserId(recommend.userId);
                user.setNickname(recommend.nickname);
                user.setAvatar(AppConfig.getAvatarUrl(recommend.avatar));
                user.setSignature(recommend.signature);
                user.setLevel(recommend.level);
                user.setFriendState(recommend.friendState);
                users.add(user);
            }
        }
        return users;
    }

    /** Albums found by a search. */
    public static ArrayList<Album> toAlbums(List<SearchAlbumResp.ObjAlbum> list) {
        ArrayList<Album> albums = new ArrayList<Album>();
        if (list != null) {
            for (SearchAlbumResp.ObjAlbum obj : list) {
                Album album = new Album();
                // Every search result is marked type 0.
                album.setType(0);
                album.setAlbumId(obj.albumId);
                album.setAlbumName(obj.albumName);
                // A null or empty cover leaves the album's cover unset rather than building an
                // address from nothing.
                if (obj.albumCover != null && obj.albumCover.length() > 0) {
                    album.setAlbumCover(AppConfig.getFullUrl(obj.albumCover));
                }
                album.setSubscribeCount(obj.subscribeCount);
                // The reply's albumVoiceCount becomes the voice count, and subscribeState the
                // subscribed flag.
                album.setVoiceCount(obj.albumVoiceCount);
                album.setSubscribed(obj.subscribeState);
                album.setAlbumDesc(obj.albumDesc);
                albums.add(album);
            }
        }
        return albums;
    }

    /** Voices found by a search. */
    public static ArrayList<AudioItem> toAudios(List<SearchVoiceResp.ObjVoice> list) {
        ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
        if (list != null) {
            for (SearchVoiceResp.ObjVoice obj : list) {
                AudioItem audio = new AudioItem();
                audio.setVoiceId(obj.voiceId);
                audio.setTitle(obj.voiceName);
                audio.setVoiceLength(obj.voiceLength);
                // The voice path is converted even when the reply leaves it empty, unlike the
                // album cover.
                audio.setVoicePath(AppConfig.getVoiceUrl(obj.voicePath));
                // Pictures are optional: with none, both the picture list and the cover stay
                // unset; with some, each is turned into an address and the first becomes the
                // cover, so ["p1","p2"] gives the cover getImageUrl("p1").
                if (obj.voicePic != null && !obj.voicePic.isEmpty()) {
                    List<String> pics = new ArrayList<String>();
                    for (String pic : obj.voicePic) {
                        pics.add(AppConfig.getImageUrl(pic));
                    }
                    audio.setPics(pics);
                    // pics.get(0) cannot fail here, because the reply list was checked to be
                    // non-empty.
                    audio.setCover(pics.get(0));
                }
                audio.setUserId(obj.userId);
                audio.setNickname(obj.nickname);
                audio.setAvatar(AppConfig.getAvatarUrl(obj.avatar));
                audio.setLevel(obj.level);
                // Every voice gets the same source string, marking it as a search result.
                audio.setSource("SearchAudioFragment");
                audios.add(audio);
            }
        }
        return audios;
    }

    /** Users found by a search. */
    public static ArrayList<UserInfo> toUsers(List<SearchUserResp.ObjUser> list) {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        if (list != null) {
            // Search users carry a voice count, a follower count and a follow state, which the
            // address-book conversions do not set.
            for (SearchUserResp.ObjUser obj : list) {
                UserInfo user = new UserInfo();
                user.setUserId(obj.userId);
                user.setNickname(obj.nickname);
                user.setSignature(obj.signature);
                user.setAvatar(AppConfig.getAvatarUrl(obj.avatar));
                user.setLevel(obj.level);
                user.setVoiceCount(obj.voiceCount);
                user.setFollowState(obj.followState);
                user.setFriendState(obj.friendState);
                user.setFollowerCount(obj.followerCount);
                users.add(user);
            }
        }
        return users;
    }
}

/*
 * Copies the two user lists of an address-book reply into Users rows, one row per entry and in
 * reply order; a null list gives an empty list, never null. Each avatar goes through
 * BasicUtil.getPictureAddress, so a null or empty avatar becomes "", a full URL stays as it is,
 * and a bare key such as "a.jpg" is placed under the picture folder.
 */
package com.galvivan.util;

import Jjd.messagePush.vo.account.resp.ObtainPhoneContactResp;

import com.galvivan.bean.Users;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of the address-book reply as list rows.
 */
public class BeanAdapter {

    /** Address-book contacts who use the app. */
    public static List<Users> ObtainToUsers(List<ObtainPhoneContactResp.ObjThirdPartyFriend> friends) {
        List<Users> users = new ArrayList<Users>();
        if (friends != null) {
            for (ObtainPhoneContactResp.ObjThirdPartyFriend friend : friends) {
                Users user = new Users();
                user.setUserId(friend.userId);
                user.setNickname(friend.nickname);
                user.setAvatar(BasicUtil.getPictureAddress(friend.avatar));
                user.setSignature(friend.signature);
                user.setLevel(friend.level);
                user.setFriendState(friend.friendState);
                // Only address-book contacts carry a phone number, kept here as the bound mobile.
                user.setBind_mobile(friend.phoneNum);
                users.add(user);
            }
        }
        return users;
    }

    /** Users recommended along with the address book. */
    public static List<Users> RecommendObtainToUsers(List<ObtainPhoneContactResp.ObjRecommendUser> recommends) {
        // Mirrors ObtainToUsers but sets no phone number, since recommended entries are copied
        // without one.
        List<Users> users = new ArrayList<Users>();
        if (recommends != null) {
            for (ObtainPhoneContactResp.ObjRecommendUser recommend : recommends) {
                Users user = new Users();
                user.setUserId(recommend.userId);
                user.setNickname(recommend.nickname);
                // Same avatar rule as for contacts.
                user.setAvatar(BasicUtil.getPictureAddress(recommend.avatar));
                user.setSignature(recommend.signature);
                user.setLevel(recommend.level);
                user.setFriendState(recommend.friendState);
                users.add(user);
            }
        }
        return users;
    }
}

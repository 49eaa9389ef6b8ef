/*
 * Connects the group discussion screen to GroupDiscussModel for two actions: loading a page of
 * messages and sending a new one. Each call wraps the caller's PVGroupDiscussInterface in a fresh
 * MPGroupDiscussInterface that forwards loading, success and failed unchanged. No view reference
 * is kept between calls.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.galvivan.bean.Group;
import com.galvivan.bean.LetterMessage;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.models.group.GroupDiscussModel;
import com.galvivan.models.group.interfaces.MPGroupDiscussInterface;
import com.galvivan.presenters.group.interfaces.PVGroupDiscussInterface;

import java.util.List;

/**
 * group discuss information (presenter).
 */
public class GroupDiscussPresenter {

    private GroupDiscussModel discussModel;

    public GroupDiscussPresenter(Context context) {
        discussModel = new GroupDiscussModel(context);
    }

    /**
     * isFail goes straight to the model; this presenter does not read it.
     */
    public void getGroupDiscuss(Group group, long userId, int page, boolean isFail, final PVGroupDiscussInterface discussInterface) {
        discussModel.getGroupDiscuss(group, userId, page, isFail, new MPGroupDiscussInterface() {
            @Override
            public void loading() {
                discussInterface.loading();
            }

            @Override
            public void success(List<LetterMessage> discussList) {
                discussInterface.success(discussList);
            }

            @Override
            public void failed(String result) {
                discussInterface.failed(result);
            }
        });
    }

    public void sendLetter(String message, String audioPath, long intervalTime, long groupId, int type, final PVGroupDiscussInterface discussInterface) {
        // Logs the message and type joined by "==", e.g. "hi==1", or "null==2" for a null message.
        LogUtil.d(message + "==" + type);
        // A send is skipped only when message is null and type is 2 together, and then no callback
        // fires. A null message with any other type, or type 2 with text, still goes to the model.
        if (!(message == null && type == 2)) {
            discussModel.sendLetter(message, audioPath, intervalTime, groupId, type, new MPGroupDiscussInterface() {
                @Override
                public void loading() {
                    discussInterface.loading();
                }

                @Override
                public void success(List<LetterMessage> discussList) {
                    discussInterface.success(discussList);
                }

                @Override
                public void failed(String result) {
                    discussInterface.failed(result);
                }
            });
        }
    }
}

/*
 * Bridges a conversation list to the PrivateLetterPushModel singleton and ConversationDao, both
 * keyed to AppApplication.loginUser. loadPushes forwards success, failure and update results to
 * the listener from setListener, each only when one is set, and posts a RefreshEvent after a
 * non-empty success. The remaining methods make single calls on the shared model or DAO.
 */
package com.galvivan.presenters.message;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ConversationItem;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.db.ConversationDao;
import com.galvivan.models.privateletter.PrivateLetterCallback;
import com.galvivan.models.privateletter.PrivateLetterPushModel;

import java.util.List;

public class PrivatePushPresenter {


    PrivateLetterCallback listener;

    public void setListener(PrivateLetterCallback listener){
        this.listener = listener;
    }

    public void markRead(long letterId) {
        PrivateLetterPushModel.getInstance().markConversationRead(letterId);
    }

    public void loadPushes(boolean isMessage){
        PrivateLetterPushModel.getInstance().loadLetters(AppApplication.loginUser.getUserId(), isMessage, new PrivateLetterCallback() {
            @Override
            public void success(List<ConversationItem> items) {
                if(listener!=null){
                    listener.success(items);
                }
                    // The post is wrapped so an exception from EventBus is printed rather than
                    // escaping the callback. A null or empty list posts nothing.
                    try {
                        if(items!=null&&items.size()>0){
                            EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }

            @Override
            public void uptateSuccess() {
            }

            @Override
            public void failed(String errorMessage) {
                if(listener!=null){
                    listener.failed(errorMessage);
                }
            }

            @Override
            public void update(List<ConversationItem> items){
                if(listener!=null){
                    listener.update(items);
                }
            }

        });
    }

    /**
     * Removes the conversation with userId from the current user's list.
     */
    public void deleteChatSession(long userId) {
        // The DAO receives the other user's id first and the logged-in user's id second.
        ConversationDao.getInstance().deleteConversation(userId, AppApplication.loginUser.getUserId());
    }

    public void stopPushes() {
        // stopPushes delegates to pullReadReceipts on the shared model.
        PrivateLetterPushModel.getInstance().pullReadReceipts();
    }

    /**
     * The lock is on this presenter only; the call itself goes to release on the shared model.
     */
    public synchronized void startPushes() {
        PrivateLetterPushModel.getInstance().release();
    }
}

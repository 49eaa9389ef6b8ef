/*
 * Delegates private-letter operations to the model returned by PrivateLetterPushModel.getInstance,
 * using the logged-in user's id from AppApplication.consumer when fetching the letter list.
 * Results arrive through an inner LetterListInterface. It forwards success, failure and update to
 * whichever listener was set with setInsertLetterListInterface. On a non-empty successful result
 * it also posts an UpdateRedDot event on the default EventBus. destroy is synchronized and
 * releases that model.
 */
package com.galvivan.presenters.message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.PrivateLetter;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.models.privateletter.LetterListInterface;
import com.galvivan.models.privateletter.PrivateLetterPushModel;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 私信Presenter层
 */
public class PrivateLetterPushPresenter {

    /**
     * Optional outside listener; each callback checks it for null, so results are dropped until it
     * is set.
     */
    LetterListInterface insertLetterListInterface;

    public void setInsertLetterListInterface(LetterListInterface insertLetterListInterface) {
        this.insertLetterListInterface = insertLetterListInterface;
    }

    /**
     * 删除私信(对话)
     *
     * @param postUserId 用户id
     */
    public void deleteDialogue(long postUserId) {
        PrivateLetterPushModel.getInstance().deleteDialogueSession(postUserId);
    }

    /**
     * 获取列表
     */
    public void getLetterList(boolean showWait) {
        PrivateLetterPushModel.getInstance().getLetterList(AppApplication.consumer.getUserId(), showWait
                , new LetterListInterface() {
                    @Override
                    public void success(final List<PrivateLetter> letterList) {
                        //通知表示成功
                        if (insertLetterListInterface != null) {
                            insertLetterListInterface.success(letterList);
                        }
                        // Runs after the listener, so an exception while posting the event cannot
                        // stop delivery; a null or empty list posts nothing.
                        try {
                            if (letterList != null && letterList.size() > 0) {
                                EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(String string) {
                        if (insertLetterListInterface != null) {
                            insertLetterListInterface.failed(string);

                        }

                    }

                    @Override
                    public void update(List<PrivateLetter> letterList) {
                        if (insertLetterListInterface != null) {
                            insertLetterListInterface.update(letterList);
                        }

                    }

                });
    }

    public void getPrivateLetterReadMsg() {
        PrivateLetterPushModel.getInstance().getPrivateLetterReadMsg();
    }

    public synchronized void destroy() {
        PrivateLetterPushModel.getInstance().release();
    }

}

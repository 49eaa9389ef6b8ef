/*
 * Drives one private-chat screen: loading message pages, sending, deleting and marking messages,
 * and playing voice messages with a per-bubble frame animation. Playback goes through
 * AppApplication.audioPlayer and the static state in AudioPlayService. The constructor registers
 * with EventBus so onEventMainThread can start or stop the bubble animation as that state changes.
 * playVoice, startAnimation and the event handler share currentAnim, lastAnim, currentLayout and
 * currentSide, which follow the bubble most recently passed in. deleteMessage reports through the
 * listener from setListener, so that must be set first, and destroy unregisters from EventBus and
 * the list model.
 */
package com.galvivan.presenters.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.bean.ChatPage;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.models.FriendManager;
import com.galvivan.models.group.DiscussLoader;
import com.galvivan.models.privateletter.PrivateLetterCountCallback;
import com.galvivan.models.privateletter.PrivateLetterListModel;
import com.galvivan.models.privateletter.PrivateLetterSendCallback;
import com.galvivan.models.privateletter.PrivateLetterSender;
import com.galvivan.models.privateletter.PrivateLetterViewCallback;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class PrivateLetterPresenter {

    private Context context;

    private PrivateLetterListModel listModel;
    private PrivateLetterSender privateLetterModel;
    private DiscussLoader fileModel;
    private PrivateLetterCountCallback listener;

    private AnimationDrawable currentAnim;
    private AnimationDrawable lastAnim;
    private RelativeLayout currentLayout;
    /**
     * Side 1 selects the other party's drawables and side 0 our own, in both loadAnimDrawable and
     * stopAnimation.
     */
    private int currentSide;
    /**
     * Together with clickAllowed this forms a 500 ms tap debounce maintained by updateClickTime.
     */
    private long lastClickTime;
    private boolean clickAllowed;
    FriendManager userModel;
    /**
     * Set only by the two-argument constructor; sendMessage reads it before any send.
     */
    Boolean friendFlag;
    /**
     * Starts at 20 and is replaced by the page count of each non-null ChatPage; loadMessages
     * treats it as the last loadable page, not as a number of items.
     */
    private int pageSize = 20;


    public PrivateLetterPresenter(Context context) {
        this.context = context;
        listModel = new PrivateLetterListModel();
        privateLetterModel = new PrivateLetterSender();
        // Registering here lets onEventMainThread receive AudioUpdateEvent; destroy undoes it.
        EventBus.getDefault().register(this);
        fileModel = new DiscussLoader(context);
        userModel = new FriendManager(context);

    }

    /**
     * 构造函数初始化用于验证登录用户是否为该用户的好友
     */
    public PrivateLetterPresenter(Context context, long userId) {
        this(context);
        // Friendship between the logged-in user and userId is checked once, and the result stays
        // fixed for the presenter's life.
        friendFlag = userModel.isFriend(AppApplication.loginUser.getUserId(), userId);
    }

    //语音的播放
    public void playVoice(final PrivateMessage message, ImageView v, RelativeLayout l, int side) {
        // The message is marked read with status 1 before any playback decision, even when the tap
        // is debounced.
        fileModel.markRead(message.getNoticeId(), message.getId(), 1L);
        // The tapped bubble becomes current and the previous animation is stopped and kept in
        // lastAnim, so the stop branch below acts on the one that was playing.
        updateAnimView(side, l, v);
        String path = AppConfig.getAudioUrl(message.getContent());
        // Taps within 500 ms of the previous tap leave clickAllowed false and do nothing more. For
        // example, taps at 1000 and 1400 ms ignore the second, and a third at 2000 ms plays
        // because the time is measured from 1400.
        updateClickTime();
        if (clickAllowed) {
            // The same URL with playType 1 toggles: playState 1 stops it and any other state plays
            // it again. A different URL starts that file with type 1.
            if (path.equals(AudioPlayService.playIngUrl) && AudioPlayService.playType == 1) {
                switch (AudioPlayService.playState) {
                    case 1:
                        AppApplication.audioPlayer.stopPlay();
                        stopAnimation(lastAnim);
                        break;
                    default:
                        AppApplication.audioPlayer.play(path, 1);
                        break;
                }
            } else {
                AppApplication.audioPlayer.play(path, 1);
            }
        }
    }

    public void startAnimation(ImageView v, RelativeLayout l, int side) {
        updateAnimView(side, l, v);
        // Swaps in the new bubble the same way playVoice does, but starts its animation right away
        // without touching playback.
        currentAnim.start();
    }

    /**
     * The old animation is stopped before replacement. stopAnimation resets the background using
     * currentLayout and currentSide, which still point at the old bubble at that moment; only
     * afterwards are they moved to the new one.
     */
    private void updateAnimView(int side, RelativeLayout l, ImageView v) {
        if (currentAnim != null) {
            lastAnim = currentAnim;
            stopAnimation(currentAnim);
        }
        currentAnim = loadAnimDrawable(side, l, v);
        currentLayout = l;
        currentSide = side;
    }

    public void onEventMainThread(AudioUpdateEvent event) {
        // Events other than STATE_UPDATA and ERROR matter only while playType is 1.
        // AppConfig.playStopped stops both animations, otherwise the current one is restarted.
        if (event.getState() != AudioUpdateEvent.UpdateState.STATE_UPDATA
                && event.getState() != AudioUpdateEvent.UpdateState.ERROR) {
            if (AudioPlayService.playType == 1) {
                if (AppConfig.playStopped) {
                    stopAnimation(lastAnim);
                    stopAnimation(currentAnim);
                } else if (currentAnim != null) {
                    currentAnim.start();
                }
            }
        } else {
            // For STATE_UPDATA and ERROR the branch is chosen by playState. States 0 and 1 stop
            // lastAnim when playType is 0 or 3 and otherwise start the current animation; state 2
            // stops both, and any other state stops the current one.
            switch (AudioPlayService.playState) {
                case 0:
                case 1:
                    switch (AudioPlayService.playType) {
                        case 0:
                        case 3:
                            stopAnimation(lastAnim);
                            break;
                        default:
                            if (currentAnim != null)
                                currentAnim.start();
                            break;
                    }
                    break;
                case 2:
                    stopAnimation(lastAnim);
                    stopAnimation(currentAnim);
                    break;
                default:
                    stopAnimation(currentAnim);
                    break;
            }
        }
    }

    /**
     * Sets the playing drawables on the icon and the bubble, then returns the icon background cast
     * to AnimationDrawable, so the icon resources must be animation lists.
     */
    private AnimationDrawable loadAnimDrawable(int side, RelativeLayout l, ImageView v) {
        if (side == 1) {
            v.setBackgroundResource(R.drawable.iv_privateletter_othersvoiceplay);
            l.setBackgroundResource(R.drawable.bg_lettermessage_others_press);
        } else {
            v.setBackgroundResource(R.drawable.iv_privateletter_oneselfvoiceplay);
            l.setBackgroundResource(R.drawable.bg_lettermessage_oneself_press);
        }
        return (AnimationDrawable) v.getBackground();
    }

    private void stopAnimation(AnimationDrawable animation) {
        if (animation != null) {
            animation.stop();
            // Frame 0 is selected so a stopped icon shows its first frame rather than the frame
            // where it paused.
            animation.selectDrawable(0);
            // Side 0 restores our own normal bubble and any other side the other party's, always
            // on currentLayout.
            if (currentSide == 0) {
                currentLayout.setBackgroundResource(R.drawable.bg_lettermessage_oneself_normal);
            } else {
                currentLayout.setBackgroundResource(R.drawable.bg_lettermessage_others_normal);
            }
        }
    }

    public void stopPlaying() {
        // Stops only while something is playing (state 1) with type 1, the type this class uses
        // for voice messages.
        if (AudioPlayService.playState == 1
                && AudioPlayService.playType == 1) {
            AppApplication.audioPlayer.stopPlay();
        }
    }

    private void updateClickTime() {
        long time = System.currentTimeMillis();
        clickAllowed = (time - lastClickTime) > 500L;
        lastClickTime = time;
    }

    public void loadMessages(int page, int pageSize, long otherUserId, final PrivateLetterViewCallback callback) {
        // Once page exceeds the last known page count, the callback gets null without a request.
        // For example, with a page count of 3, page 4 returns null at once.
        if (page > this.pageSize) {
            callback.onConversationUpdated(null);
        } else {
            listModel.loadMessages(otherUserId, page, new PrivateLetterViewCallback() {
                @Override
                public void onConversationUpdated(ChatPage items) {
                    // 记录可加载的最大页数
                    if (items != null) {
                        // A null page leaves the limit unchanged and is still passed on to the
                        // caller.
                        PrivateLetterPresenter.this.pageSize = items.getPageCount();
                    }
                    callback.onConversationUpdated(items);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onRefresh() {
                    callback.onRefresh();
                }

                @Override
                public void onMessageAdded(PrivateMessage message) {
                    callback.onMessageAdded(message);
                }
            });
        }

    }

    /**
     * 删除一条消息
     */
    public void deleteMessage(final LinkedList<PrivateMessage> messages, final PrivateMessage message) {
        // Playback of the message being deleted is stopped first. For playType 1 the match is by
        // URL and for playType 0 by message id, and in each case only while playState is 1.
        if (AppConfig.getAudioUrl(message.getContent()).equals(AudioPlayService.playIngUrl) && AudioPlayService.playType == 1) {
            switch (AudioPlayService.playState) {
                case 1:
                    AppApplication.audioPlayer.stopPlay();
                    break;
            }
        } else if (AudioPlayService.playIngAudio != null && AudioPlayService.playType == 0 &&
                AudioPlayService.playIngAudio.getId() == message.getId()) {
            if(AudioPlayService.playState == 1){
                AppApplication.audioPlayer.stopPlay();
            }
        }

        // The request goes through the model's resendMessage. On success the first entry whose id
        // equals letterId is removed from messages, and the listener gets 1 when entries remain or
        // 0 when the list is now empty.
        privateLetterModel.resendMessage(message, new PrivateLetterCountCallback() {
            @Override
            public void success(int letterId) {
                for (Iterator<PrivateMessage> it = messages.iterator(); it.hasNext(); ) {
                    if (it.next().getId() == letterId) {
                        it.remove();
                        break;
                    }
                }

                if (messages.size() > 0) {
                    listener.success(1);
                } else {
                    listener.success(0);
                }
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });


    }


    public void setListener(PrivateLetterCountCallback listener) {
        this.listener = listener;
    }

    //发送私信
    public void sendMessage(String text, String localPath, long duration, long mNoticeId, int noticeType, final PrivateLetterSendCallback callback) {
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            callback.onError("没有网络连接");
        } else if (text != null || noticeType != 2) {
            if (!friendFlag) {
                callback.onError("你还不是TA好友，请先发送加好友请求，对方通过后才能聊天");
            } else if (noticeType == 1 && !new File(localPath).exists()) {
                callback.onError("文件不存在");//音频文件被删除后
            } else {
                privateLetterModel.send(text, localPath, mNoticeId, duration, noticeType, callback);
            }
        }

    }

    public void resendMessage(PrivateMessage message) {
        // Messages with a notice id are marked read through the discuss loader with their own read
        // status. Other messages are updated through the sender model only when someone else sent
        // them, passing the message id, the logged-in user and the sender.
        if (message.getNoticeId() > 0L) {
            fileModel.markRead(message.getNoticeId(), message.getId(), message.getReadStatus());
        } else {
            if (message.getSenderId() != AppApplication.loginUser.getUserId()) {
                privateLetterModel.updateProgress(message.getId(), AppApplication.loginUser.getUserId(), message.getSenderId());
            }
        }
    }

    public void destroy() {
        // Unregistering from EventBus is required because the constructor registered this
        // instance.
        listModel.unregister();
        EventBus.getDefault().unregister(this);
    }
}

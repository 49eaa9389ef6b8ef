/*
 * Drives a hardware group's discussion: loading, sending and deleting messages go through
 * HwGroupDiscussModel, and voice messages play through the shared AppApplication.playService. The
 * presenter keeps the tapped bubble's AnimationDrawable, layout and type, animates it while
 * playback runs and restores it when playback ends, judging state from AudioPlayService's static
 * fields and AudioUpdateEvent posts. The constructor registers with EventBus and destroy
 * unregisters; deleteLetterForActivity must set the delete callback before a
 * deleteLetterForAdapter result arrives.
 */
package com.galvivan.presenters.device;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.application.AppApplication;
import com.galvivan.models.device.HwGroupDiscussModel;
import com.galvivan.models.callback.ListResultCallback;
import com.galvivan.models.privateletter.PrivateLetterCountCallback;
import com.galvivan.presenters.group.callback.DiscussListCallback;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;

import java.util.Iterator;
import java.util.List;

public class HwGroupDiscussPresenter {
    private HwGroupDiscussModel discussModel;
    /**
     * Set only by deleteLetterForActivity; deleteLetterForAdapter's result callback uses it
     * without a null check.
     */
    private PrivateLetterCountCallback deleteInterface;
    /**
     * Bubble layout and, with type below, the message type from the latest setDrawable call;
     * clearAnimation uses them to apply the normal background, whichever drawable it stops.
     */
    private RelativeLayout relativeLayout;
    private AnimationDrawable drawable;
    private AnimationDrawable oldDrawable;
    /**
     * Time of the last playOrStopAudio call in milliseconds; it starts at 0, so the first tap
     * always passes the 500 ms check.
     */
    private long lastTime;
    private boolean isStart;
    private int type;

    /**
     * Registers with the default EventBus so AudioUpdateEvent posts reach onEventMainThread;
     * destroy must be called to unregister.
     */
    public HwGroupDiscussPresenter(Context context) {
        discussModel = new HwGroupDiscussModel(context);
        EventBus.getDefault().register(this);

    }

    public void getGroupDiscuss(GroupInfo groupInfo, long discussId, int type, boolean isBottom, boolean refreshState, DiscussListCallback discussInterface) {
        discussModel.getGroupDiscuss(groupInfo, discussId, type, isBottom, refreshState, new ListResultCallback() {
            // Loading is not reported for this request; only success and failure reach the caller.
            @Override
            public void loading() {
            }

            @Override
            public void success(List<PrivateMessage> list) {
                discussInterface.success(list);
            }

            @Override
            public void failed(String errorStr) {
                discussInterface.failed(errorStr);
            }
        });
    }

    public void sendLetter(String text, String discussVoicePath, long discussVoiceTime, String discussPictureUrl, int requestType, DiscussListCallback discussInterface) {
        discussModel.sendLetter(text, discussVoicePath, discussVoiceTime, discussPictureUrl, requestType, new ListResultCallback() {
            @Override
            public void loading() {
                discussInterface.loading();
            }

            @Override
            public void success(List<PrivateMessage> list) {
                discussInterface.success(list);
            }

            @Override
            public void failed(String errorStr) {
                discussInterface.failed(errorStr);
            }
        });
    }

    /**
     * The read-state update and the bubble switch happen on every tap, even one the 500 ms
     * debounce rejects; only the play or stop step is skipped.
     */
    public void playOrStopAudio(PrivateMessage letter, ImageView iv, RelativeLayout relativeLayout, int type) {
        discussModel.updateReadState(letter.getGroupId(), letter.getId(), 1L);
        setDrawable(type, relativeLayout, iv);
        String voiceUri = AppConfig.getFullUrl(letter.getContent());
        controlChange();
        if (isStart) {
            // Tapping the voice that is already the current playType 1 URL toggles it: playState 1
            // stops it and resets the previous animation, any other state plays it again; a
            // different URL or any other playType starts playing with type 1.
            if (voiceUri.equals(AudioPlayService.playIngUrl) && AudioPlayService.playType == 1) {
                if (AudioPlayService.playState == 1) {
                    AppApplication.playService.stopPlay();
                    clearAnimation(oldDrawable);
                } else {
                    AppApplication.playService.play(voiceUri, 1);
                }
            } else {
                AppApplication.playService.play(voiceUri, 1);
            }
        }
    }

    public void onPlaying(ImageView iv, RelativeLayout relativeLayout, int type) {
        setDrawable(type, relativeLayout, iv);
        drawable.start();
    }

    /**
     * Moves the current drawable to oldDrawable and stops it before creating the new one, so the
     * previously tapped bubble stops animating before the new one is set up.
     */
    private void setDrawable(int type, RelativeLayout relativeLayout, ImageView iv) {
        if (drawable != null) {
            oldDrawable = drawable;
            clearAnimation(drawable);
        }
        drawable = startAnimation(type, relativeLayout, iv);
        this.relativeLayout = relativeLayout;
        this.type = type;
    }

    /**
     * EventBus calls this on the main thread. For update or error events, playState 0 or 1
     * restarts the current animation unless playType is 0 or 3, which reset the previous one
     * instead; playState 2 resets both; any other state resets the current one. For other events
     * only playType 1 matters: AppConfig.playStopped resets both, otherwise the current animation
     * restarts.
     */
    public void onEventMainThread(AudioUpdateEvent updateEvent) {
        if (updateEvent.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA || updateEvent.getState() == AudioUpdateEvent.UpdateState.ERROR) {
            if (AudioPlayService.playState == 0 || AudioPlayService.playState == 1) {
                if (AudioPlayService.playType != 0 && AudioPlayService.playType != 3) {
                    if (drawable != null) {
                        drawable.start();
                    }
                } else {
                    clearAnimation(oldDrawable);
                }
            } else if (AudioPlayService.playState == 2) {
                clearAnimation(oldDrawable);
                clearAnimation(drawable);
            } else {
                clearAnimation(drawable);
            }
        } else {
            if (AudioPlayService.playType == 1) {
                if (AppConfig.playStopped) {
                    clearAnimation(oldDrawable);
                    clearAnimation(drawable);
                } else {
                    if (drawable != null) {
                        drawable.start();
                    }
                }
            }
        }
    }

    private AnimationDrawable startAnimation(int type, RelativeLayout relativeLayout, ImageView iv) {
        if (type == 1) {
            iv.setBackgroundResource(R.drawable.iv_privateletter_othersvoiceplay);
            relativeLayout.setBackgroundResource(R.drawable.bg_lettermessage_others_press);
        } else {
            iv.setBackgroundResource(R.drawable.iv_privateletter_oneselfvoiceplay);
            relativeLayout.setBackgroundResource(R.drawable.bg_lettermessage_oneself_press);
        }
        // The cast assumes the drawable resources set above are animation lists; any other
        // background type throws ClassCastException.
        return (AnimationDrawable) iv.getBackground();
    }

    /**
     * Stops the animation at its first frame and restores the latest bubble's normal background:
     * type 0 gets the own-message background, any other type the others' background. Null is
     * ignored.
     */
    private void clearAnimation(AnimationDrawable drawable) {
        if (drawable != null) {
            drawable.stop();
            drawable.selectDrawable(0);
            if (type == 0) {
                relativeLayout.setBackgroundResource(R.drawable.bg_lettermessage_oneself_normal);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.bg_lettermessage_others_normal);
            }

        }
    }

    /**
     * Stops playback only when it is playing (playState 1) and of type 1, the type this presenter
     * plays with.
     */
    public void stopPlayAudio() {
        if (AudioPlayService.playState == 1 && AudioPlayService.playType == 1) {
            AppApplication.playService.stopPlay();
        }
    }


    // Ignores clicks that come within 500 ms of the previous one
    private void controlChange() {
        long thisTime = System.currentTimeMillis();
        // For example, taps at 1000 and 1300 ms are 300 ms apart, so isStart is false; lastTime
        // still moves to 1300, so a tap at 1700 is also rejected.
        isStart = thisTime - this.lastTime > 500;
        lastTime = thisTime;
    }

    /**
     * Stops playback first if the letter is the one playing: either its full URL matches the
     * current type 1 URL, or under playType 0 the playing audio's id equals the letter id.
     */
    public void deleteLetterForAdapter(final List<PrivateMessage> dataList, final PrivateMessage letter) {
        if (AppConfig.getFullUrl(letter.getContent()).equals(AudioPlayService.playIngUrl) && AudioPlayService.playType == 1) {
            if (AudioPlayService.playState == 1) {
                AppApplication.playService.stopPlay();
            }
        } else if (AudioPlayService.playType == 0) {
            if (AudioPlayService.playIngAudio.getAudioId() == letter.getId()) {
                if (AudioPlayService.playState == 1) {
                    AppApplication.playService.stopPlay();
                }
            }
        }
        discussModel.deleteDiscuss(letter.getId(), letter.getGroupId(), AppApplication.user.getUserId(), new PrivateLetterCountCallback() {
            @Override
            public void success(int size) {
                // Removes the first item whose id equals the number the model returns, then
                // reports 1 if items remain and 0 if the list is now empty.
                for (Iterator<PrivateMessage> iterator = dataList.iterator(); iterator.hasNext(); ) {
                    PrivateMessage next = iterator.next();
                    if (next.getId() == size) {
                        iterator.remove();
                        break;
                    }
                }
                if (dataList.size() > 0) {
                    deleteInterface.success(1);
                } else {
                    deleteInterface.success(0);
                }
            }

            @Override
            public void failed(String errorStr) {
                deleteInterface.failed(errorStr);
            }
        });
    }

    public void deleteLetterForActivity(PrivateLetterCountCallback deleteLetterInterface) {
        deleteInterface = deleteLetterInterface;
    }

    /**
     * Sends the letter's own read state, unlike playOrStopAudio, which always sends 1.
     */
    public void updateReadState(PrivateMessage letter) {
        discussModel.updateReadState(letter.getGroupId(), letter.getId(), letter.getReadState());
    }

    /**
     * Must be called when done so EventBus drops its reference to this presenter.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }
}

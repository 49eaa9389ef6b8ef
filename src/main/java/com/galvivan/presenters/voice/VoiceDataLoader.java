/*
 * Thin wrapper over GroupListModel for paged group loads and a few model calls. Both load methods
 * request pages of a fixed size of 20 and pass the isFirst flag and callback through. The remove
 * methods convert their key to a String before calling a model save method. release asks the model
 * to sync user groups.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.galvivan.models.group.GroupListModel;
import com.galvivan.models.callback.MessageListCallback;

public class VoiceDataLoader {
    /**
     * Created in the constructor and used by every method.
     */
    private GroupListModel model;

    public VoiceDataLoader(Context context) {
        model = new GroupListModel(context);
    }

    public void loadVoices(long userId, int page, boolean isFirst, MessageListCallback callback) {
        // The page size is fixed at 20; callers choose only the page number.
        model.loadGroups(userId, page, 20, isFirst, callback);
    }

    public void loadVoicesOfType(long userId, int page, boolean isFirst, int type, MessageListCallback callback) {
        // Same as loadVoices, with a type filter added before the callback.
        model.loadGroupsByType(userId, page, 20, isFirst, type, callback);
    }

    public void removeVoice(long keyId, long userId) {
        // The numeric key is turned into text by concatenation; for example, 42 becomes "42".
        model.saveGroupConfig(keyId + "", userId);
    }

    public void removeVoiceByKey(String key, long userId) {
        // Concatenating with "" turns a null key into the text "null" rather than throwing.
        model.saveDeviceConfig(key + "");
    }

    public void release() {
        // Delegates to the model's syncUserGroups.
        model.syncUserGroups();
    }
}

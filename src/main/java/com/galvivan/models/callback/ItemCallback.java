/*
 * Listener that receives either one GroupInfo item or a plain text message.
 */
package com.galvivan.models.callback;

import com.galvivan.entity.GroupInfo;

public interface ItemCallback {
    void onItem(GroupInfo item);
    void onMessage(String message);
}

/*
 * Receives one loaded feed page, or an error text when loading fails.
 */
package com.galvivan.presenters;

import com.galvivan.entity.FeedPage;

public interface ResultListener {
    void onLoaded(FeedPage page);
    void onError(String error);
}

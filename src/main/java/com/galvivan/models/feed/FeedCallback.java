/*
 * Receives either an error message or a loaded page from a feed load.
 */
package com.galvivan.models.feed;

import com.galvivan.entity.FeedPage;

public abstract interface FeedCallback {

  void onError(String error);

  void onLoaded(FeedPage page);
}

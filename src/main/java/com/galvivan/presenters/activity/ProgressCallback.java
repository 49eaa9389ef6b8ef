/*
 * Progress callback carrying a done count, eta and status strings, local and server versions, and
 * a size, with onDone as a separate completion call.
 */
package com.galvivan.presenters.activity;

public interface ProgressCallback {
    void onProgress(long done, String eta, String status, long localVersion, long serverVersion, long size);
    void onDone();
}

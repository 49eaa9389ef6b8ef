/*
 * Single method that takes an int type, an HttpError and a URL string.
 */
package com.galvivan.presenters.activity;

import com.galvivan.util.HttpError;

public interface ReportCallback {
    void report(int type, HttpError status, String url);
}

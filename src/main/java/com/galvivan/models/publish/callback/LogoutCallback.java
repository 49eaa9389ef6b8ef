/*
 * Logout outcome; failure carries the HTTP status, error and response body.
 */
package com.galvivan.models.publish.callback;

import com.galvivan.util.HttpError;

public interface LogoutCallback {

    void onSuccess();

    void onFailure(int statusCode, HttpError HttpError, String responseBody);
}

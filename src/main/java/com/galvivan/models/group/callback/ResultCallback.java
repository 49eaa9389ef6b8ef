package com.galvivan.models.group.callback;

/**
 * The delete result of a group voice; handed on unchanged to the repository, which reports
 * through the inherited loading, success and failed.
 */
public interface ResultCallback extends com.galvivan.models.callback.ResultCallback {
}

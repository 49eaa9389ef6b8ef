/*
 * Declares setLoading, which takes a boolean, and finish2, which takes no arguments.
 */
package com.galvivan.presenters.activity;

public interface FlagCallback {
    void setLoading(boolean enable);
    void finish2();
}

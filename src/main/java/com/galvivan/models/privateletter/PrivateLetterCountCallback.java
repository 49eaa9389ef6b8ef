/*
 * Reports either a single count or an error text.
 */
package com.galvivan.models.privateletter;

public interface PrivateLetterCountCallback {
    void success(int counts);
    void failed(String errorInfo);
}

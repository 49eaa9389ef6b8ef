/*
 * Single-method interface extended by several Model interfaces so that each exposes refresh().
 */
package com.galvivan.contract;

public interface Refreshable {

    void refresh();
}

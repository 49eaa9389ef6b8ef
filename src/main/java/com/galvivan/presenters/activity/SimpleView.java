/*
 * Declares no members of its own, so implementers satisfy only BaseView.
 */
package com.galvivan.presenters.activity;

import com.galvivan.contract.BaseView;

public interface SimpleView extends BaseView {
}

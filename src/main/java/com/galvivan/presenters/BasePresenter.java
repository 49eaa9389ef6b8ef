package com.galvivan.presenters;

/**
 * Base class of the presenters; destroy releases what a presenter holds and does nothing here.
 */
public abstract class BasePresenter {

    public void destroy() {
    }
}

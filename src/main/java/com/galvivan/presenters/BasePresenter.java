package com.galvivan.presenters;

/**
 * Base class with no members; ListDataPresenter extends it.
 */
public abstract class BasePresenter {
}

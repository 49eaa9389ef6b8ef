/*
 * Base for presenter contracts, giving each one a destroy method.
 */
package com.galvivan.contracts;

public interface IBasePresenter {
    void destroy();
}

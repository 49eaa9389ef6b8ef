/*
 * Base for model contracts, giving each one a destroy method.
 */
package com.galvivan.contracts;

public interface IBaseModel {
    void destroy();
}

package com.galvivan.bean;

/**
 * Thrown while the subscription page is built; the page is then shown as far as it got.
 */
public class FeedException extends RuntimeException {
}

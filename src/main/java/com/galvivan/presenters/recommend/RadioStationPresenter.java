/*
 * An empty presenter class: it holds no state and defines no methods.
 */
package com.galvivan.presenters.recommend;

public class RadioStationPresenter {
}

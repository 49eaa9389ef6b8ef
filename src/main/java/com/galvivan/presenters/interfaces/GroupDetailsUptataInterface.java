/*
 * Single update callback carrying one boolean flag, isDelVoice.
 */
package com.galvivan.presenters.interfaces;

public interface GroupDetailsUptataInterface {

    void update(boolean isDelVoice);

}

/*
 * Receives delete and add states for a voice list, each as a recode and work id.
 */
package com.galvivan.presenters.device;

public interface ControlListVoiceInterface {
    public void getDeleteListVoiceState(String recode, Long workId);
    public void getAddListVoiceState(String recode, Long workId);
}

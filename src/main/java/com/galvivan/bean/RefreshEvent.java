package com.galvivan.bean;

/**
 * Posted to ask a page to refresh; it carries the name of the page meant (target, page and tag are
 * that name).
 */
public class RefreshEvent {

    private String target;

    public RefreshEvent(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getPage() {
        return target;
    }

    public String getTag() {
        return target;
    }
}

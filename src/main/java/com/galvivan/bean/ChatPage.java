package com.galvivan.bean;

import java.util.List;

/**
 * One page of private messages with the number of pages.
 */
public class ChatPage {

    private int pageCount;
    private List<PrivateMessage> messages;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<PrivateMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<PrivateMessage> messages) {
        this.messages = messages;
    }
}

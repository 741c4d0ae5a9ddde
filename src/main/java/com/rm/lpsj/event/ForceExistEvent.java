/*
 * Holds a title and a content string, fixed at construction because there are no setters; each
 * getter returns its value unchanged, including null if null was passed in.
 */
package com.rm.lpsj.event;

/**
 * 收到强制下线的推送之后发送的事件
 */

public class ForceExistEvent {
    private String title;
    private String content;

    public ForceExistEvent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

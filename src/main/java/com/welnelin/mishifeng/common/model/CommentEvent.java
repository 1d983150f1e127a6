/*
 * Immutable carrier of the draft comment text. content is fixed at construction and is not
 * checked, so it may be empty or null exactly as it was passed.
 */
package com.welnelin.mishifeng.common.model;

/**
 * Posted (sticky) when the comment input closes, carrying the text typed so far so the comment
 * sheet can show it as a draft.
 */
public class CommentEvent {
    private final String content;

    public CommentEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

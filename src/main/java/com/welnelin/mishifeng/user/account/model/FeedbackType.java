/*
 * An immutable pair of a numeric id and a display title, built in code rather than parsed. Both
 * fields are final and set once by the constructor.
 */
package com.welnelin.mishifeng.user.account.model;

/**
 * A feedback type as the type dialog lists it (from AppConst.feedbackTypes).
 */
public class FeedbackType {
    private final int id;
    private final String title;

    public FeedbackType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

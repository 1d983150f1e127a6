/*
 * Builds footer state through two factories: one sets state and text, the other state and margins.
 * Fields that a factory leaves out stay null or 0, so a footer built with margins has no text. All
 * fields are public and can be changed afterwards.
 */
package com.welnelin.mishifeng.main.common.view;

/**
 * What a list footer shows (see FooterMessageHolder): state 1 loading, 2 the text, 3 the text
 * without icon, anything else nothing; margins in dp.
 */
public class FooterMessage {
    public int state;
    public String text;
    public int marginTop;
    public int marginBottom;

    public static FooterMessage create(int state, String text) {
        FooterMessage message = new FooterMessage();
        message.state = state;
        message.text = text;
        return message;
    }

    public static FooterMessage create(int state, int marginTop, int marginBottom) {
        FooterMessage message = new FooterMessage();
        message.state = state;
        message.marginTop = marginTop;
        message.marginBottom = marginBottom;
        return message;
    }
}

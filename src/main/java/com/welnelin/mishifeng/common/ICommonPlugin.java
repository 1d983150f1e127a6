package com.welnelin.mishifeng.common;

/**
 * A part of the app that other modules reach through an interface of its own rather than by its
 * classes, such as the web browser.
 */
public interface ICommonPlugin {
}

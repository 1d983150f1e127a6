/*
 * Declares an empty interface with no constants or methods.
 */
package com.welnelin.mishifeng.main.push.core;

public interface PushCode {

}

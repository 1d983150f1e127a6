/*
 * Empty event class; receiving it is the whole notification.
 */
package com.welnelin.mishifeng.common.event;

public class HomeDialogNotifyEvent {
}

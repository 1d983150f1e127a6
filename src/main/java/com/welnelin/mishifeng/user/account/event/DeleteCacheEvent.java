/*
 * Empty marker class with no data, so only its type identifies the event.
 */
package com.welnelin.mishifeng.user.account.event;

public class DeleteCacheEvent {
}

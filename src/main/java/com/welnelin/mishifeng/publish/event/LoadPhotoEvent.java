/*
 * Empty marker type; its class alone is the message, with no fields.
 */
package com.welnelin.mishifeng.publish.event;

public class LoadPhotoEvent {
}

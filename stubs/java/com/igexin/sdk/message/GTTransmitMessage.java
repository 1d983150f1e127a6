/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members the
 * app calls. A pass-through message with the app's own payload.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}

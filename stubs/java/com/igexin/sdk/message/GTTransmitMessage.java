/*
 * Plain stand-in for the unserved Getui push SDK (com.igexin.sdk): a pass-through message, whose
 * payload GTIntentService hands to onReceiveMessageData.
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

    @Override
    public String toString() {
        return "GTTransmitMessage{payload=" + (payload == null ? "null" : payload.length + " bytes") + "}";
    }
}

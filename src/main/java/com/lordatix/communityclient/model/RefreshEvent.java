/*
 * Carries one message string, which is set only by the constructor and read back through getmMsg.
 */
package com.lordatix.communityclient.model;

public class RefreshEvent {
    private String mMsg;

    public RefreshEvent(String msg) {
        this.mMsg = msg;
    }

    public String getmMsg() {
        return mMsg;
    }
}

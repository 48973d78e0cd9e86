package com.fenterex.lib;

/**
 * What the game hears back from the SDK.
 */
public interface LSListener {

    void init(int state, String msg);

    void login(int state, String msg);

    void logout();

    void exit();

    void paySuccess(int code, String msg);

    void payCancel();
}

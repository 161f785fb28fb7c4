/*
 * Listener with three hooks: a call-out ended (number and sound URI), an integer status, and a
 * successful call to a customer phone.
 */
package com.lannevio.uniapp.common.listener;

public interface IdleSuccessCallback {
    void CallOutEnd(String callOutNumber,String soundUri);
    void status(int status);
    void callOutPhoneSuccess(String customerPhone) ;
}

/*
 * Callback that hands a single integer result code back to its caller.
 */
package com.lannevio.uniapp.common.listener;

public interface CommonCallback {
    void returnResult(int resultCode);
}

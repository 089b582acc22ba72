/*
 * Callback with one method that receives any number of untyped Object arguments.
 */
package com.lantelor.toylite.interf;

public interface OnHttpAsyncCallBackListener {
    void onHttpAsyncCallBack(Object... argv);
}

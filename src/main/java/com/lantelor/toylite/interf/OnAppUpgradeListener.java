/*
 * Single-method callback taking untyped Object varargs; the interface fixes neither their number
 * nor their types.
 */
package com.lantelor.toylite.interf;

public interface OnAppUpgradeListener {
    void onResult(Object... argv);
}

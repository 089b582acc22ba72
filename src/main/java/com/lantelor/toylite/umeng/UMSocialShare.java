/*
 * Declares an empty public class with no fields or methods.
 */
package com.lantelor.toylite.umeng;

public class UMSocialShare {
}

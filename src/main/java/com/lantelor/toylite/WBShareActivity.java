/*
 * Empty subclass that takes all its behavior from WBShareCallBackActivity.
 */
package com.lantelor.toylite;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}

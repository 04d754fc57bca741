/*
 * Adds no members, and its whole behavior is inherited from WXCallbackActivity.
 */
package com.dortatec.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

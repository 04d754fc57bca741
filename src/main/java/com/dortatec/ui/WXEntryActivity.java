/*
 * Empty subclass of Umeng's WeChat callback activity; all handling is inherited.
 */
package com.dortatec.ui;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

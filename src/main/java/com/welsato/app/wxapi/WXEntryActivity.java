/*
 * Adds nothing of its own, so all WeChat callback handling comes from the inherited base activity.
 */
package com.welsato.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}

/*
 * Adds nothing of its own, so WeChat payment result handling is inherited whole from the base
 * activity.
 */
package com.welsato.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}

// Stand-in for the WeChat pay callback of the app runtime, not rebuilt: it closes at once and pays
// nothing.
package io.dcloud.feature.payment.weixin;

public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}

// Stand-in for the WeChat sign-in and share callback of the app runtime, not rebuilt: the activity
// closes at once and hands nothing on.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Starts both WeChat callback activities through the shared openAsWeChat helper and checks that
 * each resolves to its own class and has finished itself by the end of onCreate.
 */
package com.welsato.app.wxapi

import com.welsato.app.openAsWeChat
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeChatCallbackTest {
  @Test
  fun bothCallbacksOpenByComponentNameAndClose() {
    val entry = openAsWeChat("com.welsato.app.wxapi.WXEntryActivity")
    val pay = openAsWeChat("com.welsato.app.wxapi.WXPayEntryActivity")
    assertTrue(entry is WXEntryActivity && entry.isFinishing)
    assertTrue(pay is WXPayEntryActivity && pay.isFinishing)
  }
}

/*
 * Empty subclass; all behavior comes from the inherited payment callback activity.
 */
package lx.location.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}

/*
 * Empty subclass; all behavior comes from the inherited callback activity.
 */
package lx.location.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}

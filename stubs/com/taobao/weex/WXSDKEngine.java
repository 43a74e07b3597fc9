package com.taobao.weex;

/**
 * Stand-in for the uni-app/Weex host's engine (not on any registry): only the module base class
 * that the location module extends. The host sets mWXSDKInstance, then forwards the activity's
 * events and calls destroy when it drops the page.
 */
public class WXSDKEngine {

    public abstract static class DestroyableModule {

        public WXSDKInstance mWXSDKInstance;

        public void onActivityStop() {
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public abstract void destroy();
    }
}

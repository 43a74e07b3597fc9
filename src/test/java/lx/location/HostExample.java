package lx.location;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's example run, left out of the default test run: start with -Dparams, the GPS fixes
 * of -Dfixes (lat,lon;lat,lon) one per interval, once with the last fix, then stop and destroy;
 * prints each callback's JSON on a line of its own as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Records before printing, so hasFixSince and the checks see everything that was printed.
     */
    static class PrintingCallback extends UniHost.Callback {
        @Override
        public void invoke(Object data) {
            super.invoke(data);
            System.out.println(JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            super.invokeAndKeepAlive(data);
            System.out.println(JSON.toJSONString(data));
        }
    }

    @Test
    public void run() throws Exception {
        JSONObject params = JSON.parseObject(System.getProperty("params", "{}"));
        // A missing or zero intervalTime feeds at 2000 ms. The value only paces the fed fixes
        // here.
        long interval = params.getIntValue("intervalTime") > 0 ? params.getIntValue("intervalTime") : 2000;
        UniHost host = new UniHost();
        WXSDKEngine.DestroyableModule module = host.loadModule("fun_amaplocation");
        host.allowAll();
        UniHost.Callback keep = new PrintingCallback();
        UniHost.call(module, "start", params, keep);
        // start answers at once only when it starts nothing.
        boolean started = keep.results.isEmpty();
        double[] last = null;
        for (String fix : System.getProperty("fixes", "").split(";")) {
            // Blank entries are skipped, so an empty -Dfixes or a trailing ';' feeds nothing.
            // After a refused start nothing is fed.
            if (!started || fix.trim().isEmpty()) {
                continue;
            }
            String[] latLon = fix.split(",");
            // Each entry must be "lat,lon". Without a comma this throws
            // ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
            last = new double[]{Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim())};
            // Taken before feeding, so only a fix with a time from now on ends the wait, not an
            // earlier one.
            long since = System.currentTimeMillis();
            host.feedUntil(() -> keep.hasFixSince(since), last[0], last[1], interval, 10000);
        }
        UniHost.Callback once = new PrintingCallback();
        UniHost.call(module, "once", new JSONObject(), once);
        // With no fed fix, once gets no position, and the run goes on to stop.
        if (last != null) {
            host.feedUntil(() -> !once.results.isEmpty(), last[0], last[1], interval, 10000);
        }
        UniHost.call(module, "stop", new JSONObject(), keep);
        module.destroy();
    }
}

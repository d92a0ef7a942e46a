/*
 * Checks two building blocks of sign-in and the app shell. One is the order and content of
 * NetServer's callbacks on a failing API status and on a refused connection. The other is Config's
 * storage of login info and of the device record in the database. `Calls` records each callback as
 * a string, so a test can compare the whole sequence in one assertion. The database test writes a
 * device as JSON, reads back its nested records, and shows that locally set fields survive a later
 * sync that omits them.
 */
package com.obritor;

import android.content.Context;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.bean.PeidaiRen;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.UIUpdateHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the sign-in and shell jobs rest on: NetServer's callbacks, Config's login and device records. */
public class FrameworkTest extends AppTestBase {

    /**
     * Records start, finish, cancel, notify and fail as strings in the order they arrive;
     * progress, data and empty callbacks are ignored.
     */
    static class Calls implements UIUpdateHandler {
        final List<String> calls = new ArrayList<>();
        public void nofityUpdate(int code, BaseBean b) { calls.add("notify " + code + " " + b.status + " " + b.msg); }
        public void nofityUpdate(int code, float progress) { }
        public void dealData(int code, BaseBean b) { }
        public void loadFaild(int code, BaseBean b) { calls.add("fail " + code + " " + b.msg); }
        public void emptyData(int code, BaseBean b) { }
        public void requestStart() { calls.add("start"); }
        public void requestFinish() { calls.add("finish"); }
        public void requestCancel() { calls.add("cancel"); }
    }

    @Test
    public void netServerReportsAFailingStatusAndABrokenConnection() throws Exception {
        Calls h = new Calls();
        NetServer net = new NetServer(RuntimeEnvironment.getApplication(), h);
        // An unknown path still gets an answer from the server, so it arrives as a notify with
        // status 0 and the server's message rather than as a fail.
        net.requestAsynPost(new NAction().setRequestCode(7).setUrl(ApiInterface.ROOT + "No/such/path"));
        waitFor(() -> h.calls.contains("finish"));
        assertEquals(Arrays.asList("start", "notify 7 0 无此接口", "finish"), h.calls);

        h.calls.clear();
        int port;
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // listening, so the GET is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        net.requestAsynGet(new NAction().setRequestCode(8).setUrl("http://127.0.0.1:" + port + "/App/AppCommon/Login"));
        waitFor(() -> h.calls.contains("finish"));
        // A refused connection reports fail with the network message, still between start and
        // finish.
        assertEquals(Arrays.asList("start", "fail 8 网络连接失败,请检查网络", "finish"), h.calls);
    }

    /**
     * A device record with nested sos, limit_heart_rate, remind and setting objects, used to check
     * that each survives the database round trip.
     */
    static final String DEVICE = "{\"id\":3,\"vins_no\":\"V9\",\"username\":\"张秀英\",\"heart_rate_report\":\"10\",\"sos\":{\"c\":\"1\",\"list\":[{\"m\":\"13900000000\",\"n\":\"女儿\",\"j\":\"1\"}]},"
            + "\"limit_heart_rate\":{\"s\":\"50\",\"e\":\"120\"},\"remind\":{\"f\":\"1\",\"y\":\"1111100\",\"t\":\"0800\"},\"setting\":{\"VOLUME\":\"3\"}}";

    @Test
    public void loginAndDeviceRoundTripThroughTheDatabase() {
        Context ctx = RuntimeEnvironment.getApplication();
        Config.putLoginInfo(JsonDeal.json2Object("{\"id\":\"5\",\"user_key\":\"k5\",\"username\":\"13900000001\",\"vins_no\":\"V9\",\"is_set\":\"1\"}", LoginInfo.class));
        LoginInfo info = Config.getLoginInfo();
        // The stored login counts as valid, with a device and with is_set, and feeds the uid and
        // user_key of later requests.
        assertTrue(info.isValid() && info.hasDevice() && info.isSet());
        assertEquals("5", Config.getUidNAction().params.get("uid"));
        assertEquals("k5", Config.getHomeNAction().params.get("user_key"));

        // a device as the sync stores it (DataSync 104), read back with its nested records
        assertEquals(1, Config.updateDeviceInfo(ctx, JsonDeal.json2Object(DEVICE, PeidaiRen.class)));
        PeidaiRen ren = Config.getDeviceInfo(ctx);
        assertEquals(3, ren.id);
        assertEquals("女儿", ren.sos.list.get(0).n);
        assertEquals("120", ren.limit_heart_rate.e);
        assertEquals("1111100", ren.remind.y);
        // The VOLUME key is read back through getVOLUMO.
        assertEquals("3", ren.setting.getVOLUMO());
        assertEquals("张秀英", Config.getDefautDeviceInfo(ctx).getName());

        // the app's own settings survive the next sync, which carries none
        ren.notice = "0";
        ren.font = "大";
        Config.updateDeviceInfo(ctx, ren);
        Config.updateDeviceInfo(ctx, JsonDeal.json2Object(DEVICE, PeidaiRen.class));
        // The notice and font set locally are kept even though the second update carries neither.
        assertEquals("0", Config.getDefautDeviceInfo(ctx).notice);
        assertEquals("大", Config.getDeviceInfo(ctx).font);

        // Clearing the login leaves an invalid record rather than none, and the default device
        // reads back with id 0.
        Config.putLoginInfo(null);
        assertFalse(Config.getLoginInfo().isValid());
        assertEquals(0, Config.getDefautDeviceInfo(ctx).id);
    }
}

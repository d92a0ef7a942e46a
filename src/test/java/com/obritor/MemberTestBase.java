package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obritor.shengminghuan.R;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.ui.MainActivity;
import com.obritor.ui.WangzhanAct;
import com.obritor.ui.login.LoginActivity;
import com.obritor.wz_geren.WZ_gerenFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import standin.Shop;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of OrdersTest and MemberTest: orders made with the app's own requests, the shop shell's 我的 tab, lists, pickers. */
public abstract class MemberTestBase extends AppTestBase {

    /** A request to the stand-in as the user, as the app sends it; answers data (the status must be 1). */
    JsonElement api(String path, String... kv) {
        // Keys are sent unencoded and values URL-encoded, so keys must be plain text. kv must hold
        // pairs, or the last key throws.
        try {
            StringBuilder b = new StringBuilder("uid=" + user.id + "&user_key=" + user.user_key);
            for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.devicehub.example/AppUserCommon/" + path).openConnection();
            // setDoOutput makes HttpURLConnection send a POST with the form body.
            c.setDoOutput(true);
            c.getOutputStream().write(b.toString().getBytes(UTF_8));
            JsonObject o = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), UTF_8)).getAsJsonObject();
            // On failure the message is the whole reply.
            assertEquals(o.toString(), 1, o.get("status").getAsInt());
            return o.get("data");
        } catch (java.io.IOException e) { throw new AssertionError(e); }
    }

    void address(String name) {
        api("Address/api_address_update", "username", name, "telephone", "13900000000", "province", "310000", "detailed_address", "南京路1号");
    }

    /** An order of the product (else of a service) made through the cart; paid from the wallet when asked. */
    String order(boolean product, boolean paid) {
        // A product order needs an address and sends its id. A service order sends the device and
        // a time slot, with an empty address.
        String cart, addr = "";
        if (product) {
            address("张三");
            addr = String.valueOf(Shop.list(user.id, "addresses").get(0).get("id"));
            cart = api("Cart/api_user_cart_add", "goods_id", "101", "num", "1", "status", "2").getAsString();
        } else
            cart = api("Cart/api_user_cart_add", "goods_id", "201", "status", "2", "vins_no", vins, "server_list", "[{\"t\":\"2030-01-02 09:00\",\"n\":1}]").getAsString();
        // Confirming the cart answers the order id.
        String id = api("Cart/api_user_carts_confirm", "cart_id", cart, "address_id", addr).getAsString();
        if (paid) {
            // Paying always resets the balance to 1000 first, so after a paid order the balance is
            // 1000 less the order's total.
            dealPassword();
            Shop.setBalance(user.id, 1000);
            api("BankManage/api_user_pay_balance", "order_id", id, "password", "888888");
        }
        return id;
    }

    /**
     * Sets 888888 only when no trade password is set yet; a password set earlier is kept.
     */
    void dealPassword() { if (!"1".equals(user.is_set)) api("User/api_user_change_password", "type", "1", "password", "888888", "confirm", "888888"); }

    int status(String orderId) {
        for (Map<String, Object> o : Shop.list(user.id, "orders")) if (o.get("id").equals(orderId)) return (int) o.get("status");
        return -1;
    }

    /** Types into several fields: id, text, id, text ... */
    static void fill(Activity a, Object... idText) { for (int i = 0; i < idText.length; i += 2) type(a, (int) idText[i], (String) idText[i + 1]); }

    /** Signs in on a LoginActivity started with this intent. */
    LoginActivity login(Intent it) { return signIn(launch(LoginActivity.class, it), mobile); }

    /** Logs in, opens the shop shell from MainActivity's 网站 tab, then its 我的 tab. */
    ActivityController<WangzhanAct> shell() {
        MainActivity main = login();
        click(main, R.id.layout4);
        // Robolectric only records the start, so the shell is built from the intent MainActivity
        // started.
        ActivityController<WangzhanAct> c = Robolectric.buildActivity(WangzhanAct.class, shadowOf(main).getNextStartedActivity()).setup();
        click(c.get(), R.id.layout5);
        return c;
    }

    /** Like next(), with the controller, to resume the screen later. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Keeps the controller, so back() can pause and resume the screen.
        ActivityController<T> c = Robolectric.buildActivity(expected, intentFor(from, expected)).setup();
        idle();
        return c;
    }

    /**
     * Pause then resume stands for returning to the screen, so its resume work runs again.
     */
    static void back(ActivityController<?> c) { c.pause().resume(); idle(); }

    static View geren(ActivityController<WangzhanAct> c, int id) { return frag(c.get(), WZ_gerenFragment.class).getView().findViewById(id); }

    /** Clicks a view of the 我的 tab and brings up the screen it opens. */
    static <T extends Activity> T entry(ActivityController<WangzhanAct> c, int id, Class<T> expected) {
        geren(c, id).performClick();
        return next(c.get(), expected);
    }

    static ListView list(View root) { return list(root, R.id.list); }

    static ListView list(Activity a) { return list(a, R.id.list); }

    /** Taps row i (from 0); the header row is position 0. */
    static void tap(ListView l, int i) { l.performItemClick(row(l, i), i + 1, 0); idle(); }

    static void pickPopup(int i) {
        ListView l = popup().getContentView().findViewById(R.id.list);
        // The popup list has no header, so the position is i itself.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, 0);
        idle();
    }

    /** Answers the picture picker the screen started with a small PNG file. */
    static void pickPicture(Activity a) throws Exception {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoSelActivity.class.getName(), it.getComponent().getClassName());
        // An 8×8 RGB PNG in a temp file; the picker's answer carries its path under "result".
        File f = File.createTempFile("pic", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(a).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra("result", f.getPath()));
        idle();
    }
}

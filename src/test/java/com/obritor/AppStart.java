package com.obritor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app's launcher activity in Robolectric with the stand-in server, follows the
 * screens it opens (splash, login, and after a login with an account seeded on the stand-in, the main screen and
 * its side menu with the default device),
 * saves each as target/screens/N-Name.png and prints its texts. Run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    /**
     * Numbers the shots in the order they are taken, so the files sort by step.
     */
    int n;

    @Test
    public void start() throws Exception {
        account("1");
        standin.Device.get(vins).set("username", "张秀英").set("birthday", "1954-03-01");
        System.out.println("stand-in account: " + mobile + " / 123456, device " + vins);
        SplashActivity splash = launch(SplashActivity.class);
        show(splash);
        LoginActivity login = next(splash, LoginActivity.class);
        show(login);
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        MainActivity main = next(login, MainActivity.class);
        // The main screen is shot only once the device name is filled in.
        waitFor(() -> text(main, R.id.device_name).length() > 0);
        show(main);
        click(main, R.id.back_area); // the side menu with the default device
        show(main);
    }

    void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        // The decor view is measured and laid out to 720 x 1280 by hand, so every shot has the
        // same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The first shot becomes target/screens/1-SplashActivity.png.
        File f = new File("target/screens/" + (++n) + "-" + a.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first shot.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + a.getClass().getSimpleName() + " -> " + f + "\n" + texts);
    }

    static void collect(View v, StringBuilder out) {
        // Hidden views and all their children are skipped, so only texts on screen are listed.
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}

package com.mellatix.dynamicqrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.mellatix.dynamicqrcode.prefrence.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, here with Robolectric as its host: the launcher screen opens,
 * its title is printed and a picture of its window is saved as target/screen.png. Run it with
 * {@code mvn -q test -Dtest=Start [-Ddisplay.url=http://127.0.0.1:8080]}; the plain test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Context context = RuntimeEnvironment.getApplication();
        String url = System.getProperty("display.url");
        if (url != null) {
            PrefManager.savePref(context, PrefManager.URL, url);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Display: " + PrefManager.getPref(context, PrefManager.URL));
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.tvMenuTitle)).getText());

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/screen.png");
    }
}

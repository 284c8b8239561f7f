/*
 * Launches the manifest's launcher activity under Robolectric with native graphics after starting
 * TeaServer, draws its window into one bitmap and lays any showing dialog over it, centred. The
 * printed text is the dialog's when one shows, else the window's, and the bitmap is saved as
 * target/start.png, relative to the working directory.
 */
package com.selretix.teajxc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import teaserver.TeaServer;

/**
 * The start command's driver (not a test): does the host's part. Robolectric creates MyApplication; this launches the
 * manifest's launcher activity, prints the text of the screen it shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TeaServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is resolved through the package manager rather than named, so the driver
        // follows whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs work posted during setup, such as a dialog shown after onCreate, so it is on screen
        // before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
            // Centres the dialog on the window: with a 1080×1920 window and a 900×600 dialog the
            // canvas moves by (90, 660) before the dialog draws over the window.
            canvas.translate((png.getWidth() - screen.getWidth()) / 2f, (png.getHeight() - screen.getHeight()) / 2f);
            screen.draw(canvas);
        }
        System.out.println(AppTest.texts(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }
}

package com.garrilio.vehicleinfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import rto.RtoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the RTO server replacement, points the app's setting at it, starts the app under
 * Robolectric as a phone would and saves the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The rto.port system property fixes the port; unset or 0 takes a free one.
        RtoServer rto = new RtoServer(RtoServer.DATA, Integer.getInteger("rto.port", 0));
        System.out.println("RTO server replacement: " + rto.url("/rc") + " and " + rto.url("/dl"));
        // Set before launch, so the home screen finds networks with type names.
        Host.connect(true);
        Host.pointAt(rto);
        View screen = Host.launch().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // FileOutputStream throws if the target folder does not exist; it does not create it.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // With NATIVE graphics mode above, draw writes real pixels into the bitmap.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

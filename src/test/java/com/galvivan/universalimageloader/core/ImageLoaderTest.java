/*
 * Tests that the shared ImageLoader fills an ImageView with a picture fetched over HTTP. The test
 * serves a 7×5 red PNG from a local JDK HttpServer and asks for it with a placeholder resource. It
 * waits until the view holds a bitmap exactly 7 pixels wide, then checks the bitmap's width and
 * one pixel's colour.
 */
package com.galvivan.universalimageloader.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galvivan.AppHarness;
import com.melrorio.galvivan.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shared loader shows the placeholder, then the picture the server serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void showsServedPictureInPlaceOfPlaceholder() throws Exception {
        // The width of 7 is what shown() uses to tell the served picture from any other drawable.
        Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port, which the URL below reads back from the
        // server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
            ImageLoader.getInstance().displayImage(url, view, R.drawable.icon_logo_bg1);
            // The view first holds the placeholder. The wait ends only when shown() finds the
            // 7-wide bitmap.
            AppHarness.waitUntil(() -> shown(view) != null);
            assertEquals(7, shown(view).getWidth());
            // Pixel (3, 2) lies inside the 7×5 picture, so red means the served bytes were
            // decoded.
            assertEquals(Color.RED, shown(view).getPixel(3, 2));
        } finally {
            // Stops the server at once, with no delay for open exchanges, even when an assert
            // fails.
            server.stop(0);
        }
    }

    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Only a bitmap exactly 7 pixels wide counts as the served picture. Any other drawable
        // gives null, and the wait goes on.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 7) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}

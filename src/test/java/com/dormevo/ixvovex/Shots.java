package com.dormevo.ixvovex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Writes a picture of a window to target/shots/NAME.png (for looking at a screen). */
final class Shots {

    static void shot(View window, String name) {
        try {
            int w = window.getWidth() > 0 ? window.getWidth() : 320;
            int h = window.getHeight() > 0 ? window.getHeight() : 400;
            window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, w, h);
            new File("target/shots").mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/shots/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

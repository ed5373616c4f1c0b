/*
 * Renders the launch screen to a PNG. Robolectric runs Wellcome through its whole lifecycle, and
 * the decor view is sized to the configured screen. The view is then drawn into a bitmap with
 * native graphics and written to disk.
 */
package com.evlaren.elrubiusquiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does (mvn test -Dtest=Launch) and writes its screen to target/wellcome.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Wellcome wellcome = Robolectric.buildActivity(Wellcome.class).setup().get();

        View decor = wellcome.getWindow().getDecorView();
        // The qualifiers give 360x640 dp at xhdpi (density 2), so the metrics here are 720x1280
        // pixels.
        DisplayMetrics metrics = wellcome.getResources().getDisplayMetrics();
        // The decor is measured and laid out by hand at exactly the screen size, so every view has
        // bounds before draw paints it into the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        File png = new File("target/wellcome.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}

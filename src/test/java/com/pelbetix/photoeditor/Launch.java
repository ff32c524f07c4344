/*
 * Runs the activity once on a real image file and keeps what it draws. The imagePath property is
 * made absolute and sent as the intent extra, and the activity is built through setup. If it has
 * not finished, the decor view is drawn into a bitmap of its laid-out size and written as a PNG.
 */
package com.pelbetix.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the Android launcher's part under Robolectric and no more. It opens
 * AccessoriesActivity on the photo named by -DimagePath and writes a PNG of the screen to the
 * path it prints: mvn test -Dtest=Launch -DimagePath=photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        String imagePath = new File(System.getProperty("imagePath", "")).getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccessoriesActivity.class).putExtra("imagePath", imagePath);
        AccessoriesActivity activity = Robolectric.buildActivity(AccessoriesActivity.class, intent).setup().get();
        // An activity that finishes at start leaves only its latest toast as a result, so that
        // text is printed in place of a picture.
        if (activity.isFinishing()) {
            System.out.println("AccessoriesActivity finished on " + imagePath + ": " + ShadowToast.getTextOfLatestToast());
            return;
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so it lands in target under wherever the
        // build runs. The absolute path is what gets printed.
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of AccessoriesActivity written to " + out);
    }
}

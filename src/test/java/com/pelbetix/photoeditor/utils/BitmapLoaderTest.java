/*
 * Checks BitmapLoader.loadBitmap with a 400 px limit on JPEGs made by
 * AccessoriesActivityTest.photo. It tests that the longer side is brought to 400 with the aspect
 * kept and that the EXIF orientation is applied to the pixels. It also tests that unreadable paths
 * give null and that repeated loads leave no reading descriptor open. The red-top, blue-bottom
 * pattern shows which way each picture turned.
 */
package com.pelbetix.photoeditor.utils;

import static com.pelbetix.photoeditor.AccessoriesActivityTest.assertBlue;
import static com.pelbetix.photoeditor.AccessoriesActivityTest.assertRed;
import static com.pelbetix.photoeditor.AccessoriesActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Bitmap load(int width, int height, int orientation) throws Exception {
        // folder.newFile() picks a fresh name each call, so every load reads its own file.
        return new BitmapLoader().loadBitmap(photo(folder.newFile(), width, height, orientation).getPath(), 400);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void fitsTheLongerSide() throws Exception {
        // 1600x1200 scaled by 400/1600 gives 400x300, 600x800 gives 300x400, and a 500 square
        // gives 400x400. So the longer side, not the width, sets the scale.
        assertSize(400, 300, load(1600, 1200, 1));
        assertSize(300, 400, load(600, 800, 1));
        assertSize(400, 400, load(500, 500, 1));
    }

    /** The photos have a red top half and a blue bottom half. */
    @Test
    public void turnsUprightFromExifOrientation() throws Exception {
        Bitmap none = load(800, 600, 1);
        assertRed(none.getPixel(200, 50));
        assertBlue(none.getPixel(200, 250));
        Bitmap upsideDown = load(800, 600, 3);
        assertSize(400, 300, upsideDown);
        // Orientation 3 is a 180 degree turn, so the blue half comes out on top.
        assertBlue(upsideDown.getPixel(200, 50));
        assertRed(upsideDown.getPixel(200, 250));
        Bitmap left = load(800, 600, 8);
        // Orientation 8 is a 90 degree counterclockwise turn for display. The 400x300 result
        // stands as 300x400, with the red top half moved to the left.
        assertSize(300, 400, left);
        assertRed(left.getPixel(50, 200));
        assertBlue(left.getPixel(250, 200));
    }

    @Test
    public void missingOrNonImageFileGivesNoBitmap() throws Exception {
        assertNull(new BitmapLoader().loadBitmap(new File(folder.getRoot(), "missing/none.jpg").getPath(), 400));
        File text = folder.newFile("text.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        assertNull(new BitmapLoader().loadBitmap(text.getPath(), 400));
    }

    /** Descriptors this process holds open on the file for reading only. */
    private static int openForReading(String path) throws Exception {
        int count = 0;
        // Each entry under /proc/self/fd, available on Linux, links to the file that descriptor
        // has open. fdinfo gives the descriptor's open flags in octal.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String info = new String(Files.readAllBytes(new File("/proc/self/fdinfo", fd.getName()).toPath()));
                Matcher flags = Pattern.compile("flags:\\s*(\\d+)").matcher(info);
                // The low two flag bits hold the access mode, and 0 there means read-only. So
                // descriptors opened for writing are not counted.
                if (path.equals(Files.readSymbolicLink(fd.toPath()).toString()) && flags.find() && (Integer.parseInt(flags.group(1), 8) & 3) == 0) {
                    count++;
                }
            } catch (IOException closedMeanwhile) {
                // closed since the listing
            }
        }
        return count;
    }

    @Test
    public void loadsLeaveNoFileOpen() throws Exception {
        String path = photo(folder.newFile(), 800, 600, 1).getPath();
        for (int i = 0; i < 10; i++) {
            new BitmapLoader().loadBitmap(path, 400);
        }
        // Ten loads would leave ten readers open if each call leaked one, so a count of 0 means
        // every load closed its file.
        assertEquals(0, openForReading(path));
    }
}

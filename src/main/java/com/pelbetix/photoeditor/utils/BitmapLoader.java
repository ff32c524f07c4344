/*
 * Decodes an image file into a bitmap whose longer side matches a requested maximum, rotated to
 * follow its EXIF orientation. loadBitmap runs the steps in a fixed order and stores each result
 * in a field that later steps read: it records the limit, reads the rotation, computes the target
 * size, then decodes with power-of-two subsampling before a final scale and rotate.
 */
package com.pelbetix.photoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

    /**
     * computeTargetSize reads maxDimension and decodeSampledBitmap reads the other three, so the
     * helpers give correct results only when called in loadBitmap's order.
     */
    private int targetWidth, targetHeight;
    private float rotationDegrees;
    private int maxDimension;

    private Bitmap bitmap = null;

    /**
     * Maps only the three EXIF rotation values to degrees. Any other orientation, mirrored ones
     * included, or an unreadable file gives 0.
     */
    private float readExifRotation(String pathName) {

        float rotation = 0f;

        try {
            ExifInterface exif = new ExifInterface(pathName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }


    private void computeTargetSize(String pathName) {

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        float originalWidth = options.outWidth;
        float originalHeight = options.outHeight;
        float requiredWidth;
        float requiredHeight;

        // Example with a limit of 1024: a 4000x3000 image has ratio 1.333 and gets 1024x768. A
        // 3000x4000 image takes the else branch and gets 768x1024, and a square gets 1024x1024.
        float ratio = originalWidth / originalHeight;

        if (ratio > 1) {
            requiredWidth = maxDimension;
            requiredHeight = requiredWidth / ratio;
        } else {
            requiredHeight = maxDimension;
            requiredWidth = ratio * requiredHeight;
        }

        this.targetWidth = (int) requiredWidth;
        this.targetHeight = (int) requiredHeight;
    }


    private Bitmap decodeSampledBitmap(String pathName) {

        Bitmap decodedBitmap = null;
        int inSampleSize = 1;

        try {

            BitmapFactory.Options config = new BitmapFactory.Options();
            config.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(pathName);
            BitmapFactory.decodeStream(boundsStream, null, config);
            boundsStream.close();
            int originalWidth = config.outWidth;
            int originalHeight = config.outHeight;

            // Halves while the next halving still exceeds the target width. For 4000 wide and a
            // target of 1024, one pass gives 2000 and inSampleSize 2, then the loop stops because
            // 1000 is not above 1024.
            while (originalWidth / 2 > targetWidth) {
                originalWidth /= 2;
                originalHeight /= 2;
                inSampleSize *= 2;
            }

            config.inJustDecodeBounds = false;
            config.inDither = false;
            config.inSampleSize = inSampleSize;
            config.inScaled = false;
            config.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream stream = new FileInputStream(pathName);
            decodedBitmap = BitmapFactory.decodeStream(stream, null, config);
            stream.close();
            if (decodedBitmap == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            // Scales from the expected subsampled size to the exact target, 1024/2000 and 768/1500
            // (both 0.512) in the example. The rotation comes after, so a 90 or 270 degree image
            // ends up with width and height swapped.
            matrix.postScale((float) targetWidth / originalWidth, (float) targetHeight / originalHeight);
            matrix.postRotate(rotationDegrees);
            decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            // a missing or unreadable file yields null
        }

        return decodedBitmap;
    }


    public Bitmap loadBitmap(String pathName, int maxDimension) {

        this.maxDimension = maxDimension;

        this.rotationDegrees = readExifRotation(pathName);

        computeTargetSize(pathName);

        this.bitmap = decodeSampledBitmap(pathName);

        return this.bitmap;
    }
}

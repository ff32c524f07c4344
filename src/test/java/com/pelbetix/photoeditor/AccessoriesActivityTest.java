/*
 * Drives AccessoriesActivity under Robolectric with native graphics, and checks results through
 * pixels and matrices. start() writes a JPEG with photo(), launches through setup() and idles the
 * main looper. The helpers click views or dispatch built MotionEvents at the sticker layer or the
 * list, idling after each one. Assertions read the shown photo bitmap, a redraw of the sticker
 * layer, or the newest sticker's matrix. So each test calls start() first and picks an item before
 * using sticker().
 */
package com.pelbetix.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetix.photoeditor.sticker.StickerView;
import com.pelbetix.photoeditor.utils.AppConfig;
import com.photo.sharekit.Photoshare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Each job of AccessoriesActivity driven through its own views, on a photo whose top half is red
 * and bottom half blue. The screen is 320 px wide, so a 400x300 photo opens at 320x240 and a new
 * sticker is placed at (40, 30) at a quarter of its size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoriesActivityTest {

    /**
     * A new folder is made for each test, so every photo and saved file starts fresh.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccessoriesActivity activity;

    /** A JPEG with a red top half and a blue bottom half, and the given EXIF orientation. */
    public static File photo(File file, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is first filled blue, then the clip limits red to the rows above height / 2.
        // For a 300 px photo, that is rows 0 to 149.
        canvas.clipRect(0, 0, width, height / 2);
        canvas.drawColor(Color.RED);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // JPEG is lossy, so the colours come back near red and blue rather than exact.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        }
        // The orientation tag is added to the already written file, and the loader reads it from
        // there.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    public static void assertRed(int color) {
        // Thresholds rather than equality absorb JPEG and scaling error. The hex string shows the
        // actual colour when the check fails.
        assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.blue(color) < 60);
    }

    public static void assertBlue(int color) {
        assertTrue(Integer.toHexString(color), Color.blue(color) > 200 && Color.red(color) < 60);
    }

    private void start(String imagePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccessoriesActivity.class).putExtra("imagePath", imagePath);
        // setup() runs the activity up to resumed and visible, so the view sizes read later come
        // from a real layout.
        activity = Robolectric.buildActivity(AccessoriesActivity.class, intent).setup().get();
        // Runs whatever the main looper still holds, so work posted during startup is done before
        // any assertion.
        idle();
    }

    private void start() throws Exception {
        // Orientation 1 is upright. A 400x300 photo fitted to the 320 px screen gives the 320x240
        // photo the class comment assumes.
        start(photo(folder.newFile("photo.jpg"), 400, 300, 1).getPath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private void click(int id) {
        // performClick runs the listener directly, and idle then runs whatever it posted.
        view(id).performClick();
        idle();
    }

    private RecyclerView list() {
        return view(R.id.stickersRecyclerView);
    }

    private ViewGroup stickers() {
        return view(R.id.stickersView);
    }

    private StickerView sticker() {
        // With no sticker picked, the layer still holds one child, as the child counts of 1 below
        // show. Call this only after a pick.
        return (StickerView) stickers().getChildAt(stickers().getChildCount() - 1);
    }

    private static void send(View view, int action, float... xy) {
        touch(view, action, 0, xy);
    }

    /** A touch of the pointers numbered from firstId on, at the x, y pairs given. */
    private static void touch(View view, int action, int firstId, float... xy) {
        // Two floats per pointer, so (70, 50, 90, 50) makes two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids count up from firstId. touch(view, action, 1, x, y) sends a lone pointer with id
            // 1, as happens after pointer 0 has lifted.
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent lets the view route the event as it would on a device. The idle
        // afterwards runs any click or selection work that was posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    private static void tap(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps come apart by more than the double-tap time, or the second one is no tap. */
    private void tapItem(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        View item = list().getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the list, so this is the cell's centre in the list's
        // own coordinates.
        tap(list(), item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    private Bitmap drawnStickers() {
        Bitmap bitmap = Bitmap.createBitmap(stickers().getWidth(), stickers().getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the sticker layer and its stickers at their current matrices. The tests find the
        // photo's red in it wherever no sticker covers.
        stickers().draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap shownPhoto() {
        // This is the bitmap the activity shows right now, which changes after a save.
        return ((BitmapDrawable) ((ImageView) view(R.id.sourceImageView)).getDrawable()).getBitmap();
    }

    /**
     * Checks that the picture shows the sticker image at the default placement, by the colour at
     * the middle of the image, which the sticker shapes fill, and returns that colour.
     */
    private int assertStickerShows(Bitmap picture, int drawableId) {
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), drawableId);
        int color = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // A new sticker sits at (40, 30) at a quarter of its size, so the image centre lands at 40
        // + w/8, 30 + h/8. For a 300x200 image that is (77, 55).
        assertEquals(color, picture.getPixel(40 + image.getWidth() / 8, 30 + image.getHeight() / 8));
        return color;
    }

    private float[] placedAt() {
        float[] origin = {0, 0};
        // Maps the image's top-left corner, which is where the sticker's origin sits in the layer.
        sticker().getStickerMatrix().mapPoints(origin);
        return origin;
    }

    private void assertPlacedAt(float x, float y) {
        // Half a pixel allows for float error from chained matrix operations.
        assertEquals(x, placedAt()[0], 0.5f);
        assertEquals(y, placedAt()[1], 0.5f);
    }

    private void assertTab(int titleId, int textId, int count) {
        assertEquals(activity.getString(titleId), ((TextView) view(R.id.txt_Accessories)).getText().toString());
        int active = activity.getResources().getColor(R.color.drawable_active);
        for (int id : new int[] {R.id.txt_goggles, R.id.txt_hair, R.id.txt_crown}) {
            // Only the chosen tab's label has the active colour, and the other two must not.
            assertEquals(id == textId, ((TextView) view(id)).getCurrentTextColor() == active);
        }
        assertEquals(View.VISIBLE, view(R.id.bottomLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.stickersLayout).getVisibility());
        assertEquals(count, list().getAdapter().getItemCount());
    }

    @Test
    public void opensThePhotoUprightAndFittedToTheScreen() throws Exception {
        start(photo(folder.newFile("photo.jpg"), 400, 300, 6).getPath());
        Bitmap shown = shownPhoto();
        // Orientation 6 means a 90 degree clockwise turn, so the 400x300 file stands as 300x400.
        // Its longer side fitted to 320 gives 240x320.
        assertEquals(240, shown.getWidth());
        assertEquals(320, shown.getHeight());
        // turned 90 degrees clockwise, the red top half stands on the right
        assertRed(shown.getPixel(200, 160));
        assertBlue(shown.getPixel(40, 160));
        // The sticker layer and its container take the shown photo's size, 240x320, not the whole
        // screen.
        assertEquals(240, stickers().getWidth());
        assertEquals(320, view(R.id.accessoriesrelative).getHeight());
    }

    @Test
    public void missingOrNonImageFileFinishesWithAToast() throws Exception {
        start(new File(folder.getRoot(), "missing/none.jpg").getPath());
        assertTrue(activity.isFinishing());
        // An unreachable path and undecodable bytes end the same way.
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());

        File text = folder.newFile("text.jpg");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        start(text.getPath());
        assertTrue(activity.isFinishing());
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gogglePickPlacesTheGoggleOnThePhoto() throws Exception {
        start();
        click(R.id.gogglesLayout);
        assertTab(R.string.Goggles, R.id.txt_goggles, 16);
        tapItem(2);
        assertPlacedAt(40, 30);
        assertStickerShows(drawnStickers(), AppConfig.goggleImageIds[2]);
    }

    @Test
    public void hairPickThenColourTintsTheHair() throws Exception {
        start();
        click(R.id.hairLayout);
        assertTab(R.string.Hair, R.id.txt_hair, 17);
        assertEquals(View.VISIBLE, view(R.id.ColorPatternLayout).getVisibility());
        click(R.id.HairColorLayout);
        // Choosing a colour before any hair is picked only warns, and the list stays on hair
        // styles.
        assertEquals("select hair pattern first", ShadowToast.getTextOfLatestToast());
        assertEquals(17, list().getAdapter().getItemCount());

        tapItem(0);
        int hair = assertStickerShows(drawnStickers(), AppConfig.hairImageIds[0]);
        click(R.id.HairColorLayout);
        assertEquals(AppConfig.colorPalette.length, list().getAdapter().getItemCount());
        View swatch = list().getLayoutManager().findViewByPosition(1);
        Bitmap cell = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(cell));
        assertEquals(AppConfig.colorPalette[1], cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
        tapItem(1);
        int tint = AppConfig.colorPalette[1];
        // The same centre that assertStickerShows uses, with the numbers written for a 300x200
        // image.
        int tinted = drawnStickers().getPixel(40 + 300 / 8, 30 + 200 / 8);
        // The tint multiplies each channel. A hair channel of 200 under a tint channel of 128
        // gives 200 * 128 / 255 = 100, with 2 allowed for rounding.
        assertEquals(Color.red(hair) * Color.red(tint) / 255, Color.red(tinted), 2);
        assertEquals(Color.green(hair) * Color.green(tint) / 255, Color.green(tinted), 2);
        assertEquals(Color.blue(hair) * Color.blue(tint) / 255, Color.blue(tinted), 2);
        // the tint keeps the hair's soft edges: each pixel's alpha stays as the image gives it
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), AppConfig.hairImageIds[0]);
        Bitmap alone = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // A reset matrix draws the sticker at its image's own size from (0, 0), so its pixels line
        // up one for one with the decoded image.
        sticker().getStickerMatrix().reset();
        sticker().draw(new Canvas(alone));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                assertEquals(Color.alpha(image.getPixel(x, y)), Color.alpha(alone.getPixel(x, y)), 1);
            }
        }

        // Switching back to patterns restores the 17 hair items.
        click(R.id.HairPatternLayout);
        assertEquals(17, list().getAdapter().getItemCount());
    }

    @Test
    public void beardPickPlacesTheBeardOnThePhoto() throws Exception {
        start();
        click(R.id.crownLayout);
        assertTab(R.string.Beard, R.id.txt_crown, 22);
        // The beard tab has no colour choice, so the pattern and colour switch is gone.
        assertEquals(View.GONE, view(R.id.ColorPatternLayout).getVisibility());
        tapItem(1);
        assertStickerShows(drawnStickers(), AppConfig.beardImageIds[1]);
    }

    @Test
    public void stickerIsSelectedMovedScaledAndDeselectedByTouch() throws Exception {
        start();
        click(R.id.gogglesLayout);
        tapItem(0);
        // the frame's left edge, beside the goggle's rounded end, is photo red until selected
        assertRed(drawnStickers().getPixel(40, 45));
        // (60, 45) lies inside the sticker's mapped bounds, so this down selects the sticker and
        // its white frame is drawn.
        send(stickers(), MotionEvent.ACTION_DOWN, 60, 45);
        assertEquals(Color.WHITE, drawnStickers().getPixel(40, 45));
        send(stickers(), MotionEvent.ACTION_MOVE, 80, 55);
        send(stickers(), MotionEvent.ACTION_UP, 80, 55);
        // The drag moved 20 right and 10 down, so the origin goes from (40, 30) to (60, 40).
        assertPlacedAt(60, 40);

        send(stickers(), MotionEvent.ACTION_DOWN, 70, 50);
        // The pointer index 1 is placed in the action's index bits, which StickerView strips with
        // getActionMasked. The spread starts at 20 px.
        send(stickers(), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 50, 90, 50);
        // The spread grows from 20 to 40, which doubles the scale: the 300 px width goes from a
        // quarter, 75, to 150.
        send(stickers(), MotionEvent.ACTION_MOVE, 60, 50, 100, 50);
        float[] size = {300, 0};
        sticker().getStickerMatrix().mapVectors(size);
        assertEquals(150, size[0], 0.5f);
        // the first finger lifts and the second one drags on
        float[] pinched = placedAt();
        send(stickers(), MotionEvent.ACTION_POINTER_UP, 60, 50, 100, 50);
        // Pointer 0 has lifted, so StickerView kept pointer 1 at x 100. Moving that pointer to 110
        // shifts the origin 10 px right.
        touch(stickers(), MotionEvent.ACTION_MOVE, 1, 110, 50);
        touch(stickers(), MotionEvent.ACTION_UP, 1, 110, 50);
        assertPlacedAt(pinched[0] + 10, pinched[1]);

        // A tap far from the sticker misses its bounds and leaves it unselected, so no white frame
        // is drawn.
        tap(stickers(), 300, 230);
        assertRed(drawnStickers().getPixel(0, 0));
        assertNotEquals(Color.WHITE, drawnStickers().getPixel((int) placedAt()[0], 50));

        float[] moved = placedAt();
        // A second pick while a sticker is out lands where the moved sticker was, not at (40, 30).
        tapItem(1);
        assertPlacedAt(moved[0], moved[1]);
    }

    @Test
    public void saveFlattensTheStickerAndCloseDropsIt() throws Exception {
        start();
        click(R.id.gogglesLayout);
        tapItem(0);
        send(stickers(), MotionEvent.ACTION_DOWN, 60, 45);
        // Saving draws the sticker into the photo and empties the layer. The frame it was selected
        // with is not drawn in, so the photo at its edge stays red.
        click(R.id.saveSticker);
        assertEquals(1, stickers().getChildCount());
        assertStickerShows(shownPhoto(), AppConfig.goggleImageIds[0]);
        assertRed(shownPhoto().getPixel(40, 45));
        assertEquals(View.VISIBLE, view(R.id.accessoriesDone).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.stickersLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.bottomLayout).getVisibility());

        click(R.id.crownLayout);
        tapItem(0);
        send(stickers(), MotionEvent.ACTION_DOWN, 60, 45);
        // Drags the beard 100 px right, so its image now starts at x 140.
        send(stickers(), MotionEvent.ACTION_MOVE, 160, 45);
        click(R.id.closeSticker);
        assertEquals(1, stickers().getChildCount());
        // The spot the dragged beard covered shows photo red, so close drops the beard without
        // drawing it in.
        assertRed(shownPhoto().getPixel(140 + 300 / 8, 30 + 10));
        click(R.id.crownLayout);
        tapItem(0);
        // After a close, the next pick starts at the default placement again, unlike a pick made
        // while a sticker is out.
        assertPlacedAt(40, 30);
    }

    @Test
    public void expandGoesBackToTheTabs() throws Exception {
        start();
        click(R.id.hairLayout);
        click(R.id.expandLayout);
        assertEquals(View.GONE, view(R.id.bottomLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.stickersLayout).getVisibility());
    }

    @Test
    public void doneSavesEachTapAndSharesAtMostOncePerSecond() throws Exception {
        // Points the save folder at the temporary folder. It is set before start so the activity
        // writes there.
        AppConfig.hairStylesPath = folder.getRoot() + "/Hair Styles/";
        start();
        click(R.id.gogglesLayout);
        tapItem(0);
        click(R.id.accessoriesDone);
        File[] saved = new File(AppConfig.hairStylesPath).listFiles();
        assertEquals(1, saved.length);
        // The saved name is all digits followed by .jpg.
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertStickerShows(written, AppConfig.goggleImageIds[0]);
        // Robolectric records the started intent instead of opening Photoshare, so its component,
        // data Uri and extra can be read here.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Photoshare.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(saved[0]), share.intent.getData());
        assertEquals(AppConfig.nativeAdPlacementId, share.intent.getStringExtra("NativeAdId"));

        // Half a second after the first share, Done still saves a file but starts no share.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(R.id.accessoriesDone);
        assertEquals(2, new File(AppConfig.hairStylesPath).listFiles().length);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // At 1.5 s after the first share, the one-second gap has passed and sharing happens again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(R.id.accessoriesDone);
        assertEquals(3, new File(AppConfig.hairStylesPath).listFiles().length);
        assertEquals(Photoshare.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backFinishesAndRecyclesThePhoto() throws Exception {
        start();
        Bitmap photo = shownPhoto();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(photo.isRecycled());
        // the photo view no longer shows the recycled bitmap, so it can still be drawn while leaving
        view(R.id.sourceImageView).draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void listTapPicksTheTappedItemAndScrollPicksNone() throws Exception {
        start();
        click(R.id.crownLayout);
        // A 180 px leftward drag scrolls the beard list. Being a scroll and not a tap, it picks
        // nothing, so the layer keeps its single child.
        send(list(), MotionEvent.ACTION_DOWN, 200, 30);
        send(list(), MotionEvent.ACTION_MOVE, 100, 30);
        send(list(), MotionEvent.ACTION_MOVE, 20, 30);
        send(list(), MotionEvent.ACTION_UP, 20, 30);
        assertTrue(list().computeHorizontalScrollOffset() > 0);
        assertEquals(1, stickers().getChildCount());
        // every cell is as tall as it is wide
        for (int i = 0; i < list().getChildCount(); i++) {
            View cell = list().getChildAt(i);
            assertTrue(cell.getWidth() > 0);
            assertEquals(cell.getWidth(), cell.getHeight());
        }
        // Cell 3 may be off screen after the drag, and findViewByPosition finds only cells that
        // are laid out.
        list().scrollToPosition(3);
        idle();
        tapItem(3);
        assertStickerShows(drawnStickers(), AppConfig.beardImageIds[3]);
    }
}

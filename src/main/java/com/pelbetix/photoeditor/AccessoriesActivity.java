/*
 * Lets the user place goggles, hair and beard images over a loaded photo, recolor hair, bake each
 * placed item into the photo, and then save and share the result. onCreate loads the photo, builds
 * one StickerView and calls initViews. After that, a click in the horizontal list either swaps in
 * a new sticker image or, once a hair pattern is chosen, a recolored copy of it. Tab clicks in
 * onClick change which image array the list indexes, along with the stickerMode, hairMode and
 * patternSelected flags. captureStickers turns the container's rendering into currentBitmap, which
 * saveImage writes as a JPEG and shareFile hands to the share screen.
 */
package com.pelbetix.photoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetix.photoeditor.adapters.ColorAdapter;
import com.pelbetix.photoeditor.adapters.StickerAdapter;
import com.pelbetix.photoeditor.sticker.StickerView;
import com.pelbetix.photoeditor.utils.AppConfig;
import com.pelbetix.photoeditor.utils.BitmapLoader;
import com.pelbetix.photoeditor.utils.RecyclerItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.photo.sharekit.Photoshare;

import java.io.File;
import java.io.FileOutputStream;

public class AccessoriesActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so every showToast call can cancel the previous message before showing the next one.
     */
    private static Toast toast;
    private RelativeLayout bottomLayout, accessoriesLayout;

    private StickerView stickerView;
    private FrameLayout stickersContainer;
    private ImageView sourceImage, gogglesImage, hairImage, beardImage;
    private TextView titleText, gogglesText, hairText, beardText, hairColorText, patternText;
    private LinearLayout gogglesLayout, hairLayout, beardLayout, doneLayout, stickersLayout, colorPatternLayout, hairPatternLayout, hairColorLayout, closeStickerLayout, saveStickerLayout;

    private RecyclerView stickersRecyclerView;
    private StickerAdapter stickerAdapter;
    private ColorAdapter colorAdapter;

    /**
     * Full-size image resources indexed by the clicked list position. Each tab pairs this array
     * with a thumbnail array that must have the same order and length, or a click would load the
     * wrong image or run past the end.
     */
    private int[] stickerIds;
    private int activeColor, inactiveColor;
    private Context context;
    private Bitmap originalBitmap = null;
    private boolean isProcessing = false;
    /**
     * currentBitmap starts as the same object as originalBitmap and is replaced by each capture.
     * stickerBitmap holds the uncolored image of the sticker being placed, and every recolor
     * starts from it.
     */
    private Bitmap currentBitmap = null,stickerBitmap = null;
    /**
     * True while the list shows sticker images and a click picks one. False while it shows the
     * color palette and a click recolors the current sticker.
     */
    boolean stickerMode = true;
    /**
     * Placement of the sticker being edited, handed to each new StickerView so a swapped image
     * keeps the old position and size.
     */
    private Matrix matrix = new Matrix();
    /**
     * Code passed to the share screen and matched again in onActivityResult.
     */
    private int requestCode = 700;
    private InterstitialAd interstitialAd;
    private InterstitialAd exitInterstitialAd;
    AdRequest adRequest;
    /**
     * hairMode marks that the hair tab is open. patternSelected becomes true only when a sticker
     * is picked in that mode, and it gates the hair color list.
     */
    boolean hairMode = false,patternSelected = false;

    /**
     * Does nothing for null or already recycled bitmaps, so callers may pass a bitmap that was
     * never loaded or was already freed.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * Starts loading the share-return interstitial and opens the share screen on a file URI of the
     * saved image. A missing file, for example after a failed write in saveImage, ends in a toast
     * instead.
     */
    private void shareFile(String imagePath) {

        File file = new File(imagePath);
        if (file.exists()) {
            interstitialAd.loadAd(adRequest);
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(this, Photoshare.class);
            intent.setData(uri);
            intent.putExtra("NativeAdId", AppConfig.nativeAdPlacementId);
            startActivityForResult(intent, requestCode);
        } else {
            showToast("Please try again.");
        }
    }

    /**
     * Default placement for a new sticker. postScale acts after the translation, so it also
     * shrinks the offset: for a 1080x1440 photo, the translate to (540, 720) becomes (135, 180),
     * and the sticker is drawn at a quarter of its size. It reads currentBitmap, so a photo must
     * already be loaded.
     */
    private void resetMatrix() {
        matrix.reset();
        matrix.postTranslate(currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);
        matrix.postScale(0.25f, 0.25f);
    }

    /**
     * Cancels the previous toast so quick repeats replace each other rather than queue. The toast
     * is built on the application context because the static field outlives this activity.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Needs originalBitmap and stickerView to exist, as onCreate arranges. It must run after
     * setContentView, since every view here comes from that layout.
     */
    private void initViews() {

        stickersContainer = (FrameLayout) findViewById(R.id.stickersView);
        stickersContainer.setOnClickListener(this);
        sourceImage = (ImageView) findViewById(R.id.sourceImageView);
        sourceImage.setImageBitmap(originalBitmap);

        // Sizes the sticker container to the photo's pixel size, for example 720x960 for a 720x960
        // bitmap, so a later capture from its drawing cache has the photo's dimensions.
        ViewGroup.LayoutParams layoutParams = stickersContainer.getLayoutParams();
        layoutParams.width = originalBitmap.getWidth();
        layoutParams.height = originalBitmap.getHeight();
        stickersContainer.setLayoutParams(layoutParams);

        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);

        hairColorLayout = (LinearLayout) findViewById(R.id.HairColorLayout);
        hairPatternLayout = (LinearLayout) findViewById(R.id.HairPatternLayout);
        colorPatternLayout = (LinearLayout) findViewById(R.id.ColorPatternLayout);
        gogglesLayout = (LinearLayout) findViewById(R.id.gogglesLayout);
        hairLayout = (LinearLayout) findViewById(R.id.hairLayout);
        beardLayout = (LinearLayout) findViewById(R.id.crownLayout);
        doneLayout = (LinearLayout) findViewById(R.id.accessoriesDone);
        stickersLayout = (LinearLayout) findViewById(R.id.stickersLayout);

        ImageView stripImage = (ImageView) findViewById(R.id.imageColor);
        stripImage.setColorFilter(getResources().getColor(R.color.stripColor));

        gogglesLayout.setOnClickListener(this);
        hairLayout.setOnClickListener(this);
        beardLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        hairColorLayout.setOnClickListener(this);
        hairPatternLayout.setOnClickListener(this);

        gogglesImage = (ImageView) findViewById(R.id.img_goggles);
        hairImage = (ImageView) findViewById(R.id.img_hair);
        beardImage = (ImageView) findViewById(R.id.img_crown);
        gogglesText = (TextView) findViewById(R.id.txt_goggles);
        hairText = (TextView) findViewById(R.id.txt_hair);
        beardText = (TextView) findViewById(R.id.txt_crown);
        titleText = (TextView) findViewById(R.id.txt_Accessories);
        hairColorText = (TextView) findViewById(R.id.haircolortext);
        patternText = (TextView) findViewById(R.id.patterntext);

        Typeface lightTypeface = Typeface.createFromAsset(getAssets(), AppConfig.lightFontPath);
        Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), AppConfig.mediumFontPath);

        gogglesText.setTypeface(lightTypeface);
        hairText.setTypeface(lightTypeface);
        beardText.setTypeface(lightTypeface);
        titleText.setTypeface(mediumTypeface);
        hairColorText.setTypeface(lightTypeface);
        patternText.setTypeface(lightTypeface);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickersRecyclerView = (RecyclerView) findViewById(R.id.stickersRecyclerView);
        stickersRecyclerView.setLayoutManager(linearLayoutManager);
        // Opens on goggles. Here the adapter and the click handler index the same array.
        stickerIds = AppConfig.goggleImageIds;
        stickerAdapter = new StickerAdapter(context, stickerIds,true);
        stickersRecyclerView.setAdapter(stickerAdapter);
        stickersRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Carries the current sticker's placement into its replacement. The old view is
                // removed so only one sticker view sits in the container.
                matrix = stickerView.getStickerMatrix();
                stickersContainer.removeView(stickerView);
                stickerView = new StickerView(context, matrix);
                if(stickerMode){
                    recycleBitmap(stickerBitmap);
                    if(hairMode){
                        patternSelected = true;
                    }else{
                        patternSelected = false;
                    }
                    // Reloading stickerBitmap from the resource drops any color applied to the
                    // previous pick.
                    stickerBitmap = drawableToBitmap(getResources().getDrawable(stickerIds[position]));
                    stickerView.setBitmap(stickerBitmap);
                    deselectSticker();
                }else{
                    // Each recolor starts from the uncolored stickerBitmap, so trying several
                    // colors never compounds. LightingColorFilter multiplies each RGB channel by
                    // the palette color's channel over 255 and adds the second argument as an RGB
                    // color. For example, a white pixel under palette color (200, 100, 50) becomes
                    // (200, 100, 51), and alpha is kept, so the outline stays.
                    if(stickerBitmap != null && !stickerBitmap.isRecycled()){
                        Bitmap bitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                        Paint paint = new Paint();
                        ColorFilter filter = new LightingColorFilter(AppConfig.colorPalette[position], 1);
                        paint.setColorFilter(filter);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawBitmap(stickerBitmap, 0, 0, paint);
                        stickerView.setBitmap(bitmap);
                    }else{
                        showToast("select hair pattern first");
                    }
                }
                stickersContainer.addView(stickerView);
            }
        }));

        closeStickerLayout = (LinearLayout) findViewById(R.id.closeSticker);
        closeStickerLayout.setOnClickListener(this);
        saveStickerLayout = (LinearLayout) findViewById(R.id.saveSticker);
        saveStickerLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);

        accessoriesLayout = (RelativeLayout)findViewById(R.id.accessoriesrelative);

        ViewGroup.LayoutParams accessoriesLayoutParams = accessoriesLayout.getLayoutParams();
        accessoriesLayoutParams.width = originalBitmap.getWidth();
        accessoriesLayoutParams.height = originalBitmap.getHeight();
        accessoriesLayout.setLayoutParams(accessoriesLayoutParams);

        // Taps on the area around the photo clear the sticker selection, just as taps on the
        // container itself do in onClick.
        accessoriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectSticker();
            }
        });
    }


    /**
     * Writes currentBitmap as a JPEG at quality 100 into a file named by the current time in
     * milliseconds, creating the folders first. A write failure is only printed and the path is
     * still returned, so callers learn of it from the missing file.
     */
    private String saveImage() {

        String filePath = AppConfig.hairStylesPath + String.valueOf(System.currentTimeMillis()) + ".jpg";

        new File(filePath).getParentFile().mkdirs();

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return filePath;
    }

   /**
    * Deselects first so the selection frame is not drawn into the capture. createBitmap copies the
    * drawing cache, which keeps currentBitmap valid after destroyDrawingCache. The captured pixels
    * already include the sticker, so the sticker view is removed and the next sticker is placed on
    * top of the new image.
    */
   private void captureStickers(){

       deselectSticker();
       titleText.setText(getText(R.string.Styles));
       stickersContainer.refreshDrawableState();
       stickersContainer.setDrawingCacheEnabled(true);
       currentBitmap = Bitmap.createBitmap(stickersContainer.getDrawingCache());
       sourceImage.setImageBitmap(currentBitmap);
       stickersContainer.removeView(stickerView);
       stickersContainer.destroyDrawingCache();

   }

    /**
     * Each tab method sets the title, colors its own icon and label active, and colors the other
     * two inactive.
     */
    private void showGogglesTab(){
        titleText.setText(getText(R.string.Goggles));
        gogglesImage.setColorFilter(activeColor);
        beardImage.setColorFilter(inactiveColor);
        hairImage.setColorFilter(inactiveColor);
        gogglesText.setTextColor(activeColor);
        beardText.setTextColor(inactiveColor);
        hairText.setTextColor(inactiveColor);
    }

    private void showHairTab(){
        titleText.setText(getText(R.string.Hair));
        gogglesImage.setColorFilter(inactiveColor);
        beardImage.setColorFilter(inactiveColor);
        hairImage.setColorFilter(activeColor);
        gogglesText.setTextColor(inactiveColor);
        beardText.setTextColor(inactiveColor);
        hairText.setTextColor(activeColor);
    }

    private void showBeardTab(){
        titleText.setText(getText(R.string.Beard));
        gogglesImage.setColorFilter(inactiveColor);
        beardImage.setColorFilter(activeColor);
        hairImage.setColorFilter(inactiveColor);
        gogglesText.setTextColor(inactiveColor);
        beardText.setTextColor(activeColor);
        hairText.setTextColor(inactiveColor);
    }

    /**
     * Marks which of the two hair sub-tabs, color or pattern, is current.
     */
    private void highlightColorTab(){
        hairColorText.setTextColor(activeColor);
        patternText.setTextColor(inactiveColor);
    }

    private void highlightPatternTab(){
        hairColorText.setTextColor(inactiveColor);
        patternText.setTextColor(activeColor);
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB bitmap owned by the caller. A
     * drawable with no intrinsic size reports -1, which createBitmap rejects with an exception.
     */
    public Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Acts on the current stickerView, which onCreate creates before any view can be clicked.
     */
    public void deselectSticker() {
        stickerView.deselect();
    }

//  Ad Method -> called after exit from share activity

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the share-return interstitial when the share screen started by shareFile comes
        // back, provided the ad finished loading by then.
        if (requestCode == this.requestCode || resultCode == this.requestCode) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

//    Ad Method -> Called on exit

    @Override
    public void onBackPressed() {
        // currentBitmap may be the same object as originalBitmap. The recycled check makes the
        // second recycle a no-op. The photo view lets go of it first, so the exit draws no
        // recycled bitmap.
        super.onBackPressed();
        // super.onBackPressed runs first, so the activity is already finishing when the exit
        // interstitial, loaded in onCreate, is shown.
        if (exitInterstitialAd.isLoaded()) {
            exitInterstitialAd.show();
        }
        sourceImage.setImageBitmap(null);
        recycleBitmap(originalBitmap);
        recycleBitmap(currentBitmap);
    }

    @Override
    public void onClick(View view) {

        // Each tab click rebuilds the adapter and sets stickerIds to the matching full-size array,
        // so list positions keep mapping to the right image.
        switch (view.getId()) {
            case R.id.stickersView:
                deselectSticker();
                break;
            case R.id.gogglesLayout:
                hairMode = false;
                colorPatternLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.INVISIBLE);
                stickerMode = true;
                stickerIds = AppConfig.goggleImageIds;
                stickerAdapter = new StickerAdapter(context, AppConfig.goggleThumbIds,true);
                stickersRecyclerView.setAdapter(stickerAdapter);
                showGogglesTab();
                bottomLayout.setVisibility(View.VISIBLE);
                stickersLayout.setVisibility(View.INVISIBLE);
                break;
            // Hair also shows the color/pattern switcher and opens on patterns. The goggles and
            // beard cases hide the switcher.
            case R.id.hairLayout:
                highlightPatternTab();
                hairMode = true;
                colorPatternLayout.setVisibility(View.VISIBLE);
                doneLayout.setVisibility(View.INVISIBLE);
                stickerMode = true;
                stickerIds = AppConfig.hairImageIds;
                stickerAdapter = new StickerAdapter(context, AppConfig.hairThumbIds,true);
                stickersRecyclerView.setAdapter(stickerAdapter);
                showHairTab();
                bottomLayout.setVisibility(View.VISIBLE);
                stickersLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.crownLayout:
                hairMode = false;
                colorPatternLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.INVISIBLE);
                stickerMode = true;
                stickerIds = AppConfig.beardImageIds;
                stickerAdapter = new StickerAdapter(context, AppConfig.beardThumbIds,true);
                stickersRecyclerView.setAdapter(stickerAdapter);
                showBeardTab();
                bottomLayout.setVisibility(View.VISIBLE);
                stickersLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.expandLayout:
                hairMode = false;
                bottomLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.VISIBLE);
                break;
            // Discards the unsaved sticker without baking it in, restores the default placement
            // for the next one and frees its image.
            case R.id.closeSticker:
                hairMode = false;
                patternSelected = false;
                titleText.setText(getText(R.string.Styles));
                stickersContainer.removeView(stickerView);
                doneLayout.setVisibility(View.VISIBLE);
                resetMatrix();
                bottomLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.VISIBLE);
                recycleBitmap(stickerBitmap);
                break;
            // Bakes the sticker into the photo through captureStickers, then frees the uncolored
            // image, since the capture already holds its pixels.
            case R.id.saveSticker:
                hairMode = false;
                patternSelected = false;
                captureStickers();
                doneLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.VISIBLE);
                recycleBitmap(stickerBitmap);
                break;
            // Returns to the pattern list. patternSelected is left unchanged, so the color list
            // stays available for a pattern picked earlier.
            case R.id.HairPatternLayout:
                highlightPatternTab();
                hairMode = true;
                stickerMode = true;
                stickerIds = AppConfig.hairImageIds;
                stickerAdapter = new StickerAdapter(context, AppConfig.hairThumbIds,true);
                stickersRecyclerView.setAdapter(stickerAdapter);
                break;
            // The color list is offered only after a hair pattern was picked, because recoloring
            // needs stickerBitmap.
            case R.id.HairColorLayout:
                if(patternSelected){
                    highlightColorTab();
                    stickerMode = false;
                    colorAdapter = new ColorAdapter(context, AppConfig.colorPalette,false);
                    stickersRecyclerView.setAdapter(colorAdapter);
                }else{
                    showToast("select hair pattern first");
                }
                break;
            // Captures before saving, since saveImage writes currentBitmap. isProcessing guards
            // only the share step, blocking a second share for 1000 ms.
            case R.id.accessoriesDone:
                patternSelected = false;
                hairMode = false;
                captureStickers();
                bottomLayout.setVisibility(View.GONE);
                stickersLayout.setVisibility(View.VISIBLE);
                final String savedPath = saveImage();
                if (!isProcessing) {
                    isProcessing = true;
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isProcessing = false;
                        }
                    }, 1000);
                    shareFile(savedPath);
                    recycleBitmap(stickerBitmap);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both window requests come before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        context = this;

        // The screen width in pixels is passed to the loader along with the image path from the
        // launching intent.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final BitmapLoader bitmapLoader = new BitmapLoader();

        Intent imgIntent = getIntent();
        String imagePath = imgIntent.getStringExtra("imagePath");

        // If loading fails or returns null, the getWidth call in resetMatrix throws as well. The
        // catch then shows a toast and finishes before any view is set up.
        try {
            originalBitmap = bitmapLoader.loadBitmap(imagePath, metrics.widthPixels);
            currentBitmap = originalBitmap;
            resetMatrix();
        } catch (Exception exception) {
            showToast("unsupported image file");
            recycleBitmap(originalBitmap);
            recycleBitmap(currentBitmap);
            finish();
            return;
        }

        // Created before initViews because the list and tap handlers set up there read
        // stickerView.
        stickerView = new StickerView(context, matrix);

        setContentView(R.layout.activity_accessories);

        initViews();

        //Ads Management
        adRequest = new AdRequest.Builder().build();
        // This interstitial is loaded only in shareFile and shown in onActivityResult. The exit
        // interstitial below is loaded now and shown in onBackPressed.
        interstitialAd = new InterstitialAd(AccessoriesActivity.this);
        interstitialAd.setAdUnitId(AppConfig.bannerAdUnitId);
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        exitInterstitialAd = new InterstitialAd(AccessoriesActivity.this);
        exitInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        exitInterstitialAd.loadAd(interstitialAdRequest);
    }
}

/*
 * Holds app-wide constants as public static fields: a storage folder path, ad identifiers and
 * links, font paths, a color palette, and drawable resource ids for goggle, beard and hair
 * overlays, each with a matching thumbnail array. Every field is initialized when the class first
 * loads, so the external-storage lookup and the color parsing run once, at that moment. No field
 * is final, so any code can reassign one and every later reader sees the new value.
 */
package com.pelbetix.photoeditor.utils;

import android.graphics.Color;
import android.os.Environment;

import com.pelbetix.photoeditor.R;

public class AppConfig {

    // default folder path
    public static String hairStylesPath = Environment.getExternalStorageDirectory() + "/Hair Styles/";

    /**
     * Holds the same string as secondaryBannerAdUnitId, but the two are separate fields, so
     * changing one leaves the other as it was.
     */
    public static String bannerAdUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String nativeAdPlacementId = "YOUR_FB_PLACEMENT_ID_1";
    public static String interstitialAdPlacementId = "YOUR_FB_PLACEMENT_ID_2";

    /**
     * The query string carries the app's package name, so a package rename needs this string
     * edited too.
     */
    public static String badgeAdUrl = "http://ads.example/BadgeAd/Android/startadsnew.php?id=com.pelbetix.photoeditor";
    /**
     * The two store search queries differ only in the publisher text after the pub: prefix.
     */
    public static String developerMarketUrl = "market://search?q=pub:ExamplePublisher";
    public static String developerMarketUrl2 = "market://search?q=pub:Example+Developer";

    /**
     * Relative paths with no leading slash, naming font files under a fonts folder.
     */
    public static String lightFontPath = "fonts/Roboto-Light.ttf";
    public static String mediumFontPath= "fonts/Roboto-Medium.ttf";
    public static String secondaryBannerAdUnitId = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * Nineteen colors. The first nine are parsed from #RRGGBB strings, which Color.parseColor
     * returns fully opaque. The last ten are ARGB int literals whose leading ff byte also makes
     * them opaque. A malformed string here would throw IllegalArgumentException during class
     * initialization, which fails the first access to any field of this class.
     */
    public static int[] colorPalette = new int[] {
                                                                Color.parseColor("#B55239"),
                                                                Color.parseColor("#8D4843"),
                                                                Color.parseColor("#977961"),
                                                                Color.parseColor("#DEBC98"),
                                                                Color.parseColor("#A7856A"),
                                                                Color.parseColor("#A01900"),
                                                                Color.parseColor("#D8C078"),
                                                                Color.parseColor("#2C222B"),
                                                                Color.parseColor("#71635A"),
                                                                0xff009eff,
                                                                0xff00c6ff,
                                                                0xff79a816,
                                                                0xffbda315,
                                                                0xffeb8a01,
                                                                0xff591ac1,
                                                                0xffc5c5c5,
                                                                0xff1a1a1a,
                                                                0xff7d3918,
                                                                0xff333309,
    };

    /**
     * Sixteen full-size goggle drawables. Index i here pairs with index i of goggleThumbIds, which
     * holds the same count in the same numeric order, so the two arrays must be edited together.
     */
    public static int[] goggleImageIds = new int[] {R.drawable.goggle1, R.drawable.goggle2, R.drawable.goggle3, R.drawable.goggle4, R.drawable.goggle5, R.drawable.goggle6, R.drawable.goggle7, R.drawable.goggle8,
            R.drawable.goggle9, R.drawable.goggle10, R.drawable.goggle11, R.drawable.goggle12, R.drawable.goggle13, R.drawable.goggle14, R.drawable.goggle15, R.drawable.goggle16
    };

    public static int[] goggleThumbIds = new int[] {R.drawable.goggle_thumb1, R.drawable.goggle_thumb2, R.drawable.goggle_thumb3, R.drawable.goggle_thumb4, R.drawable.goggle_thumb5, R.drawable.goggle_thumb6,
            R.drawable.goggle_thumb7, R.drawable.goggle_thumb8, R.drawable.goggle_thumb9, R.drawable.goggle_thumb10, R.drawable.goggle_thumb11, R.drawable.goggle_thumb12, R.drawable.goggle_thumb13, R.drawable.goggle_thumb14,
            R.drawable.goggle_thumb15, R.drawable.goggle_thumb16
    };

    /**
     * Twenty-two beard drawables, kept in step with beardThumbIds entry by entry, so a new beard
     * needs appending to both arrays at the same position.
     */
    public static int[] beardImageIds = new int[] {R.drawable.beard1, R.drawable.beard2, R.drawable.beard3, R.drawable.beard4, R.drawable.beard5, R.drawable.beard6, R.drawable.beard7, R.drawable.beard8, R.drawable.beard9,
            R.drawable.beard10, R.drawable.beard11, R.drawable.beard12, R.drawable.beard13, R.drawable.beard14, R.drawable.beard15, R.drawable.beard16, R.drawable.beard17, R.drawable.beard18, R.drawable.beard19, R.drawable.beard20,
            R.drawable.beard21, R.drawable.beard22
    };

    public static int[] beardThumbIds = new int[] {R.drawable.beard_thumb1, R.drawable.beard_thumb2, R.drawable.beard_thumb3, R.drawable.beard_thumb4, R.drawable.beard_thumb5, R.drawable.beard_thumb6, R.drawable.beard_thumb7,
            R.drawable.beard_thumb8, R.drawable.beard_thumb9, R.drawable.beard_thumb10, R.drawable.beard_thumb11, R.drawable.beard_thumb12, R.drawable.beard_thumb13, R.drawable.beard_thumb14, R.drawable.beard_thumb15, R.drawable.beard_thumb16,
            R.drawable.beard_thumb17, R.drawable.beard_thumb18, R.drawable.beard_thumb19, R.drawable.beard_thumb20, R.drawable.beard_thumb21, R.drawable.beard_thumb22
    };

    /**
     * Seventeen hair drawables paired by index with hairThumbIds. If the two lengths differed, an
     * index that is valid in one array could overrun the other.
     */
    public static int[] hairImageIds = new int[] {R.drawable.hair1, R.drawable.hair2, R.drawable.hair3, R.drawable.hair4, R.drawable.hair5, R.drawable.hair6, R.drawable.hair7, R.drawable.hair8, R.drawable.hair9, R.drawable.hair10,
            R.drawable.hair11, R.drawable.hair12, R.drawable.hair13, R.drawable.hair14, R.drawable.hair15, R.drawable.hair16, R.drawable.hair17
    };

    public static int[] hairThumbIds = new int[] {R.drawable.hair_thumb1, R.drawable.hair_thumb2, R.drawable.hair_thumb3, R.drawable.hair_thumb4, R.drawable.hair_thumb5, R.drawable.hair_thumb6, R.drawable.hair_thumb7,
            R.drawable.hair_thumb8, R.drawable.hair_thumb9, R.drawable.hair_thumb10, R.drawable.hair_thumb11, R.drawable.hair_thumb12, R.drawable.hair_thumb13, R.drawable.hair_thumb14, R.drawable.hair_thumb15, R.drawable.hair_thumb16,
            R.drawable.hair_thumb17
    };
}

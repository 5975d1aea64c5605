/*
 * Provides named colour constants as a Color subclass, so each can be passed wherever AWT or Swing
 * takes a Color. Every constant is built from one 0xRRGGBB int and is fully opaque.
 */
package nl.ixvodex.util;

import java.awt.Color;

/**
 * The named colours of HTML and CSS.
 */
public class HtmlColor extends Color {

    /**
     * Color(int) reads red from bits 16 to 23, green from 8 to 15 and blue from 0 to 7, with alpha
     * at 255: 0x7FFFD4 gives red 127, green 255, blue 212.
     */
    public static final HtmlColor AQUAMARINE = new HtmlColor(0x7FFFD4);
    public static final HtmlColor BLACK = new HtmlColor(0x000000);
    public static final HtmlColor BLUE = new HtmlColor(0x0000FF);
    public static final HtmlColor BLUE_VIOLET = new HtmlColor(0x8A2BE2);
    public static final HtmlColor BROWN = new HtmlColor(0xA52A2A);
    public static final HtmlColor CADET_BLUE = new HtmlColor(0x5F9EA0);
    public static final HtmlColor CHOCOLATE = new HtmlColor(0xD2691E);
    public static final HtmlColor CORAL = new HtmlColor(0xFF7F50);
    public static final HtmlColor CORNFLOWER_BLUE = new HtmlColor(0x6495ED);
    public static final HtmlColor CYAN = new HtmlColor(0x00FFFF);
    public static final HtmlColor DARK_GOLDENROD = new HtmlColor(0xB8860B);
    public static final HtmlColor DARK_GREEN = new HtmlColor(0x006400);
    public static final HtmlColor DEEP_PINK = new HtmlColor(0xFF1493);
    public static final HtmlColor DEEP_SKY_BLUE = new HtmlColor(0x00BFFF);
    public static final HtmlColor FIREBRICK = new HtmlColor(0xB22222);
    public static final HtmlColor GOLD = new HtmlColor(0xFFD700);
    public static final HtmlColor GREEN = new HtmlColor(0x008000);
    public static final HtmlColor LIGHT_CORAL = new HtmlColor(0xF08080);
    public static final HtmlColor MAGENTA = new HtmlColor(0xFF00FF);
    public static final HtmlColor MEDIUM_ORCHID = new HtmlColor(0xBA55D3);
    public static final HtmlColor MEDIUM_SPRING_GREEN = new HtmlColor(0x00FA9A);
    public static final HtmlColor MEDIUM_VIOLET_RED = new HtmlColor(0xC71585);
    public static final HtmlColor ORANGE = new HtmlColor(0xFFA500);
    public static final HtmlColor RED = new HtmlColor(0xFF0000);
    public static final HtmlColor ROYAL_BLUE = new HtmlColor(0x4169E1);
    public static final HtmlColor SEA_GREEN = new HtmlColor(0x2E8B57);
    public static final HtmlColor SKY_BLUE = new HtmlColor(0x87CEEB);
    public static final HtmlColor VIOLET = new HtmlColor(0xEE82EE);

    /**
     * Bits 24 to 31 of rgb are ignored, so 0xFF0000 and 0x12FF0000 give the same opaque red;
     * Color.equals compares packed RGB values, so RED equals any Color of 255, 0, 0.
     */
    public HtmlColor(int rgb) {
        super(rgb);
    }
}

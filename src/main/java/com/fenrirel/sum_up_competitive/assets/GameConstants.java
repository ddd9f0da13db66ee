/*
 * Holds fixed values shared as statics: screen anchor positions, a small downward offset, the two
 * supported language codes and a table of rank boundaries.
 */
package com.fenrirel.sum_up_competitive.assets;

import com.badlogic.gdx.math.Vector2;

import java.util.Arrays;
import java.util.List;

public class GameConstants {

    public static final Vector2 topRightAnchor = new Vector2(380, 840);
    public static final Vector2 midRightAnchor = new Vector2(380, 630);
    public static final Vector2 centerAnchor = new Vector2(140, 660);
    public static final Vector2 midLeftAnchor = new Vector2(-450, 560);
    public static final Vector2 lowerRightAnchor = new Vector2(410, 330);
    public static final Vector2 topLeftAnchor = new Vector2(-200, 720);
    public static final Vector2 farTopLeftAnchor = new Vector2(-350, 720);

    /**
     * A 3-unit downward shift.
     */
    public static final Vector2 bounceOffset = new Vector2(0, -3);

    public static final List supportedLanguages = Arrays.asList("en", "de");

    /**
     * The 23 values form 12 inclusive pairs (0–20, 21–40, up to 181–200 and 201–250), followed by
     * a lone 251 that has no upper value.
     */
    public static int[] rankBoundaries = {0,20,21,40,41,60,61,80,81,100,101,120,121,140,141,160,161,180,181,200,201,250,251};


}

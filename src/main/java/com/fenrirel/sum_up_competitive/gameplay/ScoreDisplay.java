/*
 * Draws a fixed score value with the digit font at the top-right anchor, right-aligned the same
 * way as Counter.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;

public class ScoreDisplay {
    private int value;

    public ScoreDisplay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void draw(SpriteBatch batch) {
        BitmapFont font = GameAssets.instance.fonts.digitFont;
        // Example: 42 has two digits, so length 1 moves the text 82.5 units left of the anchor,
        // then 10 right.
        int length = getValue() != 0 ? (int)(Math.log10(getValue()) + 1) - 1 : 0 ;
        font.draw(batch, getValue() + "", GameConstants.topRightAnchor.x - length * 82.5f + 10.0f, GameConstants.topRightAnchor.y + 10.0f);
    }
}

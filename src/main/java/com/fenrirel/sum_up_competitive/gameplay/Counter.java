/*
 * Mutable integer score, drawn right-aligned at the mid-right anchor with the digit font.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;

public class Counter {
    private int value;

    public Counter(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void add(int value) {
        this.value += value;
    }

    public void draw(SpriteBatch batch) {
        BitmapFont font = GameAssets.instance.fonts.digitFont;
        // Each digit beyond the first moves the text 82.5 units left: 125 gives log10 about 2.1,
        // so three digits, length 2 and x = anchor - 165 + 10.
        int length = getValue() != 0 ? (int)(Math.log10(getValue()) + 1) - 1 : 0 ;
        font.draw(batch, getValue() + "", GameConstants.midRightAnchor.x - length * 82.5f + 10.0f, GameConstants.midRightAnchor.y + 10.0f);
    }

    public void subtract(int value) {
        this.value -= value;
    }
}

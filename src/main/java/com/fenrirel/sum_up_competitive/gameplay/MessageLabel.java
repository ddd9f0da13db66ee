/*
 * Draws one text message with the shared title font once show is called. setText picks position
 * and scale: "GO!" goes at the top-left anchor at full size, anything else at the far top-left
 * anchor at 0.7 scale.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;

public class MessageLabel {
    private BitmapFont font;
    private Vector2 position;
    private String text;
    private boolean visible;

    public MessageLabel() {
        font = GameAssets.instance.fonts.titleFont;
        visible = false;
    }

    public void show() {
        this.visible = true;
    }

    public void drawLabel(SpriteBatch batch) {
        if (!visible) return;
        // setText must run before the first visible draw, since position and text start out null.
        font.draw(batch, text, position.x - 90, position.y);
    }

    public void setText(String text) {
        if (text.equals("GO!")) {
            this.position = GameConstants.topLeftAnchor;
            // The scale is set on the shared font data, so it also applies wherever else titleFont
            // is drawn.
            font.getData().setScale(1);
        } else {
            this.position = GameConstants.farTopLeftAnchor;
            font.getData().setScale(.7f);
        }
        this.text = text;
    }
}

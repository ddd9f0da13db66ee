/*
 * One number tile of the grid: it draws a background region, its number while active, and an
 * optional pooled explosion effect. startEffect clears the tile by spawning the effect, hiding the
 * number and swapping the rocks region for one of four random backgrounds. restore and resetRegion
 * bring back the rocks region and the number. Grid builds the cells, drives update and draw, and
 * draws effects only after all tiles; stopEffect hands the effect back to its pool.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;

public class Cell2 extends GameObject {
    /**
     * Whether the number is drawn; startEffect clears it, while activate, restore and resetRegion
     * set it.
     */
    private boolean active;
    /**
     * Non-null only between startEffect and stopEffect.
     */
    private ParticleEffectPool.PooledEffect effect;
    private int index;
    private int number;
    private TextureRegion region;

    Cell2(int index, Vector2 gridPosition, int number) {
        this.index = index;
        size.set(10, 10);
        // Grid coordinates map to 10-unit steps, since 50 / (10 / 2) is 10. Example: grid (2, 3)
        // gives x = 20 - 25 + 5 = 0 and y = 30 - 25 - 5 = 0, each plus the bounce offset.
        position = new Vector2(
                gridPosition.x * (50 / (size.x / 2)) - 25  + size.x / 2 + GameConstants.bounceOffset.x,
                gridPosition.y * (50 / (size.y / 2)) - 25 - size.y / 2 + GameConstants.bounceOffset.y
        );
        this.number = number;
        this.active = true;
        resetState();
    }

    private void drawNumber(SpriteBatch batch) {
        // The digit count comes from log10: 7 gives 1 digit and takes the shifted branch, 12 gives
        // 2. Zero makes log10 negative infinity, so it also takes the shifted branch.
        BitmapFont font = GameAssets.instance.fonts.captionFont;
        // Single-digit numbers are shifted right to stay centred
        if ((int) (Math.log10(Math.abs(number)) + 1) > 1) {
            font.draw(batch, number + "", position.x, position.y + 8.0f);
        } else {
            font.draw(batch, number + "", position.x + 2.8f, position.y + 8.0f);
        }
    }

    private void randomizeRegion() {
        TextureAtlas.AtlasRegion background;
        // MathUtils.random(1, 4) includes both ends, so one of the four cases always matches and
        // the default is never reached.
        switch (MathUtils.random(1, 4)) {
            case 1:
                background = GameAssets.instance.numberFields.numberFieldBackground1;
                break;
            case 2:
                background = GameAssets.instance.numberFields.numberFieldBackground2;
                break;
            case 3:
                background = GameAssets.instance.numberFields.numberFieldBackground3;
                break;
            case 4:
                background = GameAssets.instance.numberFields.numberFieldBackground4;
                break;
            default:
                return;
        }
        region = background;
    }

    private void setHiddenRegion() {
        region = GameAssets.instance.numberFieldRocks.numberFieldRocksRegion;
    }
    private void resetState() {
        region = GameAssets.instance.numberFieldRocks.numberFieldRocksRegion;
        // bounds keeps only the width and height; getBounds pairs them with the current position.
        bounds.set(0, 0, size.x, size.y);
    }

    /**
     * allowCompletion then free hands the pooled effect back to its pool. Nulling it stops
     * update and drawEffect from touching it.
     */
    public void stopEffect() {
        if (effect != null) {
            effect.allowCompletion();
            effect.free();
            effect = null;
        }
    }
    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        if (effect != null) effect.update(deltaTime);
    }

    public void draw(SpriteBatch batch) {
        TextureRegion reg = region;
        // Drawn with the GameObject transform, so the region is stretched to the 10 by 10 size
        // around origin with scale and rotation applied.
        batch.draw(reg.getTexture(), position.x, position.y, origin.x, origin.y,
                size.x, size.y, scale.x, scale.y, rotation,
                reg.getRegionX(), reg.getRegionY(),
                reg.getRegionWidth(), reg.getRegionHeight(), false, false);

        if (active) {
            drawNumber(batch);
        }
    }

    public Rectangle getBounds() {
        // A new Rectangle on each call, so callers can keep or change it without touching the
        // cell.
        return new Rectangle().set(position.x, position.y, bounds.width, bounds.height);
    }

    void drawEffect(SpriteBatch batch) {
        if (effect != null) effect.draw(batch);
    }

    public int getIndex() {
        return index;
    }

    public int getNumber() {
        return number;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void resetRegion() {
        region = GameAssets.instance.numberFieldRocks.numberFieldRocksRegion;
        activate();
    }

    public void activate() {
        active = true;
    }

    public int startEffect() {
        // The effect is centred on the tile and scaled to a quarter of its size before the tile is
        // hidden and given a random background.
        effect = GameAssets.instance.stoneExplosionPool.obtain();
        effect.setPosition(position.x + size.x / 2, position.y + size.y / 2);
        effect.scaleEffect(0.25f);
        deactivate();
        randomizeRegion();
        return number;
    }

    /**
     * Same state change as resetRegion, but it also returns the number.
     */
    public int restore() {
        activate();
        setHiddenRegion();
        return number;
    }
}

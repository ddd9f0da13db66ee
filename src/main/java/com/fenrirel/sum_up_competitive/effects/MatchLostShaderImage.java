/*
 * Draws an Image through a custom shader whose u_amount uniform climbs from 0 toward 1 as the
 * actor acts. If the shader fails to compile it is released, and the image then draws like a plain
 * Image.
 */
package com.fenrirel.sum_up_competitive.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class MatchLostShaderImage extends Image {

    private float progress;
    private ShaderProgram shader;

    public MatchLostShaderImage(TextureAtlas.AtlasRegion region) {
        super(region);
        progress = 0;
        shader = new ShaderProgram(
                Gdx.files.internal("shaders/matchLostShader.vert"),
                Gdx.files.internal("shaders/matchLostShader.frag")
        );
        if (!shader.isCompiled()) {
            releaseShader();
        }
    }

    public void releaseShader() {
        shader.end();
        shader.dispose();
        shader = null;
    }

    @Override
    public void act(float delta) {
        if (progress < 1) {
            // At 0.4 per second, 1 is reached after about 2.5 s. The last step can overshoot
            // slightly: 0.98 plus 0.4 times 0.1 gives 1.02.
            progress += (0.4f * delta);
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shader != null) {
            batch.setShader(shader);
            shader.setUniformf("u_amount", progress);
        }
        super.draw(batch, parentAlpha);
        // Restoring the default shader keeps later actors in the same batch from drawing with this
        // one.
        batch.setShader(null);
    }
}

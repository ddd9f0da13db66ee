/*
 * Draws an Image through a shader fed with the time elapsed since start and a delay value, once
 * start has been called with active true. While inactive, or if compiling fails, it draws like a
 * plain Image.
 */
package com.fenrirel.sum_up_competitive.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class OverTargetSumShaderImage extends Image {

    private float time;
    private float delay;
    private boolean active;
    private ShaderProgram shader;

    public OverTargetSumShaderImage(TextureAtlas.AtlasRegion region) {
        super(region);
        shader = new ShaderProgram(
                Gdx.files.internal("shaders/overTargetSumShader.vert"),
                Gdx.files.internal("shaders/overTargetSumShader.frag")
        );
        // This is a static flag, so it affects every ShaderProgram built afterwards, not only this
        // class's.
        ShaderProgram.pedantic = false;
        if (!shader.isCompiled()) {
            releaseShader();
        }
    }

    public void releaseShader() {
        shader.end();
        shader.dispose();
        shader = null;
    }

    /**
     * Resets the clock so u_time counts from this call; the delay is passed to the shader
     * unchanged.
     */
    public void start(boolean active, float delay) {
        this.active = active;
        this.delay = delay;
        this.time = 0;
    }

    @Override
    public void act(float delta) {
        // Time advances even while the image is inactive, but start sets it back to zero.
        time += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shader != null && active) {
            batch.setShader(shader);
            shader.setUniformf("u_time", time);
            shader.setUniformf("u_delay", delay);
        }
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }
}

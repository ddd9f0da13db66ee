/*
 * Draws an Image through a shader fed with the time the actor has spent acting and a fixed 1080 by
 * 1920 resolution. A failed compile releases the shader, and the image then draws normally.
 */
package com.fenrirel.sum_up_competitive.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ShinyShaderImage extends Image {

    private float time;
    private ShaderProgram shader;

    public ShinyShaderImage(TextureAtlas.AtlasRegion region) {
        super(region);
        time = 0;
        shader = new ShaderProgram(
                Gdx.files.internal("shaders/shinyShader.vert"),
                Gdx.files.internal("shaders/shinyShader.frag")
        );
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

    @Override
    public void act(float delta) {
        // Accumulates for the actor's whole life, since nothing here resets it.
        time += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shader != null) {
            batch.setShader(shader);
            shader.setUniformf("u_time", time);
            // The resolution is fixed at the 1080 by 1920 size the dialogs give their full-screen
            // windows, not read from the screen.
            shader.setUniform2fv("u_resolution", new float[] {1080f,1920f},0,2);
        }
        super.draw(batch, parentAlpha);
        // Restores the default shader so the draws that follow are unaffected.
        batch.setShader(null);
    }
}

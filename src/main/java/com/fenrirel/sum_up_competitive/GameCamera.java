/*
 * Keeps a shared orthographic camera whose position and zoom are set indirectly. setTarget and
 * setZoom only store values, and syncCamera copies them into the camera and calls update(), so a
 * change shows only after syncCamera. initialize replaces the camera and the target and resets
 * zoom to 1, with a 50 by 50 viewport.
 */
package com.fenrirel.sum_up_competitive;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class GameCamera {

    private static final GameCamera instance = new GameCamera();
    public OrthographicCamera camera;

    private Vector2 target;
    private float zoom;

    public GameCamera() {
        initialize();
    }

    public static GameCamera getInstance() {
        return instance;
    }

    public void syncCamera() {
        OrthographicCamera camera = this.camera;
        Vector3 position = camera.position;
        Vector2 target = this.target;
        position.x = target.x;
        position.y = target.y;
        camera.zoom = this.zoom;
        camera.update();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setTarget(float x, float y) {
        this.target.set(x, y);
    }

    public void initialize() {
        this.target = new Vector2();
        this.zoom = 1;
        this.camera = new OrthographicCamera(50, 50);
    }
}

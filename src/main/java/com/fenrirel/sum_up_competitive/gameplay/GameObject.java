/*
 * Base for drawn objects: public transform and bounds fields that subclasses read when drawing,
 * starting at unit size, identity scale, zero origin and rotation, with an update hook that does
 * nothing by default.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public abstract class GameObject {
    public Vector2 position;
    public Vector2 size;
    public Vector2 origin;
    public Vector2 scale;
    public float rotation;
    public Rectangle bounds;

    public GameObject() {
        position = new Vector2();
        size = new Vector2(1, 1);
        origin = new Vector2(0, 0);
        scale = new Vector2(1, 1);
        rotation = 0;
        bounds = new Rectangle();
    }

    public void update(float deltaTime) {}
}

/*
 * Holds a size.x by size.y array of Cell2 tiles and applies update, draw, activation and region
 * resets to all of them. createCells must run before the other methods, since they iterate the
 * array it builds.
 */
package com.fenrirel.sum_up_competitive.gameplay;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;

public class Grid {
    private Cell2[] cells;
    private Vector2 size;

    public Grid(Vector2 size) {
        this.size = size;
    }

    public void stopAllEffects() {
        for(Cell2 cell : cells) {
           cell.stopEffect();
        }
    }

    public void updateAll(float deltaTime) {
        for(Cell2 cell : cells) {
            cell.update(deltaTime);
        }
    }

    public void drawAll(SpriteBatch batch) {
        for(Cell2 cell : cells) {
            cell.draw(batch);
        }

        // Effects go in a second pass so they draw over every tile, not just over the tiles drawn
        // before them.
        for (Cell2 cell : cells) {
            cell.drawEffect(batch);
        }
    }

    public void createCells(int[] values) {
        cells = new Cell2[(int)(size.x * size.y)];
        int k = 0;
        for(int i = 0; i < size.x; i++) {
            for(int j = 0; j < size.y; j++) {
                // Cells fill column by column: k = i * size.y + j, so in a 4 by 4 grid tile (1, 2)
                // gets index 6 and values[6]. values needs at least size.x * size.y entries.
                cells[k] = new Cell2(k,new Vector2(i, j), values[k]);
                k++;
            }
        }
    }

    public Cell2[] getCells() {
        return cells;
    }

    public Cell2[] getActiveCells() {
        LinkedList<Cell2> activeCells = new LinkedList<>();
        for(Cell2 cell : cells) {
            if (cell.isActive()) activeCells.add(cell);
        }

        // Returns a new array in index order, empty when no cell is active.
        return activeCells.toArray(new Cell2[activeCells.size()]);
    }

    public int getCellCount() {
        return (int)(size.x * size.y);
    }

    public void activateAll() {
        for (Cell2 cell : cells) {
            cell.activate();
        }
    }

    public void resetAllRegions() {
        for (Cell2 cell : cells) {
            cell.resetRegion();
        }
    }
}

/*
 * Converts between tile coordinates and row-major indices on the 15-column grid. For example,
 * index 37 is x 7, y 2, and back again.
 */
package com.syleto.digger;

import com.badlogic.gdx.math.Vector2;

public class Utils {

    /**
     * y is negated because grid up is -1, so moving UP adds the offset to pt.y.
     */
    public static void offsetPtToDir(Vector2 pt, int dir, float offset){
        pt.add(Constants.DIRECTIONS_OFFSET[dir][0]*offset, -Constants.DIRECTIONS_OFFSET[dir][1]*offset);
    }

    public static int getTileX(int tileIndex) {
        return tileIndex % Constants.LEVEL_TILES_WIDTH;
    }

    public static int getTileY(int tileIndex) {
        return tileIndex / Constants.LEVEL_TILES_WIDTH;
    }

    public static int getTileIndex(int tx, int ty) {
        return ty*Constants.LEVEL_TILES_WIDTH+tx;
    }
}

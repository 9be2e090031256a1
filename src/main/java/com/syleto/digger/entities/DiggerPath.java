/*
 * Gesture path for a Digger: tile indices with a parallel list of reach offsets, one per tile.
 * Digger appends tiles and raises reaches as touch points arrive, asks getNextDir at tile
 * boundaries and calls consumeFirstPoint once its head passes the first tile's reach. Each reach
 * is measured from the tile centre along the direction the path enters that tile: -tileSize means
 * not reached, and tileSize / 2 means up to the tile's edge. draw renders the remaining route as
 * rotated dots.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.Constants;
import com.syleto.digger.Logger;
import com.syleto.digger.Utils;

import java.util.ArrayList;

public class DiggerPath {
    ArrayList<Integer> tiles = new ArrayList<>();
    ArrayList<Float> offsets = new ArrayList<>();

    private final Digger digger;

    DiggerPath(Digger digger) {
        this.digger = digger;
    }

    public int getPrevTile(int idx) {
        // Index 0 is the last tile and 1 the one before, falling back to the digger's head tile:
        // for tiles [5, 6], 1 gives 5 and 2 the head tile.
        return tiles.size() > idx ? tiles.get(tiles.size() - idx - 1) : diggerHeadTile();
    }

    int diggerTile() {
        return Utils.getTileIndex(digger.getPosX(), digger.getPosY());
    }

    int diggerHeadTile() {
        // While moveStep > 0 the digger already overlaps the next tile in its direction, which
        // counts as its head.
        return digger.moveStep > 0 ? Utils.getTileIndex(digger.getPosX() + Constants.DIRECTIONS_OFFSET[digger.getMoveDir()][0],
                digger.getPosY() + Constants.DIRECTIONS_OFFSET[digger.getMoveDir()][1]) : diggerTile();
    }

    int getNextDir() {
        // An empty path keeps the current direction. If the digger stands on the first tile, it
        // heads toward the second, or keeps its direction when there is none; otherwise it heads
        // from its tile toward the first.
        return tiles.size() > 0 ? (diggerTile() == tiles.get(0) ? (tiles.size() > 1 ? getTilesDir(tiles.get(0), tiles.get(1)) : digger.getMoveDir()) : getTilesDir(diggerTile(), tiles.get(0))) : digger.getMoveDir();
    }

    public boolean isActive() {
        return !tiles.isEmpty();
    }

    void consumeFirstPoint() {
        if (tiles.size() > 0) {
            tiles.remove(0);
            offsets.remove(0);
        }
    }

    /**
     * Projects the touch offset onto the last tile's entry axis, signed so larger means further
     * along, and keeps only a larger value so a reach never shrinks. A lone entry on the digger's
     * own tile uses the tile behind the digger as predecessor. Entering moving left, offset.x -12
     * gives reach 12.
     */
    void setLastTileOffset(Vector2 offset) {
        int prevId = getPrevTile(1);
        int lastId = getPrevTile(0);
        if (prevId == lastId) {
            int oppositeDir = Constants.oppositeDirection(digger.getMoveDir());
            prevId = Utils.getTileIndex(Utils.getTileX(lastId) + Constants.DIRECTIONS_OFFSET[oppositeDir][0],
                    Utils.getTileY(lastId) + Constants.DIRECTIONS_OFFSET[oppositeDir][1]);
        }
        float axisOffset;
        if (Utils.getTileX(prevId) == Utils.getTileX(lastId)) {
            axisOffset = Utils.getTileY(prevId) < Utils.getTileY(lastId) ? offset.y : -offset.y;
        } else {
            axisOffset = Utils.getTileX(prevId) < Utils.getTileX(lastId) ? offset.x : -offset.x;
        }
        float prevOffset = offsets.get(offsets.size() - 1);
        if (axisOffset > prevOffset) {
            offsets.set(offsets.size() - 1, axisOffset);
        }
    }

    /**
     * Tiles with the same column are vertical, and any column difference counts as horizontal;
     * equal tiles give NO_MOVE_DIR and are logged.
     */
    public int getTilesDir(int fromIndex, int toIndex) {
        int dir;
        if (fromIndex == toIndex) {
            dir = Constants.NO_MOVE_DIR;
            Logger.log("getTilesDir equal tiles " + fromIndex);
        } else {
            int x1 = Utils.getTileX(fromIndex);
            int y1 = Utils.getTileY(fromIndex);
            int x2 = Utils.getTileX(toIndex);
            int y2 = Utils.getTileY(toIndex);
            dir = x1 == x2 ? (y2 < y1 ? Constants.INDEX_UP : Constants.INDEX_DOWN) : (x2 < x1 ? Constants.INDEX_LEFT : Constants.INDEX_RIGHT);
        }
        return dir;
    }

    /**
     * For each tile, draws the exit half of its predecessor up to that tile's reach, then the
     * entry half of the tile up to its centre or reach, and finally the last tile beyond its
     * centre. The first predecessor is the digger's tile, starting from its own offset less half a
     * tile, unless the digger already stands on the first tile.
     */
    public void draw(SpriteBatch batch) {
        int index = 0;
        int prevTile = -1;
        float prevOffset = 0;
        int prevToCurrentDir = Constants.NO_MOVE_DIR;
        int step;
        for (Integer tile : tiles) {
            boolean hasPrevTile = true;
            if (index == 0) {
                prevTile = diggerTile();
                if (tile == prevTile) {
                    prevToCurrentDir = digger.getMoveDir();
                    hasPrevTile = false;
                } else {
                    prevOffset = digger.moveOffset - digger.level.getTileSize() / 2;
                }
            }
            if (hasPrevTile) {
                int endStep = digger.getDigStep(prevOffset);
                prevToCurrentDir = getTilesDir(prevTile, tile);
                for (step = 0; step < endStep; step++) {
                    drawPathSegment(prevTile, prevToCurrentDir, step, batch);
                }
                endStep = Math.min(0, digger.getDigStep(offsets.get(index)));
                for (step = -4; step < endStep; step++) {
                    drawPathSegment(tile, prevToCurrentDir, step, batch);
                }
            }
            prevTile = tile;
            prevOffset = offsets.get(index);
            index++;
        }

        // Nothing was walked, so there is no last segment.
        if (prevToCurrentDir == Constants.NO_MOVE_DIR) {
            return;
        }
        int endStep = digger.getDigStep(prevOffset);
        for (step = 0; step < endStep; step++) {
            drawPathSegment(prevTile, prevToCurrentDir, step, batch);
        }
    }

    private void drawPathSegment(int tile, int dir, int step, SpriteBatch batch) {
        // Dots go only at steps where step % 4 == 2, placed in eighths of a tile by integer math:
        // with 64 px tiles moving right, step 2 gives 64 * 6 / 8 = 48 px across, and moving left
        // gives index 1, so 8 px.
        if (step % 4 == 2) {
            float x = digger.getDrawX(Utils.getTileX(tile));
            float y = digger.getDrawY(Utils.getTileY(tile));
            if (dir <= 1) {
                y += digger.level.getTileSize() / 2;
                int offsetIndex = dir == Constants.INDEX_LEFT ? 4 - step - 1 : step + 4;
                x += digger.level.getTileSize() * offsetIndex / 8;
            } else {
                x += digger.level.getTileSize() / 2;
                int offsetIndex = dir == Constants.INDEX_UP ? step + 4 : 4 - step - 1;
                y += digger.level.getTileSize() * offsetIndex / 8;
            }
            float size = digger.level.getTileSize() / 2;
            batch.draw(digger.pathElem, x - size / 2, y - size / 2, size / 2, size / 2, size, size, 1, 1, Constants.DIRECTIONS_ROTATION_ANGLE[dir]);
        }
    }
}

/*
 * Holds constants shared across the game: direction indices with their grid offsets and bit masks,
 * tile types, HUD sizes, timings and feature flags. DIRECTIONS_OFFSET gives the grid step for each
 * index in the order left, right, up, down, with y growing downward. oppositeDirection relies on
 * that order by pairing 0 with 1 and 2 with 3. The HUD size getters scale fixed pixel sizes by the
 * libGDX screen density, so Gdx.graphics must be set up before they are called.
 */
package com.syleto.digger;

import com.badlogic.gdx.Gdx;

public class Constants {

    public static final boolean IS_DONATEWARE = true;

    public static final boolean IS_LITE_VERSION =false;

    public static final int LAST_LITE_VERSION_LEVEL=2;

    public static final int INDEX_LEFT = 0;
    public static final int INDEX_RIGHT = 1;
    public static final int INDEX_UP = 2;
    public static final int INDEX_DOWN = 3;
    public static final int NO_MOVE_DIR = -1;
    public static final int NUM_DIRECTIONS = 4;
    public static final float ALIEN_GO_CRAZY_TIMEOUT=3;
    public static final float ALIEN_CRAZYNESS_TIMEOUT=5;
    public static final float RESTART_DELAY=3;
    public static final String RESTART_LEVEL_NAME = "lvl_05";
    public static final int LEVEL_TILES_WIDTH = 15;
    public static final int LEVEL_TILES_HEIGHT = 10;
    /**
     * Evaluated as 0.6f*2 divided by 3, which gives about 0.4 of a tile.
     */
    public static final float LEVEL_PADDING_TILES = 0.6f*2/3;
    public static final int[] QUARTER_DUG_MASKS = {0x70, 0xE, 0x7000, 0x0E00};
    public static final int[] ONE_STEP_MASKS = {0x80, 1, 0x8000, 0x0100};
    public static final int[][] DIRECTIONS_OFFSET = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    /**
     * Swaps each index with the other member of its pair: 0 gives 1, 1 gives 0, 2 gives 3 and 3
     * gives 2. NO_MOVE_DIR (-1) gives 1, because in Java -1/2 is 0 and -1%2 is -1, not 1.
     */
    public static int oppositeDirection(int dir) {
        return dir/2*2+(dir%2==1?0:1);
    }

    public static final int[] DIRECTIONS_ROTATION_ANGLE = {0,180,270,90};

    public static final int TERRAIN_DIG_STEPS = 8;
    public static final int TILE_DIGGED_MASK = 0b01111110;
    public static final int PERPENDICULAR_DIRECTION_DIG_MASK = 0b01111110;
    public static final int FULL_COLLISION_PATH = 0b11111111;
    public static final int COLLISION_FULL_UP_BORDER_DOWN = 0b11111110;
    public static final int BIT_MASK_LEFT = 0b00000001;
    public static final int BIT_MASK_RIGHT = 0b00000010;
    public static final int BIT_MASK_UP = 0b00000100;
    public static final int BIT_MASK_DOWN = 0b00001000;
    public static final long TILE_FULL_ENTRY_DOWN = 1l<<30;
    public static final long TILE_FULL_ENTRY_RIGHT = 1l<<29;

    public static final long BULLET_COLLISION_WIDTH = 0b11<<7;

    public static final boolean USE_MOVE_TARGET = false;

    public static final byte TILE_TYPE_EMPTY=0;
    public static final byte TILE_TYPE_LR = 1;
    public static final byte TILE_TYPE_UD = 2;
    public static final byte TILE_TYPE_ALL = 3;
    public static final byte TILE_TYPE_BAG = 4;
    public static final byte TILE_TYPE_DIAMOND = 5;

    public static final boolean DEBUG_COLLISIONS = false;

    public static final int BUTTON_WIDTH = 140;
    public static final int BUTTON_HEIGHT = 40;

    public static final int NEW_LIVE_SCORE=20000;

    public static final String FULL_VERSION_URL = "https://play.google.com/store/apps/details?id=com.example.fullversion";

    /**
     * Densities below 1 are raised to 1, so the height never drops under 25 pixels. At density 1.5
     * the result is 37.5, which the int cast truncates to 37.
     */
    public static int getUpperHudHeight(){
        return (int) (UPPER_HUD_HEIGHT *Math.max(1,getScreenDensity()));
    }

    /**
     * Scales the same way as the upper HUD: 100 pixels at density 1 or less, 200 at density 2.
     */
    public static int getRightHudWidth(){
        return (int) (RIGHT_HUD_WIDTH*Math.max(1,getScreenDensity()));
    }

    private static final int RIGHT_HUD_WIDTH = 100;
    private static final int UPPER_HUD_HEIGHT= 25;

    public static float getScreenDensity(){
        return Gdx.graphics.getDensity();
    }
}

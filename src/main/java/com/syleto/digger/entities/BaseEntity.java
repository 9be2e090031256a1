/*
 * Base for everything placed on the level grid. It holds a tile position and a fall offset, turns
 * tiles into screen coordinates using the level's size, origin and padding, and converts pixel
 * offsets into dig steps.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.syleto.digger.Constants;
import com.syleto.digger.level.DiggerLevel;

public abstract class BaseEntity {

    private int posX;
    private int posY;
    protected float fallingOffset;


    public final static float DEFAULT_SPEED_COEF = 1.2f;
    /**
     * Static, so one value scales the speed of every actor and bullet.
     */
    public static float speedCoef = DEFAULT_SPEED_COEF;

    protected DiggerLevel level;

    public BaseEntity(DiggerLevel level) {
        this.level = level;
    }

    public void setTilePosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public float getDrawX() {
        return getDrawX(getPosX());
    }

    public float getDrawX(int posX) {
        return ((float) level.getTileSize() * posX + level.getX() + level.getPadding());
    }

    public float getDrawY() {
        return getDrawY(getPosY());
    }

    public float getDrawY(int posY) {
        // Row 0 is drawn at the top. Example: total height 640, tile 64 and posY 0 give 576, plus
        // origin, minus padding.
        return (level.getTotalHeight() - (level.getTileSize() * posY) - level.getTileSize() + level.getY() - level.getPadding());
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public abstract void update(float dt);

    public abstract void draw(SpriteBatch batch);

    // a tile is crossed in 8 dig steps
    protected int getDigStep(float offset) {
        // Integer division truncates toward zero, so negative offsets get one extra decrement to
        // land below zero; e.g. offset -5 on a 64-pixel tile gives -1.
        int result = (int) (Constants.TERRAIN_DIG_STEPS * offset) / level.getTileSize();
        if (offset < 0) {
            result--;
        }
        return result;
    }

    public abstract boolean isTouchingTile(int x, int y);

}

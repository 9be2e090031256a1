/*
 * Handles a shot fired by a digger. While Loaded it rides a tile ahead of its owner. Once Flying
 * it advances along its direction, testing each dig step it crosses against the level's
 * bullet-pass check and carrying over into the next tile. A blocked step or an alien hit switches
 * it to Exploding, and after the explosion time it asks its owner to remove it. Alien hits are
 * detected in draw, not update.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.syleto.digger.Constants;
import com.syleto.digger.Logger;
import com.syleto.digger.level.DiggerLevel;

public class Bullet extends BaseEntity {

    public static enum State {
        Loaded, Flying, Exploding
    }

    /**
     * Tiles per second, further scaled by speedCoef.
     */
    private final static float SPEED = 3.5f;
    /**
     * Matches the three explosion frames at a sixth of a second each.
     */
    private final static float EXPLODE_DURATION = 0.5f;

    /**
     * Pixel distance from the bullet's tile along moveDir.
     */
    private float offset;
    private float explodeTimer;
    private State state = State.Loaded;
    private int moveDir;

    private TextureRegion textureReg;
    private Animation explodeAnim;
    private Digger owner;

    public Bullet(int x, int y, int dir, DiggerLevel level, Digger owner, float offset) {
        super(level);
        this.setTilePosition(x, y);
        this.moveDir = dir;

        Texture texture = owner.diggerTexture;
        // The bullet and explosion frames are 32x32 regions of the owner's sprite sheet.
        textureReg = new TextureRegion(texture, 64, 64, 32, 32);
        explodeAnim = new Animation((1.0f / 6), new TextureRegion(texture, 96, 64, 32, 32), new TextureRegion(texture, 64, 96, 32, 32), new TextureRegion(texture, 96, 96, 32, 32));
        this.owner = owner;
    }

    private void explode() {

        // Resetting the timer starts the animation at its first frame and the removal countdown at
        // zero.
        this.setState(State.Exploding);
        explodeTimer = 0.0f;

    }

    @Override
    public boolean isTouchingTile(int x, int y) {
        return false;
    }

    @Override
    public void update(float dt) {
        if (state == State.Flying) {
            int tileSize = level.getTileSize();
            int prevStep = getDigStep(offset);
            offset += (SPEED * dt * BaseEntity.speedCoef * tileSize);
            int digStep = getDigStep(offset);

            // Tests every dig step crossed this frame inside the current tile; the
            // TERRAIN_DIG_STEPS bound stops at the tile edge.
            for (int i = prevStep; i < digStep && i < Constants.TERRAIN_DIG_STEPS; i++) {
                if (!level.hasBulletPass(this.getPosX(), this.getPosY(), i, this.moveDir)) {
                    explode();
                    return;
                }
            }

            // Past the tile edge the bullet moves to the next tile and keeps the remainder, then
            // tests the steps already covered there.
            if (digStep >= Constants.TERRAIN_DIG_STEPS) {
                digStep -= Constants.TERRAIN_DIG_STEPS;
                offset -= tileSize;

                int nextX = this.getPosX() + Constants.DIRECTIONS_OFFSET[moveDir][0];
                int nextY = this.getPosY() + Constants.DIRECTIONS_OFFSET[moveDir][1];
                this.setTilePosition(nextX, nextY);

                for (int i = 0; i < digStep; i++) {
                    if (!level.hasBulletPass(this.getPosX(), this.getPosY(), i, this.moveDir)) {
                        explode();
                        return;
                    }
                }

            }
        } else if (state == State.Loaded) {
            this.setTilePosition(owner.getPosX(), owner.getPosY());
            this.moveDir = owner.getMoveDir();
            // Measured from the owner's tile, so the bullet sits one tile ahead of the owner's
            // drawn position along its direction.
            offset = owner.moveOffset + level.getTileSize();
        } else {
            explodeTimer += dt;
            // After EXPLODE_DURATION the owner is asked to drop the bullet.
            if (explodeTimer > EXPLODE_DURATION) {
                this.owner.removeBullet();
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch) {

        int tileSize = level.getTileSize();
        float x = getDrawX();
        float y = getDrawY();
        // Pulls back by half a tile plus tile/8, which is half the bullet's tile/4 size.
        x += Constants.DIRECTIONS_OFFSET[moveDir][0] * (offset - (float) tileSize / 2 - (float) tileSize / 8);
        y -= Constants.DIRECTIONS_OFFSET[moveDir][1] * (offset - (float) tileSize / 2 - (float) tileSize / 8);

        // Directions 0 and 1 centre the quarter-tile sprite vertically (3/8 of a tile); the others
        // centre it horizontally.
        if (moveDir <= 1) {
            y += 3f * tileSize / 8;
            x += (float) tileSize / 2 - (float) tileSize / 8;
        } else {
            x += 3f * tileSize / 8;
            y += (float) tileSize / 2 - (float) tileSize / 8;
        }

        // A loaded bullet gets an extra fixed nudge of a quarter and a fifth of a tile.
        if (state == State.Loaded) {

            float yOffset = (float) tileSize / 4;
            float xOffset = (float) tileSize / 5;
            if (moveDir <= 1) {
                y += yOffset;
                x -= xOffset * Constants.DIRECTIONS_OFFSET[moveDir][0];
            } else {
                x -= yOffset * Constants.DIRECTIONS_OFFSET[moveDir][1];
                y += xOffset * Constants.DIRECTIONS_OFFSET[moveDir][1];
            }
        }

        if (state == State.Flying) {
            // An alien whose centre lies within about 0.45 of a tile of the bullet's draw position
            // is killed. The squared distance must be under 0.2 tile squared. The hit scores 250
            // for the level's digger and stops the loop at the first hit.
            for (Alien a : level.getAliens()) {
                float alienCenterX = a.getDrawX() + tileSize / 2;
                float alienCenterY = a.getDrawY() + tileSize / 2;

                if (((x - alienCenterX) * (x - alienCenterX)) + ((y - alienCenterY) * (y - alienCenterY)) < (tileSize * tileSize * 0.20)) {
                    a.kill();
                    level.getDigger().addScore(250);
                    explode();
                    break;
                }
            }
        }

        if (state == State.Exploding) {
            TextureRegion frame = explodeAnim.getKeyFrame(explodeTimer);
            // The half-tile explosion is shifted by tile/8 so its centre matches the quarter-tile
            // bullet's centre.
            x -= (float) tileSize / 8;
            y -= (float) tileSize / 8;
            batch.draw(frame, x, y, (float) tileSize / 4, (float) tileSize / 4, (float) tileSize / 2, (float) tileSize / 2, 1.0f, 1.0f, 0.0f);
        } else {
            batch.draw(textureReg, x, y, (float) tileSize / 8, (float) tileSize / 8, tileSize / 4, tileSize / 4, 1.0f, moveDir == Constants.INDEX_RIGHT ? (-1) : 1, Constants.DIRECTIONS_ROTATION_ANGLE[moveDir]);
        }
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        // Logs every state transition.
        Logger.log("Bullet.setState " + this.state + " " + state);
        this.state = state;
    }


}

/*
 * Shared movement, drawing and contact rules for actors that walk tile to tile. An actor holds a
 * tile position, a direction and a pixel offset along that direction. move adds the frame's
 * distance and converts it to a dig step. Once the step is positive, move checks level bounds,
 * open exits, a bag, another actor or a diamond in the next tile, then hands the outcome to the
 * subclass's stepAhead, which commits or rejects the step. Drawing adds the offset and any fall
 * offset to the tile position, and fallWithBag lets a falling bag carry the actor down.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.syleto.digger.Constants;
import com.syleto.digger.level.DiggerLevel;

public abstract class BaseActor extends BaseEntity {


    public static enum State {Idle, Moving, Falling, Dead, TurnAndShoot}

    protected static final int MOVE_ABOVE = 2;
    protected static final int MOVE_STOPPED = 1;
    protected static final int MOVE_ALLOWED = 0;

    /**
     * Index into the Constants direction tables; it also selects the draw rotation.
     */
    protected int moveDir;
    /**
     * Pixel distance from the tile position along moveDir; it goes negative once a subclass moves
     * the actor to a new tile and subtracts a tile.
     */
    protected float moveOffset;
    protected int moveStep;

    protected State state = State.Idle;

    protected float animClock;
    protected Animation anim;
    /**
     * Direction of a bag push in progress, or NO_MOVE_DIR; while set, move uses 0.9 of speedCoef
     * instead of the passed speed.
     */
    protected int pushingDir = Constants.NO_MOVE_DIR;

    public TextureRegion defaultFrame;

    public BaseActor(DiggerLevel level) {
        super(level);
    }

    /**
     * Back to direction index 0, centred and idle, with no fall offset.
     */
    public void reset() {
        moveDir = 0;
        moveOffset = 0.0f;
        state = State.Idle;
        moveStep = 0;
        animClock = 0.0f;
        this.fallingOffset = 0.0f;
    }


    protected int move(float dt, float speed, boolean dig) {

        animClock += dt;
        int tileSize = level.getTileSize();

        // Turning away from a push ends it.
        if (pushingDir != moveDir) {
            pushingDir = Constants.NO_MOVE_DIR;
        }
        float effectiveSpeed = (pushingDir != Constants.NO_MOVE_DIR) ? (speedCoef * 0.9f) : speed;
        // Speed is in tiles per second. Example: dt 0.016, speed 1.86 and a 64-pixel tile advance
        // about 1.9 pixels.
        float newMoveOffset = moveOffset + dt * effectiveSpeed * tileSize;
        int newStep = getDigStep(newMoveOffset);
        int prevStep = this.getDigStep(moveOffset);
        boolean canMove = true;

        BaseActor otherActor = null;

        int nextX = getPosX() + Constants.DIRECTIONS_OFFSET[moveDir][0];
        int nextY = getPosY() + Constants.DIRECTIONS_OFFSET[moveDir][1];

        // Checks run only past the tile centre, where the actor starts to enter the next tile.
        if (newStep > 0) {
            if (nextX < 0 || nextX >= Constants.LEVEL_TILES_WIDTH || nextY < 0 || nextY >= Constants.LEVEL_TILES_HEIGHT) {
                canMove = false;
            }
            // Digging actors ignore the tunnel layout and respect only the level bounds.
            if (canMove && !dig) {
                if (!level.canExitTile(getPosX(), getPosY(), moveDir)) {
                    canMove = false;
                }
            }
            // Crossing the centre this frame starts with no push in progress.
            if (prevStep <= 0) {
                pushingDir = Constants.NO_MOVE_DIR;
            }

            if (canMove) {
                BaseEntity actor = level.getEntityInTile(nextX, nextY);
                if (actor != null) {
                    if (actor instanceof GoldBag) {
                        // A landed bag is taken as gold and cleared. A bag still in play must be
                        // pushed, and the subclass's pushBag decides whether the actor may go on.
                        if (((GoldBag) actor).getState() == GoldBag.State.Landed) {
                            this.collectGold();
                            level.clearEntityTile(nextX, nextY);
                        } else {
                            canMove = pushBag((GoldBag) actor, dt);
                            pushingDir = canMove ? moveDir : Constants.NO_MOVE_DIR;
                        }
                    } else if (actor instanceof BaseActor) {
                        // Another actor does not block here; it is passed on to stepAhead.
                        otherActor = (BaseActor) actor;
                    }
                }

                // Any actor entering a diamond's tile removes it, but only the digger collects it.
                Diamond d = level.getDiamond(nextX, nextY);
                if (d != null) {
                    if (this instanceof Digger) {
                        ((Digger) this).collectDiamond(nextX, nextY);
                    }
                    level.removeDiamond(nextX, nextY);

                    level.checkLevelComplete();
                } else {

                    if (this instanceof Digger) {
                        ((Digger) this).resetDiamondsInARow(nextX, nextY);
                    }
                }
            }
        }

        // Runs every frame, even when no checks ran, so the subclass always commits offset and
        // step.
        stepAhead(otherActor, canMove, newStep, newMoveOffset, nextX, nextY);

        // Returns the step from before this frame's movement.
        return prevStep;
    }

    protected abstract void stepAhead(BaseActor otherActor, boolean canMove, int newStep, float newMoveOffset, int nextX, int nextY);

    protected void collectGold() {
    }

    protected abstract boolean pushBag(GoldBag actor, float dt);

    @Override
    public float getDrawX() {
        // Shifts the tile position by the offset along the move direction.
        return super.getDrawX() + Constants.DIRECTIONS_OFFSET[moveDir][0] * moveOffset;
    }

    @Override
    public float getDrawY() {
        // Subtracted because tile rows grow downward while draw Y grows upward; fallingOffset also
        // moves the sprite down.
        return super.getDrawY() - Constants.DIRECTIONS_OFFSET[moveDir][1] * moveOffset - this.fallingOffset;
    }

    @Override
    public void draw(SpriteBatch batch) {
        float x = this.getDrawX();
        float y = this.getDrawY();
        int tileSize = level.getTileSize();

        // Falling and dead actors use only direction index 0 or 1 (moveDir % 2), a height scaled
        // from a 64-pixel region, and the opposite vertical flip from the normal case.
        if (state == State.Falling || state == State.Dead) {
            int dir = moveDir % 2;
            TextureRegion textureReg;
            if (state == State.Falling) {
                textureReg = this.defaultFrame;
            } else {
                textureReg = anim.getKeyFrame(animClock);
            }
            // Example: a 32-pixel-high region with a 48-pixel tile draws 24 pixels high.
            int dsth = textureReg.getRegionHeight() * tileSize / 64;

            batch.draw(textureReg, x, y, (float) tileSize / 2, (float) dsth / 2, tileSize, dsth, 1.0f, dir == Constants.INDEX_RIGHT ? 1 : (-1), Constants.DIRECTIONS_ROTATION_ANGLE[dir]);
        } else {
            batch.draw(anim.getKeyFrame(animClock), x, y, (float) tileSize / 2, (float) tileSize / 2, tileSize, tileSize, 1.0f, moveDir == Constants.INDEX_RIGHT ? (-1) : 1, Constants.DIRECTIONS_ROTATION_ANGLE[moveDir]);
        }
    }

    @Override
    public boolean isTouchingTile(int x, int y) {
        // Only the same row counts. An actor also touches the tile beside it when its horizontal
        // displacement (direction sign times offset) points that way, e.g. from x - 1 with a
        // positive displacement.
        if (y == this.getPosY()) {
            if (x == this.getPosX())
                return true;
            if (this.getPosX() == x - 1) {
                if (Constants.DIRECTIONS_OFFSET[moveDir][0] * this.moveOffset > 0) {
                    return true;
                }
            }
            if (this.getPosX() == x + 1) {
                if (Constants.DIRECTIONS_OFFSET[moveDir][0] * this.moveOffset < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }


    public void kill() {
        this.setState(State.Dead);
        // Restarting the clock makes the death animation begin at its first frame.
        this.animClock = 0.0f;
    }

    public void fallWithBag(float fallingOffset, int tileY, float dt) {
        boolean movingV = moveDir >= 2;

        float f = movingV ? (Constants.DIRECTIONS_OFFSET[moveDir][1] * moveOffset) : 0f;
        // The actor follows the bag only if the bag is lower: in a later row, or in the same row
        // with a larger fall offset than the actor's own vertical displacement.
        if (tileY > getPosY() || ((getPosY() == tileY) && ((this.fallingOffset + f) < (fallingOffset)))) {
            if (movingV) {
                // A vertical move offset is folded into fallingOffset so the two are not added
                // twice.
                this.moveOffset = 0.0f;
            }
            this.fallingOffset = fallingOffset;
            this.setTilePosition(getPosX(), tileY);
        }
    }


    public int getMoveDir() {
        return moveDir;
    }

    public void setMoveDir(int moveDir) {
        this.moveDir = moveDir;
    }

}

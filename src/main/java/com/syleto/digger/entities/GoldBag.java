/*
 * Runs a gold bag through a state machine: it stands, can be pushed one tile sideways, shakes,
 * falls, and ends either standing or broken into gold. update moves the clocks and pixel offsets
 * of the current state forward, and draw picks each frame from the clock of the same state. While
 * falling, the bag moves through the level one row at a time and digs as it goes. Actors added
 * with addPushedDownActor are carried along and killed when it stops. setState resets the clock of
 * the state being entered, so state changes should go through it.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.syleto.digger.Constants;
import com.syleto.digger.Logger;
import com.syleto.digger.level.DiggerLevel;

import java.util.ArrayList;
import java.util.List;

public class GoldBag extends BaseEntity {

    public static final float PUSH_SPEED = 1;
    private static final float SHAKE_TIME = 2;
    private static final float FALL_SPEED = 2.5f;

    private State state = State.Standing;
    /**
     * Row where the current fall began; the bag lands as gold only if it ends more than one row
     * below it, and startFallingY + 1 is passed to the level while falling.
     */
    private int startFallingY;
    private List<BaseActor> pushedDownActors = new ArrayList<>();
    private float shakingClock;
    private float fallingClock;
    private float goldingClock;
    /**
     * Pixel distance from the new tile back to the old one after a push; it shrinks to zero in
     * update and is added to x in draw.
     */
    private float pushingOffset;
    private TextureRegion defaultRegion;
    private Animation fallingAnim;
    private Animation goldingAnim;
    private Animation shakingAnim;

    public GoldBag(DiggerLevel level) {
        super(level);

        Texture t = level.bagTex;
        defaultRegion = new TextureRegion(t, 0, 0, 64, 64);

        fallingAnim = new Animation(0.2f, defaultRegion, new TextureRegion(t, 64, 0, 64, 64));
        fallingAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        goldingAnim = new Animation(0.2f, new TextureRegion(t, 0, 64, 64, 64), new TextureRegion(t, 64, 64, 64, 64));
        goldingAnim.setPlayMode(Animation.PlayMode.NORMAL);
        // Shaking frames are 56 pixels wide against 64 for the default frame, so draw scales their
        // width to 56 * ts / 64.
        shakingAnim = new Animation(0.2f, new TextureRegion(t, 0, 0, 56, 64), new TextureRegion(t, 4, 0, 56, 64));
        shakingAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

    }

    /**
     * Setting the current state again does nothing, so a running shake or fall is not restarted;
     * entering Falling also records the start row and clears fallingOffset.
     */
    public void setState(State state) {
        if (state == this.state) {
            return;
        }
        Logger.log("setState " + this.state + " " + state + " " + getPosX() + " " + getPosY());
        if (state == State.Shaking) {
            shakingClock = 0;
        } else if (state == State.Falling) {
            fallingClock = 0;
            fallingOffset = 0;
            startFallingY = getPosY();
        } else if (state == State.Landed) {
            goldingClock = 0;
        }
        this.state = state;
    }

    public State getState() {
        return this.state;
    }

    /**
     * Assigns the state directly instead of calling setState, so only the shake clock and the
     * carried actors are cleared.
     */
    public void reset() {
        pushedDownActors.clear();
        this.state = State.Standing;
        shakingClock = 0;
    }

    /**
     * Returns true only when the bag itself moved one tile; pushes from below restart an ongoing
     * shake, and pushes downward are ignored.
     */
    public boolean push(int dir) {
        if (state == State.Falling) {
            return false;
        }

        // pushed from below: restart the shaking
        if (dir == Constants.INDEX_UP) {
            if (state == State.Shaking) {
                shakingClock = 0;
            }
            return false;
        }

        if (dir == Constants.INDEX_DOWN) {
            return false;
        }
        // look left/right
        int targetX = getPosX() + Constants.DIRECTIONS_OFFSET[dir][0];

        if (targetX < 0 || targetX >= Constants.LEVEL_TILES_WIDTH) {
            // at the screen edge the bag does not move, but still settles as pushed
            setState(State.Pushed);
            return false;
        }
        // if can move to the direction
        BaseEntity occ = level.getEntityInTile(targetX, getPosY());
        // Another bag that has not landed must first be pushed the same way, which chains through
        // a row of bags; a landed bag does not block, and any other entity does.
        if (occ != null) {
            if (occ instanceof GoldBag) {
                if (((GoldBag) occ).getState() != State.Landed && !((GoldBag) occ).push(dir)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        setState(State.Pushed);

        // With an offset of +1 and a 32 pixel tile this gives -32, so the bag is drawn at its old
        // spot and slides over.
        pushingOffset = -Constants.DIRECTIONS_OFFSET[dir][0] * level.getTileSize();
        // occupy tile
        level.setActorInTile(targetX, getPosY(), this);
        return true;
    }

    @Override
    public void update(float deltaTime) {
        switch (state) {
            case Shaking:
                // increase shake time
                if ((shakingClock += deltaTime) * speedCoef > SHAKE_TIME) {
                    setState(State.Falling);
                }
                break;
            case Landed:
                // The clock stops growing near 10; goldingAnim plays in NORMAL mode and keeps
                // showing its last frame.
                if (goldingClock < 10) {
                    goldingClock += deltaTime;
                }
                break;
            case Pushed:
                // With 32 pixel tiles, speedCoef 1 and deltaTime 0.016, this is about 0.51 pixels
                // per frame, so a push takes roughly one second.
                float offsetDelta = PUSH_SPEED * speedCoef * level.getTileSize() * deltaTime;
                // The last step snaps to zero instead of overshooting.
                if (Math.abs(pushingOffset) <= offsetDelta) {
                    // pushed
                    pushingOffset = 0;
                    int nextY = getPosY() + 1;
                    if (level.isTileDigged(getPosX(), nextY)) {
                        setState(State.Falling);
                    } else {
                        setState(State.Standing);
                    }
                } else {
                    pushingOffset -= Math.signum(pushingOffset) * offsetDelta;
                }
                break;
            case Falling:
                fallingClock += deltaTime;
                float fallDistDelta = FALL_SPEED * speedCoef * deltaTime * level.getTileSize();
                int digStep = getDigStep(fallingOffset);
                int nextY = getPosY() + 1;
                boolean isNextDig = level.isTileDigged(getPosX(), nextY);
                // Only when the bag is within one step of its tile does it either stop or move one
                // row ahead; moving ahead sets the offset to minus one tile, which it then counts
                // back up to zero over later frames.
                if (fallingOffset > -fallDistDelta) {
                    if (!isNextDig) {
                        // We have reached next tile.
                        fallingOffset = 0;
                        fallingClock = 0;
                        for (BaseActor pa : pushedDownActors) {
                            pa.kill();
                            if (pa instanceof Alien) {
                                level.getDigger().addScore(250);
                            }
                        }
                        pushedDownActors.clear();
                        // A drop of only one row leaves the bag whole.
                        if (getPosY() > startFallingY + 1) {
                            setState(GoldBag.State.Landed);
                        } else {
                            setState(GoldBag.State.Standing);
                        }
                    } else {
                        level.bagFallToTile(this, getPosX(), nextY, startFallingY + 1);
                        fallingOffset -= level.getTileSize();
                    }
                }
                // increase fall distance from previous tile
                fallingOffset += fallDistDelta;
                // digging
                int newDigStep = getDigStep(fallingOffset);
                if (newDigStep != digStep) {
                    // The last argument is -1 while the row below is already dug, otherwise it is
                    // that row's index.
                    level.digTileByBag(getPosX(), getPosY(), -newDigStep, startFallingY + 1, isNextDig ? -1 : nextY);
                }
                // move pushed down actors
                for (BaseActor a : pushedDownActors) {
                    // Carried actors follow the bag's offset on every frame.
                    a.fallWithBag(fallingOffset, getPosY(), deltaTime);
                }
                break;
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        float drawX = getDrawX();
        float drawY = getDrawY();
        int ts = level.getTileSize();
        TextureRegion stateReg;
        switch (state) {
            case Shaking:
                stateReg = shakingAnim.getKeyFrame(shakingClock);
                batch.draw(stateReg, drawX, drawY, stateReg.getRegionWidth() * ts / defaultRegion.getRegionWidth(), ts);
                break;
            case Falling:
                stateReg = fallingAnim.getKeyFrame(fallingClock);
                batch.draw(stateReg, drawX, drawY - fallingOffset, ts, ts);
                break;
            case Landed:
                stateReg = goldingAnim.getKeyFrame(goldingClock);
                batch.draw(stateReg, drawX, drawY, ts, ts);
                break;
            default:
                // Covers Standing and Pushed, the two states that use pushingOffset.
                batch.draw(defaultRegion, drawX + pushingOffset, drawY, ts, ts);
        }
        // Carried actors are drawn after the bag, on top of it.
        for (BaseEntity pa : pushedDownActors) {
            pa.draw(batch);
        }
    }

    public void addPushedDownActor(BaseActor pushedDownActor) {
        Logger.log("addPushedDownActor " + pushedDownActor);
        pushedDownActors.add(pushedDownActor);
    }

    @Override
    public boolean isTouchingTile(int tileX, int tileY) {
        // The bag takes up exactly one tile, its current position.
        return tileX == this.getPosX() && tileY == this.getPosY();
    }

    public enum State {
        Standing,
        Pushed,
        Shaking,
        Falling,
        Landed;
    }
}

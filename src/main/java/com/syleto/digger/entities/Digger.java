/*
 * Player-controlled digger actor that turns joystick requests, tile-count move targets or drawn
 * gesture paths into movement, digging, shooting and scoring. The input methods (setMoveDirection,
 * setMoveTarget, addGesturePoint, setShootTargetDir) only record intent, and update applies it
 * each frame through move. The stepAhead override handles each advance: it digs, consumes path
 * points and picks up the cherry. A turn onto the other axis happens only when moveStep is 0,
 * while a reversal on the same axis happens at once by negating moveOffset. Score, lives and bonus
 * mode are reported through diggerListener, which must be assigned before any points are scored,
 * and a single bullet is recreated by a cooldown after each shot.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.Constants;
import com.syleto.digger.Logger;
import com.syleto.digger.Settings;
import com.syleto.digger.Utils;
import com.syleto.digger.level.DiggerLevel;

public class Digger extends BaseActor {
    /**
     * Seconds before a fired bullet can be reloaded, since update subtracts frame time from the
     * cooldown.
     */
    private static final int FIRE_COOLDOWN = 8;
    /**
     * Base speed given to move, scaled by speedCoef.
     */
    private static final float SPEED = 1.5f;

    public DiggerListener diggerListener;
    /**
     * Advanced every frame, even outside bonus mode, and used to pick the bonus overlay frame.
     */
    protected float bonusAnimClock;

    public interface DiggerListener {
        void onLivesChanged(Digger digger, int livesLeft);

        void onScore(int score);
    }

    private Bullet bullet;
    private int livesLeft;
    /**
     * Direction to take at the next tile boundary; NO_MOVE_DIR when nothing is requested.
     */
    private int requestedMoveDir;
    /**
     * Joystick target direction; while it is set, setMoveDirection is ignored.
     */
    private int moveTargetDir = Constants.NO_MOVE_DIR;
    /**
     * Tiles still to travel toward moveTargetDir; stepAhead lowers it by one each time a tile is
     * entered in that direction.
     */
    private int moveTargetOffset;
    /**
     * Positive shoots forward, negative turns around and shoots, zero means no pending shot.
     */
    private int shootTargetDir;
    private float fireCooldown = 0;
    private Animation moveAnim;
    private Animation bonusAnim;
    private TextureRegion targetCircle;
    private TextureRegion shootCircle;
    private boolean isBonusMode = false;
    private float bonusTimer;
    /**
     * Points for the next kill in bonus mode; doubles after each kill and returns to 200 whenever
     * setBonusMode is called.
     */
    private int bonusKill = 200;
    private int score;
    private int diamondsInARow = 0;
    /**
     * Tile of the last collected diamond; resetDiamondsInARow breaks the streak when given a
     * different tile.
     */
    private int lastCollectedDiamondX = -1;
    private int lastCollectedDiamondY = -1;
    public DiggerPath path = new DiggerPath(this);
    /**
     * Last gesture point, drawn as a cursor circle; null hides it.
     */
    private Vector2 crossPt;
    TextureRegion pathElem;

    Texture diggerTexture = new Texture(Gdx.files.internal("data/digger.png"));

    public Digger(DiggerLevel level) {
        super(level);
        // All frames are 64x64 cells of one sheet: three moving frames and three bonus frames,
        // both played ping-pong at 0.2 s per frame, plus the target, shoot and path-dot sprites.
        defaultFrame = new TextureRegion(diggerTexture, 0, 0, 64, 64);
        moveAnim = anim = new Animation(0.2f, defaultFrame,
                new TextureRegion(diggerTexture, 64, 0, 64, 64),
                new TextureRegion(diggerTexture, 0, 64, 64, 64));
        bonusAnim = new Animation(0.2f, new TextureRegion(diggerTexture, 0, 128, 64, 64),
                new TextureRegion(diggerTexture, 64, 128, 64, 64),
                new TextureRegion(diggerTexture, 0, 192, 64, 64));
        bonusAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        anim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);

        requestedMoveDir = Constants.NO_MOVE_DIR;
        targetCircle = new TextureRegion(diggerTexture, 128, 64, 64, 64);
        shootCircle = new TextureRegion(diggerTexture, 192, 64, 64, 64);
        pathElem = new TextureRegion(diggerTexture, 192, 0, 64, 64);
    }

    @Override
    public void reset() {
        super.reset();
        anim = moveAnim;
        // Any previous bullet is replaced by a new one built from the digger's tile, direction and
        // offset.
        bullet = new Bullet(getPosX(), getPosY(), getMoveDir(), level, this, moveOffset);
        isBonusMode = false;
        moveTargetDir = Constants.NO_MOVE_DIR;
        requestedMoveDir = Constants.NO_MOVE_DIR;
        moveTargetOffset = 0;

        shootTargetDir = 0;
        resetGesture();
    }

    public void removeBullet() {
        bullet = null;
    }

    /**
     * Reverses only to the opposite direction on the same axis, where indices with equal dir / 2
     * pair up (0 with 1, 2 with 3); equal or perpendicular directions are ignored. Negating
     * moveOffset keeps the digger where it is, measured from the new side: offset 10 becomes -10.
     */
    public void turnBackToDir(int dir) {
        if (dir / 2 == getMoveDir() / 2 && dir != getMoveDir()) {
            setMoveDir(dir);
            moveOffset = -moveOffset;
        }
    }

    public void setMoveDirection(int direction) {
        // Ignored while a joystick target is pending or in any state but Idle or Moving. A press
        // after no request starts moving; a release stops and restarts the animation clock. An
        // opposite direction reverses at once; a perpendicular one waits for update at the next
        // tile boundary.
        if (moveTargetDir == Constants.NO_MOVE_DIR && (state == State.Idle || state == State.Moving)) {
            if (requestedMoveDir == Constants.NO_MOVE_DIR && direction != Constants.NO_MOVE_DIR) {
                setState(State.Moving);
            }
            if (requestedMoveDir != Constants.NO_MOVE_DIR && direction == Constants.NO_MOVE_DIR) {
                setState(State.Idle);
                animClock = 0;
            }
            requestedMoveDir = direction;
            if (requestedMoveDir != Constants.NO_MOVE_DIR && requestedMoveDir != getMoveDir()) {
                turnBackToDir(requestedMoveDir);
            }
        }
    }

    public void setMoveTarget(int direction, int offset) {
        // offset is a number of tiles to add. With offset 0, NO_MOVE_DIR cancels and stops, and
        // the opposite direction turns on the spot and stays Idle; a perpendicular direction does
        // nothing. A nonzero offset adds up while the direction stays and restarts on a new one:
        // RIGHT 2 then RIGHT 1 gives 3 tiles, then UP 1 gives 1.
        if (state == State.Idle || state == State.Moving) {
            if (offset == 0) {
                if (direction == Constants.NO_MOVE_DIR) {
                    moveTargetOffset = 0;
                    setState(State.Idle);
                } else if (direction != getMoveDir() && direction / 2 == getMoveDir() / 2) {
                    turnBackToDir(direction);
                    moveTargetOffset = 0;
                    setState(State.Idle);
                    if (direction != Constants.NO_MOVE_DIR) {
                        moveTargetDir = direction;
                        requestedMoveDir = direction;
                    }
                }
            } else {
                if (moveTargetDir != direction) {
                    moveTargetOffset = 0;
                }
                moveTargetOffset += offset;

                setState(State.Moving);

                if (direction != Constants.NO_MOVE_DIR) {
                    moveTargetDir = direction;
                    requestedMoveDir = direction;
                }
            }
        }
    }

    public void resetGesture() {
        // tiles and offsets are parallel lists, so both are cleared together.
        path.offsets.clear();
        path.tiles.clear();
        crossPt = null;
    }

    public void addGesturePoint(Vector2 pt) {
        // Called for each touch point of a gesture. The touched tile, clamped into the level, is
        // appended to the path, or, if it is already the last path tile, only raises that tile's
        // reach.
        if (state == State.Idle || state == State.Moving) {

            float tileSize = level.getTileSize();
            crossPt = pt;
            if (path.tiles.size() == 0) {
                float diggerX = getDrawX();
                float diggerY = getDrawY();
                // With an empty path, a touch inside the digger's drawn tile is a turn command
                // rather than a path start.
                if (pt.x > diggerX && pt.x < diggerX + tileSize && pt.y > diggerY && pt.y < diggerY + tileSize) {
                    diggerX += tileSize / 2;
                    diggerY += tileSize / 2;

                    // Indices 0 and 1 are horizontal, so x is compared with the tile centre;
                    // otherwise y, where a larger y means up.
                    turnBackToDir(getMoveDir() <= 1 ? (pt.x > diggerX ? Constants.INDEX_RIGHT : Constants.INDEX_LEFT) : (pt.y > diggerY ? Constants.INDEX_UP : Constants.INDEX_DOWN));
                    return;
                }
            }
            int tileX = level.getTileX(pt.x);
            int tileY = level.getTileY(pt.y);

            tileX = Math.max(0, Math.min(Constants.LEVEL_TILES_WIDTH - 1, tileX));
            tileY = Math.max(0, Math.min(Constants.LEVEL_TILES_HEIGHT - 1, tileY));

            // Touch position relative to the touched tile's centre, with y flipped so positive
            // points toward larger tile rows. With 64 px tiles, a touch 10 px right of and 5 px
            // above the centre gives (10, -5).
            Vector2 offset = new Vector2(pt.x - (getDrawX(tileX)) - tileSize / 2, -(pt.y - getDrawY(tileY)) + tileSize / 2);

            int tile = Utils.getTileIndex(tileX, tileY);

            // getPrevTile(0) is the last path tile, or the digger's head tile when the path is
            // empty.
            if (tile == path.getPrevTile(0)) {
                if (path.tiles.size() == 0) {
                    path.tiles.add(tile);
                    // -tileSize marks a tile not reached at all; setLastTileOffset then raises it
                    // to the touched reach.
                    path.offsets.add(-tileSize);
                    setState(State.Moving);
                }
                path.setLastTileOffset(offset);
            } else {
                if (path.offsets.size() > 0) {
                    boolean isConnection = path.diggerTile() == tile || getMoveDir() == path.getTilesDir(tile, path.diggerTile());
                    // When the new tile is not the one before the last (the path moves on), or a
                    // lone first tile does not connect to the digger, the last tile is marked as
                    // reached up to its edge (tileSize / 2).
                    if (path.offsets.size() > 1 && path.getPrevTile(1) != tile || (path.offsets.size() == 1 && !isConnection)) {
                        path.offsets.set(path.offsets.size() - 1, tileSize / 2f);
                    }
                } else {
                    setState(State.Moving);
                }
                path.tiles.add(tile);
                path.offsets.add(-tileSize);
                path.setLastTileOffset(offset);
            }
        }
    }

    @Override
    public void update(float dt) {
        bonusAnimClock += dt;
        if (state == State.Moving) {
            move(dt, SPEED * speedCoef, true);

            // Turns only when aligned with a tile (moveStep 0), and an active gesture path
            // overrides the joystick request. Digging right after the turn opens the tile in the
            // new direction.
            if (moveStep == 0 && state == State.Moving) {
                if (path.isActive()) {
                    requestedMoveDir = path.getNextDir();
                }
                if (getMoveDir() != requestedMoveDir) {
                    setMoveDir(requestedMoveDir);
                    level.digTile(getPosX(), getPosY(), getMoveDir(), moveStep, true);
                }
            }
        } else {
            // Outside Moving, (-1, -1) is passed so any streak ends unless the last diamond was
            // recorded at those coordinates.
            resetDiamondsInARow(-1, -1);
            if (state == State.TurnAndShoot) {
                // A negative target shoots backwards: the digger turns around, recomputes its dig
                // step from the flipped offset and refreshes the loaded bullet before firing.
                if (shootTargetDir < 0) {
                    turnBackToDir(Constants.oppositeDirection(getMoveDir()));
                    moveStep = getDigStep(moveOffset);
                    fixBulletPos();
                }
                fire();
                // A gesture path that is still pending resumes movement after the shot.
                if (path.isActive()) {
                    setState(State.Moving);
                } else {
                    setState(State.Idle);
                }
                setShootTargetDir(0);
            }
        }

        // When the cooldown runs out, a bullet is recreated only if the previous one is gone;
        // otherwise a second is added and the check repeats. Fire at 0 s gives a reload at 8 s, or
        // at 9 s if the bullet still exists at 8 s.
        if (fireCooldown > 0) {
            fireCooldown -= dt;
            // The tiny threshold lets a float residue just above zero count as expired.
            if (fireCooldown <= 0.00000001) {
                if (bullet == null) {
                    bullet = new Bullet(getPosX(), getPosY(), getMoveDir(), level, this, moveOffset);
                } else {
                    fireCooldown += 1f;
                }
            }
        }
        // Bonus mode lasts 20 s from setBonusMode(true).
        if (isBonusMode) {
            bonusTimer -= dt;
            if (bonusTimer < 0) {
                setBonusMode(false);
            }
        }

        if (bullet != null) {
            bullet.update(dt);
        }
    }

    public void fixBulletPos() {
        // Updates a loaded bullet with zero elapsed time after the digger flips direction, so it
        // is refreshed without advancing.
        if (bullet != null && bullet.getState() == Bullet.State.Loaded) {
            bullet.update(0);
        }
    }

    @Override
    protected boolean pushBag(GoldBag actor, float dt) {
        // The digger gets through a gold bag only if the bag accepts a push in the digger's
        // direction.
        return actor.push(getMoveDir());
    }

    public void addScore(int points) {
        // an extra life is granted every 20000 points
        int lvCount = score / Constants.NEW_LIVE_SCORE;
        score += points;
        if ((score / Constants.NEW_LIVE_SCORE) > lvCount) {
            setLivesLeft(livesLeft + 1);
        }
        diggerListener.onScore(score);
    }

    public void addBonusKill() {
        // Successive kills score 200, 400, 800 and so on until setBonusMode resets the reward.
        addScore(bonusKill);
        bonusKill *= 2;
    }

    public void resetScore() {
        score = 0;
    }

    public int getScore() {
        return score;
    }

    public void collectDiamond(int nextX, int nextY) {
        // 25 points each, and the eighth in a row earns 250 more and restarts the count, so eight
        // diamonds total 450.
        addScore(25);
        diamondsInARow++;
        lastCollectedDiamondX = nextX;
        lastCollectedDiamondY = nextY;
        Logger.log("diamondsInARow=" + diamondsInARow);
        if (diamondsInARow >= 8) {
            addScore(250);
            diamondsInARow = 0;
        }
    }

    @Override
    protected void collectGold() {
        addScore(500);
    }

    public void resetDiamondsInARow(int nextX, int nextY) {
        if (diamondsInARow > 0 && (lastCollectedDiamondX != nextX || lastCollectedDiamondY != nextY)) {
            Logger.log("resetDiamondsInARow");
            diamondsInARow = 0;
        }
    }

    @Override
    protected void stepAhead(BaseActor actorMet, boolean canMove, int newStep, float newMoveOffset, int nextX, int nextY) {
        // Saved first so digging happens only when the step really changes.
        int prevStep = moveStep;
        if (canMove) {
            if (newStep >= 4) {
                level.setActorInTile(nextX, nextY, this);
                newMoveOffset -= level.getTileSize();
                newStep = getDigStep(newMoveOffset);
                if (moveTargetOffset > 0 && getMoveDir() == moveTargetDir) {
                    moveTargetOffset--;
                }
            }

            if (path.isActive()) {
                // Leading edge of the digger in the first path tile's terms: half a tile past its
                // offset, and one tile less while that path tile is still ahead.
                float diggerHeadOffset = newMoveOffset + level.getTileSize() / 2;
                if (path.tiles.get(0) != path.diggerTile()) {
                    diggerHeadOffset -= level.getTileSize();
                }
                // Once the head passes the first tile's reach, that point is consumed. If the next
                // path tile lies straight behind, the digger digs its current step and reverses in
                // place, and syncing prevStep avoids a second dig below. If it was the last point,
                // the path ends and the digger stops.
                if (diggerHeadOffset > path.offsets.get(0)) {
                    if (path.tiles.size() > 1) {
                        int nextDir = path.getTilesDir(path.tiles.get(0), path.tiles.get(1));
                        if (nextDir == Constants.oppositeDirection(getMoveDir())) {
                            level.digTile(getPosX(), getPosY(), getMoveDir(), newStep, true);
                            setMoveDir(nextDir);
                            newMoveOffset = -newMoveOffset;
                            newStep = getDigStep(newMoveOffset);
                            prevStep = newStep;
                        }
                    } else {
                        level.tutorial.onPathFinished();
                        setState(State.Idle);
                    }
                    path.consumeFirstPoint();
                }
            }

            moveOffset = newMoveOffset;
            moveStep = newStep;
        }

        // Touching the cherry's tile starts bonus mode, scores 1000 and removes the cherry.
        if (level.getCherry() != null && isTouchingTile(level.getCherry().getPosX(), level.getCherry().getPosY())) {
            setBonusMode(true);
            addScore(1000);
            level.removeCherry();
        }

        if (prevStep != moveStep) {
            level.digTile(getPosX(), getPosY(), getMoveDir(), moveStep, false);
        }
    }

    public void setLivesLeft(int livesLeft) {
        this.livesLeft = livesLeft;
        notifyLivesChanged();
    }

    @Override
    public void kill() {
        // Unlike setLivesLeft, the lives decrement here makes no listener call; notifyLivesChanged
        // reports it.
        super.kill();
        removeBullet();
        level.startRestart();
        livesLeft--;

    }

    public void notifyLivesChanged() {
        diggerListener.onLivesChanged(this, livesLeft);
    }

    public void fire() {
        if (bullet != null && bullet.getState() == Bullet.State.Loaded) {
            bullet.setState(Bullet.State.Flying);
            startBulletCooldown();
        }
    }

    public void startBulletCooldown(float time) {
        fireCooldown = time;
    }

    public void startBulletCooldown() {
        fireCooldown = FIRE_COOLDOWN;
    }

    public int getRequestedMoveDir() {
        return requestedMoveDir;
    }

    @Override
    public void draw(SpriteBatch batch) {
        // The bonus overlay shows throughout and blinks every quarter second in the last 3 s: at
        // 2.6 s, (int)10.4 = 10 is even and draws, while at 2.4 s, 9 hides it. It is mirrored
        // (scaleY -1) when facing right and rotated by direction.
        if (isBonusMode && (bonusTimer > 3 || ((int) (bonusTimer * 4)) % 2 == 0)) {
            float x = getDrawX();
            float y = getDrawY();
            int tileSize = level.getTileSize();

            batch.draw(bonusAnim.getKeyFrame(bonusAnimClock), x, y, tileSize / 2f, tileSize / 2f,
                    tileSize, tileSize, 1, moveDir == Constants.INDEX_RIGHT ? -1 : 1, Constants.DIRECTIONS_ROTATION_ANGLE[moveDir]);
        }

        if (level.getSettings().getControlType() == Settings.ControlType.JOYSTICK) {
            super.draw(batch);
            if (moveTargetOffset > 0) {
                // Target tile is moveTargetOffset tiles from the current tile along moveTargetDir,
                // clamped to the level grid.
                int targetTileX = getPosX() + Constants.DIRECTIONS_OFFSET[moveTargetDir][0] * moveTargetOffset;
                int targetTileY = getPosY() + Constants.DIRECTIONS_OFFSET[moveTargetDir][1] * moveTargetOffset;
                if (targetTileX < 0) {
                    targetTileX = 0;
                }
                if (targetTileY < 0) {
                    targetTileY = 0;
                }
                if (targetTileX >= Constants.LEVEL_TILES_WIDTH) {
                    targetTileX = Constants.LEVEL_TILES_WIDTH - 1;
                }
                if (targetTileY >= Constants.LEVEL_TILES_HEIGHT) {
                    targetTileY = Constants.LEVEL_TILES_HEIGHT - 1;
                }
                // While partway into a tile in another direction, the target shifts one tile along
                // the current direction, where the digger will be once aligned.
                if (moveStep > 0 && getMoveDir() != moveTargetDir) {
                    targetTileX += Constants.DIRECTIONS_OFFSET[getMoveDir()][0];
                    targetTileY += Constants.DIRECTIONS_OFFSET[getMoveDir()][1];
                }

                float targetX = getDrawX(targetTileX);
                float targetY = getDrawY(targetTileY);
                batch.draw(targetCircle, targetX, targetY, level.getTileSize(), level.getTileSize());
            }
        } else if (level.getSettings().getControlType() == Settings.ControlType.GESTURE) {
            // Quarter tile by integer division; cursor and shoot circles are half a tile wide.
            float size = level.getTileSize() / 4;
            path.draw(batch);
            if (crossPt != null) {
                batch.draw(targetCircle, crossPt.x - size, crossPt.y - size, size * 2, size * 2);
            }
            super.draw(batch);
            // The shoot circle sits two tiles ahead or behind; y subtracts the direction offset
            // because draw y grows upward while tile rows grow downward.
            if (shootTargetDir != 0) {
                int shootDir;
                if (shootTargetDir > 0) {
                    shootDir = getMoveDir();
                } else {
                    shootDir = Constants.oppositeDirection(getMoveDir());
                }
                float x = getDrawX() + Constants.DIRECTIONS_OFFSET[shootDir][0] * level.getTileSize() * 2 + level.getTileSize() / 2 - size;
                float y = getDrawY() - Constants.DIRECTIONS_OFFSET[shootDir][1] * level.getTileSize() * 2 + level.getTileSize() / 2 - size;
                batch.draw(shootCircle, x, y, size * 2, size * 2);
            }

        }
        // The bullet is hidden while falling or dead.
        if (bullet != null && state != State.Falling && state != State.Dead) {
            bullet.draw(batch);
        }
    }

    public boolean isBonusMode() {
        return isBonusMode;
    }

    public void setBonusMode(boolean bonusMode) {
        // Every call resets the kill reward; only enabling restarts the 20 s timer.
        bonusKill = 200;
        isBonusMode = bonusMode;
        if (isBonusMode) {
            bonusTimer = 20f;
        }
    }

    public void hideCursor() {
        crossPt = null;
    }

    public int getShootTargetDir() {
        return shootTargetDir;
    }

    public void setShootTargetDir(int shootTargetDir) {
        this.shootTargetDir = shootTargetDir;
    }
}

/*
 * Runs the in-game screen: it lays out the score and lives bar, two background panels, a back
 * button and three touch areas, and turns touches into commands for the level's digger. touchDown
 * claims a pointer id for the shoot, append or navigation area. touchDragged reads that id to
 * choose a shot direction, or in gesture mode adds scaled drag offsets to an anchor at a tile
 * centre, or in joystick mode sets a move direction. touchUp runs named button actions and frees
 * the pointer. The handlers call tutorial without a null check, so it has to be assigned before
 * input arrives.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.syleto.digger.Constants;
import com.syleto.digger.GameStateStack;
import com.syleto.digger.Logger;
import com.syleto.digger.Settings;
import com.syleto.digger.Tutorial;
import com.syleto.digger.Utils;
import com.syleto.digger.entities.BaseActor;
import com.syleto.digger.entities.Digger;
import com.syleto.digger.level.DiggerLevel;

public class IngameHud extends BaseScreen implements Digger.DiggerListener {
    /**
     * Scratch vectors reused on every drag event. Index 0 holds the current touch point and index
     * 1 holds the delta in getDirFromVectors, so one can't overwrite the other.
     */
    final private Vector2[] pointsPool = new Vector2[]{
            new Vector2(),
            new Vector2(),
            new Vector2(),};
    /**
     * Dead zone in pixels, 15 times the screen density; density 2 gives 30. The squared copy (900)
     * is compared with dst2, which avoids a square root.
     */
    private float minMoveOffset;
    private float minMoveOffsetSq;
    private int movePointer;
    /**
     * Once the dead zone is crossed this stays true until resetMovePointer, so later small moves
     * still count.
     */
    private boolean isGestureStarted;

    /**
     * Set only on touchDown, so every drag offset is measured from where the finger first landed.
     */
    private Vector2 prevMovePoint;
    /**
     * Screen point at a tile centre, to which scaled gesture offsets are added.
     */
    private Vector2 gestureAnchor;
    private Vector2 prevShootPoint;
    private boolean appendGestures;
    public TouchArea navigationTouchArea;
    public TouchArea shootTouchArea;
    public TouchArea appendTouchArea;
    /**
     * -1 means no finger currently owns that area.
     */
    private int appendPointer = -1;
    private int shootPointer = -1;
    private DiggerLevel level;
    private HorizontalGroup upperHud;
    private TableWithBkground rightHud;
    private TableWithBkground bottomHud;
    private HorizontalGroup livesGroup;
    private Label scoreLabel;
    private HorizontalGroup backButton;
    public Tutorial tutorial;
    public IngameHud(GameStateStack stack, DiggerLevel level, Texture uiTex) {
        super(uiTex);
        this.level = level;
        level.setActive(true);
        stateStack = stack;
        upperHud = new HorizontalGroup();
        TextureRegion tr = new TextureRegion(uiTex, 0, 0, 144, 144);
        // Both panels are built from the same texture region and nine-patch split.
        rightHud = new TableWithBkground(new Image(new NinePatch(tr, 132, 10, 132, 10)));
        bottomHud = new TableWithBkground(new Image(new NinePatch(tr, 132, 10, 132, 10)));
        livesGroup = new HorizontalGroup();
        livesGroup.setFillParent(false);
        upperHud.space(10);

        Skin skin = createDefaultSkin();
        scoreLabel = new Label("000000", skin);
        upperHud.addActor(scoreLabel);
        upperHud.addActor(livesGroup);

        backButton = new HorizontalGroup();
        TextButton b = new TextButton("Back", skin);
        b.setName("back");
        b.addListener(this);
        setupButton(b, 0.3f, 1.f);
        backButton.addActor(b);

        stage.addActor(rightHud);
        stage.addActor(bottomHud);
        stage.addActor(upperHud);

        // The touch areas are added after the panels, and the back button last, so scene2d
        // hit-tests them first and draws them on top.
        navigationTouchArea = new TouchArea();
        stage.addActor(navigationTouchArea);

        shootTouchArea = new TouchArea();
        stage.addActor(shootTouchArea);

        appendTouchArea = new TouchArea();
        stage.addActor(appendTouchArea);


        stage.addActor(backButton);
        // Must run after navigationTouchArea exists, because it clears that area's joystick
        // points.
        resetMovePointer();
    }

    private void resetMovePointer() {
        movePointer = -1;
        prevMovePoint = null;
        // In joystick mode the digger keeps moving until it is given NO_MOVE_DIR, so releasing the
        // stick has to stop it here.
        if (level.getSettings().getControlType() == Settings.ControlType.JOYSTICK && level.getDigger() != null) {
            level.getDigger().setMoveDirection(Constants.NO_MOVE_DIR);
        }
        minMoveOffset = 15 * Constants.getScreenDensity();
        minMoveOffsetSq = minMoveOffset * minMoveOffset;
        navigationTouchArea.setJoystickPoints(null, null);
        isGestureStarted = false;
    }

    public boolean hasMovePointer() {
        // Also true while the digger is still following a drawn path after the finger has lifted.
        return movePointer >= 0 || level.getDigger().path.isActive();
    }

    @Override
    public void setWindowVisible(boolean visible) {
        super.setWindowVisible(visible);
        if (level != null) {
            // The level is paused while an overlay window is shown and resumes when it is hidden.
            level.setActive(!visible);
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        upperHud.setPosition(0, height - Constants.getUpperHudHeight());
        upperHud.setSize(width - Constants.getRightHudWidth(), Constants.getUpperHudHeight());
        // Height left below the terrain and the upper bar; for example 800 - 600 - 60 = 140, which
        // shows the bottom panel, while 20 or less hides it.
        float bottomHudH = height - level.getTerrain().getRenderedH() - Constants.getUpperHudHeight();

        rightHud.setSize(width - level.getTerrain().getTextureW(), level.getTerrain().getRenderedH());
        rightHud.setPosition(level.getTerrain().getTextureW(), bottomHudH);
        if (bottomHudH > 20) {
            bottomHud.setVisible(true);
            bottomHud.setSize(width, bottomHudH);
            bottomHud.setPosition(0, 0);
        } else {
            bottomHud.setVisible(false);
        }
        backButton.setPosition(width - backButton.getPrefWidth() - 5, height - backButton.getPrefHeight() / 2 - 5);

        // Integer division, so a width of 1000 gives 333. The right two thirds steer, and the left
        // third is split into shooting (top 68%, minus the upper bar) and appending (bottom 32%).
        float leftPaneW = width / 3;
        navigationTouchArea.setBounds(leftPaneW, 0,
                width - leftPaneW, height - Constants.getUpperHudHeight());
        float upperH = 0.68f * height;
        shootTouchArea.setBounds(0, height - upperH, leftPaneW, upperH - Constants.getUpperHudHeight());
        appendTouchArea.setBounds(0, 0, leftPaneW, height - upperH);
        // World size equals the pixel size, so one stage unit is one pixel and the bounds above
        // are in screen pixels.
        stage.getViewport().setWorldSize(width, height);
        stage.getViewport().update(width, height, true);
    }

    // Direction along the dominant axis of the delta from v1 to v2.
    private int getDirFromVectors(Vector2 v1, Vector2 v2) {
        Vector2 vDelta = pointsPool[1].set(v2).sub(v1);
        int moveDir = Constants.INDEX_RIGHT;
        // Ties go to the horizontal axis, and a zero delta yields RIGHT; a delta of (3, -10)
        // yields DOWN.
        if (Math.abs(vDelta.x) < Math.abs(vDelta.y)) {
            if (vDelta.y >= 0) {
                moveDir = Constants.INDEX_UP;
            } else {
                moveDir = Constants.INDEX_DOWN;
            }
        } else {
            if (vDelta.x >= 0) {
                moveDir = Constants.INDEX_RIGHT;
            } else {
                moveDir = Constants.INDEX_LEFT;
            }
        }
        return moveDir;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        Actor target = tutorial.onTouch(event);
        if (target == null) {
            return super.touchDown(event, x, y, pointer, button);
        }
        // Named actors such as buttons are handled by the base screen, not as steering input.
        String name = getTargetname(target);
        if (name != null) {
            return super.touchDown(event, x, y, pointer, button);
        }
        Logger.log("touchDown " + pointer + " " + movePointer);


        if (target == shootTouchArea) {
            shootPointer = pointer;
            prevShootPoint = new Vector2(x, y);
            // Direction 1 means forward; touchDragged may flip it to -1.
            level.getDigger().setShootTargetDir(1);
        } else if (target == appendTouchArea) {
            // Cleared first because setAppendGestures ignores calls while an append pointer is
            // set.
            appendPointer = -1;
            setAppendGestures(true);
            appendPointer = pointer;
            return super.touchDown(event, x, y, pointer, button);
        } else if (target == navigationTouchArea) {
            movePointer = pointer;
            prevMovePoint = new Vector2(x, y);
            if (level.getSettings().getControlType() == Settings.ControlType.GESTURE) {
                // When appending to an active path, the anchor is the path's previous tile, so the
                // new gesture continues from there rather than from the digger.
                if (isAppendGestures() && level.getDigger().path.isActive()) {
                    int tile = level.getDigger().path.getPrevTile(0);
                    gestureAnchor = new Vector2(level.getDigger().getDrawX(Utils.getTileX(tile)) + level.getTileSize() / 2,
                            level.getDigger().getDrawY(Utils.getTileY(tile)) + level.getTileSize() / 2);
                } else {
                    gestureAnchor = new Vector2(level.getDigger().getDrawX() + level.getTileSize() / 2,
                            level.getDigger().getDrawY() + level.getTileSize() / 2);
                }

                isGestureStarted = false;
            }
        } else {
            return super.touchDown(event, x, y, pointer, button);
        }

        // Returning true claims this pointer, so its drag and up events come back to this
        // listener.
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        Actor target = tutorial.onDragged(event);
        Logger.log("touchDragged " + pointer + " " + movePointer + " " + appendPointer);

        // Dragging against the digger's facing by more than the dead zone aims backwards (-1). For
        // example, facing left with a start x of 100 and a dead zone of 30, a drag to x 131 gives
        // -1.
        if (pointer == shootPointer) {
            switch (level.getDigger().getMoveDir()) {
                case Constants.INDEX_LEFT:
                    level.getDigger().setShootTargetDir(x > prevShootPoint.x + minMoveOffset
                            ? -1 : 1);
                    break;
                case Constants.INDEX_RIGHT:
                    level.getDigger().setShootTargetDir(x < prevShootPoint.x - minMoveOffset
                            ? -1 : 1);
                    break;

                case Constants.INDEX_UP:
                    level.getDigger().setShootTargetDir(y < prevShootPoint.y - minMoveOffset
                            ? -1 : 1);
                    break;

                case Constants.INDEX_DOWN:
                    level.getDigger().setShootTargetDir(y > prevShootPoint.y + minMoveOffset
                            ? -1 : 1);
                    break;
            }
        } else if (movePointer == pointer) {
            // If the finger leaves the navigation area, the move is cancelled rather than
            // followed.
            if (target == navigationTouchArea) {
                if (window.isVisible()) {
                    return;
                }
                Vector2 newPoint = pointsPool[0];
                newPoint.set(x, y);
                if (isGestureStarted
                        || newPoint.dst2(prevMovePoint) > minMoveOffsetSq) {
                    if (level.getSettings().getControlType() == Settings.ControlType.GESTURE) {
                        if (!isGestureStarted) {
                            isGestureStarted = true;
                            // A fresh gesture clears the old one and turns the digger toward the
                            // first drag direction; appending to an active path keeps both.
                            if (!isAppendGestures() || !level.getDigger().path.isActive()) {
                                tutorial.onResetGesture();
                                level.getDigger().resetGesture();
                                int anchorDir = getDirFromVectors(prevMovePoint, newPoint);
                                level.getDigger().turnBackToDir(anchorDir);
                            }
                        }
                        // The offset from touch-down is scaled by the sensitivity: a drag of (40,
                        // 0) at 1.5 places the point at the anchor plus (60, 0).
                        newPoint.sub(prevMovePoint);
                        newPoint.scl(level.getSettings().getGestureSesitivity());
                        // A copy is passed because newPoint is the pooled vector that the next
                        // event overwrites.
                        Vector2 pt = new Vector2(newPoint);
                        pt.add(gestureAnchor);
                        level.getDigger().addGesturePoint(pt);
                    } else if (level.getSettings().getControlType() == Settings.ControlType.JOYSTICK) {
                        int newMoveDir = getDirFromVectors(prevMovePoint, newPoint);

                        level.getDigger().setMoveDirection(newMoveDir);
                        navigationTouchArea.setJoystickPoints(prevMovePoint, newPoint);
                    }
                }
            } else {
                resetMovePointer();
            }
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        Actor target = tutorial.touchUp(event);

        String name = getTargetname(target);
        if (name != null) {
            if ("back".equals(name) || "close".equals(name)) {
                setWindowVisible(false);
                // The state is popped only when the in-game state is on top, so a second back
                // press can't pop another screen.
                if (stateStack.getCurrentState() == GameStateStack.GameState.INGAME) {
                    stateStack.popState();
                }
            } else if ("next".equals(name)) {
                setWindowVisible(false);

                tutorial.nextStep();
            } else if ("nextLevel".equals(name)) {
                tutorial.onLevelChanging();
                // If gotoNextLevel returns false, the upgrade prompt is shown instead of a new
                // level.
                if (level.gotoNextLevel()) {
                    tutorial.onLevelChanged();
                } else {
                    window.setupGetFullVersion("For more levels and a level editor, please upgrade to the full version. " +
                            "Get the full version?");
                }
            } else if ("retry".equals(name)) {
                tutorial.restartLevel();
            }
        }
        Logger.log("touchUp " + pointer + " " + movePointer + " " + appendPointer);
        if (pointer == shootPointer) {
            // Releasing the shoot finger fires, in the direction last set by touchDragged.
            level.getDigger().setState(BaseActor.State.TurnAndShoot);
            shootPointer = -1;
        } else if (pointer == movePointer) {
            Vector2 newPoint = pointsPool[0];
            newPoint.set(x, y);
            if (level.getSettings().getControlType() == Settings.ControlType.JOYSTICK) {
                level.getDigger().setMoveTarget(Constants.NO_MOVE_DIR, 0);
            } else {
                level.getDigger().hideCursor();
            }
            resetMovePointer();
        } else if (pointer == appendPointer) {
            // Must be cleared before setAppendGestures, or the call would be ignored.
            appendPointer = -1;
            setAppendGestures(false);
        }
    }

    public void init(Matrix4 proj) {
        // Overlay tints at 20% alpha: green for steering, red for shooting and blue for appending.
        navigationTouchArea.init(proj, new Color(0f, 1f, 0f, 0.2f));
        shootTouchArea.init(proj, new Color(1f, 0f, 0f, 0.2f));
        appendTouchArea.init(proj, new Color(0f, 0f, 1f, 0.2f));
        resetMovePointer();
    }

    @Override
    public void onScore(int newScore) {
        // Zero-padded to six digits, so 42 shows as 000042; larger scores simply widen the label.
        scoreLabel.setText(String.format("%06d", newScore));
    }

    @Override
    public void onLivesChanged(Digger digger, int liveLeft) {
        livesGroup.clear();
        // A negative count opens the failure window, and the loop below then adds no icons.
        if (liveLeft < 0) {
            window.setupFailed();
        }
        tutorial.onLivesChanged(liveLeft);
        for (int i = 0; i < liveLeft; i++) {

            TextureRegionDrawable drawable = new TextureRegionDrawable(digger.defaultFrame);
            drawable.setMinWidth(Constants.getUpperHudHeight());
            drawable.setMinHeight(Constants.getUpperHudHeight());

            Image image = new Image(drawable);
            livesGroup.addActor(image);
        }
    }

    public boolean isAppendGestures() {
        return appendGestures;
    }

    // Ignored while an append pointer is held down.
    public void setAppendGestures(boolean appendGestures) {
        if (appendPointer == -1) {
            this.appendGestures = appendGestures;
        }

    }


}

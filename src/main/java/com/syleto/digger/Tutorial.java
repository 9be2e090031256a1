/*
 * Runs the scripted tutorial levels named tut_ plus a number. resetTutorial takes that number from
 * the level name, using -1 for any other level. setupCurrentStep then shows the HUD hints and
 * window text for the current number and step, and nextStep and restartLevel move that step.
 * During tutorial 1 the touch callbacks redirect or drop input and advance steps. The game-event
 * callbacks open a failure window with a Retry button when a lesson's rule is broken.
 * onLevelChanging must run before a level switch and onLevelChanged after it, so the previous
 * tutorial number is known.
 */
package com.syleto.digger;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.syleto.digger.entities.BaseEntity;
import com.syleto.digger.entities.Digger;
import com.syleto.digger.level.DiggerLevel;
import com.syleto.digger.ui.IngameHud;

public class Tutorial {
    /**
     * Holds the number parsed from the level name, or -1 for a non-tutorial level; isPassed tests
     * for -1.
     */
    private int tutorialNum;
    private int tutorialStep;
    private IngameHud ingameHud;
    private DiggerLevel level;
    /**
     * Set in tutorial 1 step 0 and cleared on the first finger lift. While it is false, onTouch
     * drops touches in step 2 and a finished path counts as a failure.
     */
    private boolean isTouchExpected;
    private int numGestureResets;
    /**
     * Starts at 0, so onLevelChanged saves nothing until onLevelChanging has run on a tutorial
     * level.
     */
    private int prevTutorialNum;
    /**
     * Loaded on first use and reused on later restarts.
     */
    private Texture hintTex;

    public Tutorial(IngameHud igh, DiggerLevel lvl){
        ingameHud = igh;
        level = lvl;
    }

    /**
     * All three touch areas are hidden first, so highlighting from an earlier step does not carry
     * over. For tut_03, substring(4) gives "03" and parseInt gives 3. Any non-digit text after
     * tut_ throws NumberFormatException.
     */
    public void resetTutorial(){
        ingameHud.navigationTouchArea.setShowArea(false);
        ingameHud.appendTouchArea.setShowArea(false);
        ingameHud.shootTouchArea.setShowArea(false);
        if(level.getCurrentLvlName().startsWith("tut_")){
            tutorialNum = Integer.parseInt(level.getCurrentLvlName().substring(4));
            tutorialStep = 0;
            setupCurrentStep();
        } else {
            tutorialNum = -1;
        }
    }

    public void onLevelChanging() {
        prevTutorialNum = tutorialNum;
    }

    public void onLevelChanged(){
        // This covers -1, the value for regular levels, so the tutorial window does not stay open
        // there.
        if(tutorialNum<=0){
            ingameHud.setWindowVisible(false);
        }
        // When the level being left was a tutorial, the new level becomes the saved start level
        // and the passed-level count is reset to 0.
        if(prevTutorialNum >=1){
            level.getSettings().setLevelName(level.getCurrentLvlName());
            level.getSettings().save();
            level.setLevelsPassed(0);
        }
    }

    private void setupCurrentStep(){
        // Each step starts from the default speed, undoing any speed change made during the
        // previous step.
        BaseEntity.speedCoef=BaseEntity.DEFAULT_SPEED_COEF;
        switch (tutorialNum){
            case 1:
                switch(tutorialStep){
                    case 0:
                        ingameHud.navigationTouchArea.setShowArea(true);
                        ingameHud.window.setupTutorial("Welcome to Digger Touch!\nThis short tutorial guide you through basic features of the game.\n\n" +
                                "To move the digger, please drag your finger in the green area. Your gesture will determine the path that the digger will follow",null);
                        isTouchExpected=true;
                        break;
                    case 1:
                        // The hint image sits in its own table, which is handed to the navigation
                        // area as its group. Tutorial 2 and the default case set the group back to
                        // null.
                        final Table table = new Table();
                        ingameHud.navigationTouchArea.setGroup(table);
                        ingameHud.navigationTouchArea.setShowArea(false);
                        ingameHud.window.setupTutorial("Goal:\nCollect all diamonds with a single gesture.", "Hint: Touch the blue point and then follow the arrows with your finger", "Start");
                        if(hintTex == null) {
                            hintTex = new Texture("data/tutorial1.png");
                        }
                        Image img = new Image(hintTex);
                        // The image side is three tiles scaled by gesture sensitivity. With
                        // 64-pixel tiles and sensitivity 1.5 it is 64*3*1.5 = 288 pixels.
                        img.getDrawable().setMinWidth(level.getTileSize()*3*level.getSettings().getGestureSesitivity());
                        img.getDrawable().setMinHeight(level.getTileSize()*3*level.getSettings().getGestureSesitivity());
                        img.setWidth(ingameHud.navigationTouchArea.getWidth());
                        // onTouch, onDragged and touchUp check for this name to pass touches on
                        // the image to the navigation area.
                        img.setName("hintImg");
                        img.addListener(ingameHud);

                        table.add(img).expand().bottom().right().padBottom(level.getTileSize()/2).padRight(level.getTileSize()/2);
                        // add image

                        ingameHud.navigationTouchArea.sizeChanged();
                        break;
                    case 2:
                        ingameHud.setWindowVisible(false);
                        break;
                }
                break;
            case 2:

                ingameHud.navigationTouchArea.setGroup(null);
                switch(tutorialStep){
                    case 0:
                        ingameHud.window.setupTutorial("Play around for a while to get used to the controls.\nYou have unlimited number of gestures this time :)\nCollect all diamonds to complete the level. Avoid falling objects.", null, "Start");
                        break;
                    case 1:
                        ingameHud.setWindowVisible(false);
                        break;
                }
                break;
            case 3:
                switch(tutorialStep){
                    case 0:
                        // Reset here so that restartLevel, which returns to step 0, also restores
                        // the one free gesture reset.
                        numGestureResets=0;
                        ingameHud.navigationTouchArea.setShowArea(true);
                        ingameHud.appendTouchArea.setShowArea(true);
                        ingameHud.window.setupTutorial("Every subsequent gesture invalidates the currently executed path, and the new path starts from the digger position.\n" +
                                "It is possible to preserve the current path and append the newly gestured moves to its end.", "To do this, hold your finger in the blue area while gesturing with another finger in the green area");
                        ingameHud.window.setWindowOffset(0.1f);
                        break;
                    case 1:
                        ingameHud.navigationTouchArea.setShowArea(false);
                        ingameHud.appendTouchArea.setShowArea(false);
                        ingameHud.window.setupTutorial("Goal:\nCollect all diamonds without stopping the digger's movement.", null, "Start");
                        break;
                }
                break;
            case 4:
                switch(tutorialStep){
                    case 0:
                        ingameHud.shootTouchArea.setShowArea(true);
                        ingameHud.window.setupTutorial("Time to do some shooting! Monsters are spawned in the upper-right corner. " +
                                "They are limited number, so if you kill them all, the level is complete.", "Tap the red area to shoot.");
                        break;
                    case 1:
                        ingameHud.shootTouchArea.setShowArea(false);
                        ingameHud.window.setupTutorial("Goal:\nKill the monster.", null);
                        break;
                }
                break;
            case 5:
                switch(tutorialStep){
                    case 0:
                        ingameHud.shootTouchArea.setShowArea(true);
                        ingameHud.window.setupTutorial("One last control to show you: while moving forward, you will often need to quickly turn around and shoot a monster approaching you.\n" +
                                "To do that, touch the red area and swipe to the direction opposite to your movement", null);
                        break;
                    case 1:
                        ingameHud.shootTouchArea.setShowArea(false);
                        ingameHud.window.setupTutorial("Run from the monster until your bullet reload, then turn around and shoot", null);
                        // In line with the window text, the digger starts this step without a
                        // bullet and with a cooldown of RESTART_DELAY.
                        level.getDigger().removeBullet();
                        level.getDigger().startBulletCooldown(Constants.RESTART_DELAY);
                        break;
                }
                break;
            // Reached for -1 and for any number without a script, so regular levels show no hint
            // window.
            default:
                ingameHud.navigationTouchArea.setGroup(null);
                ingameHud.setWindowVisible(false);
                break;
        }


    }
    /**
     * Returns the actor that should receive the touch, or null to drop it. In tutorial 1 step 0
     * only the actor named next gets through, so the digger cannot be steered before the intro is
     * closed.
     */
    public Actor onTouch(InputEvent event) {
        Actor touchedActor = null;
        switch (tutorialNum){
            case 1:
                switch(tutorialStep){
                    case 0:
                        if("next".equals(event.getTarget().getName())) {
                            touchedActor = event.getTarget();
                        }
                        break;
                    case 1:
                        String targetName = IngameHud.getTargetname(event.getTarget());
                        if("next".equals(targetName)) {
                            touchedActor = event.getTarget();
                        } else if("hintImg".equals(targetName)) {
                            nextStep();
                            touchedActor = ingameHud.navigationTouchArea;
                        } else {
                            // Any other touch also moves on to step 2, which hides the window, and
                            // the touch keeps its own target.
                            nextStep();
                            touchedActor = event.getTarget();
                        }
                        break;
                    case 2:
                        // Once the finger has been lifted, further touches are dropped, which
                        // limits the lesson to a single gesture.
                        if(isTouchExpected) {
                            if("hintImg".equals(event.getTarget().getName())){
                                touchedActor = ingameHud.navigationTouchArea;
                            } else {
                                touchedActor = event.getTarget();
                            }
                        }
                        break;
                    default:
                        touchedActor = event.getTarget();
                        break;
                }
                break;
            default:
                touchedActor = event.getTarget();
        }
        return touchedActor;
    }

    public boolean isPassed() {
        return tutorialNum ==-1;
    }

    public void nextStep() {
        tutorialStep++;
        setupCurrentStep();
    }

    /**
     * tutorialNum is kept, so the same lesson restarts at step 0 with fresh terrain and entities.
     */
    public void restartLevel() {

        level.initTerrain();
        level.loadEntities();
        tutorialStep=0;
        setupCurrentStep();
    }

    /**
     * In tutorial 1 steps 1 and 2, drags over the hint image go to the navigation area so the
     * gesture keeps steering. Every other drag keeps its target.
     */
    public Actor onDragged(InputEvent event) {
        switch (tutorialNum) {
            case 1:
                switch (tutorialStep) {
                    case 1:
                    case 2:
                        if ("hintImg".equals(event.getTarget().getName())) {
                            return ingameHud.navigationTouchArea;
                        } else {
                            return event.getTarget();
                        }
                    default:
                        return event.getTarget();
                }

            default:
                return event.getTarget();
        }
    }

    public Actor touchUp(InputEvent event) {

        switch (tutorialNum){
            case 1:
                switch(tutorialStep){
                    case 1:
                    case 2:
                        // Lifting the finger ends the one allowed gesture. If the digger's path is
                        // then inactive and the level is not complete, the attempt fails at once;
                        // otherwise onPathFinished decides when the path ends.
                        String targetName = IngameHud.getTargetname(event.getTarget());
                        if(!"next".equals(targetName)) {
                            Logger.log("isTouchExpected=false");
                            isTouchExpected=false;
                            if (!level.isComplete() && !level.getDigger().path.isActive()) {
                                failLvl1();
                            }
                        }
                        break;
                    default:
                }
            default:
        }
        return event.getTarget();
    }

    /**
     * Tutorials 1 to 4 show the same short message. Tutorial 5 explains how to replay the
     * tutorial, and regular levels use the window's default win setup.
     */
    public void levelComplete() {
        switch (tutorialNum) {
            case 1:
                ingameHud.window.setupWin("Well done!", true);
                break;
            case 2:
            case 3:
            case 4:
                ingameHud.window.setupWin("Well done!", true);
                break;
            case 5:
                ingameHud.window.setupWin("Tutorial complete! Ready for real action? Press next to start the first level. To replay the tutorial, go to settings and set \"Start level\" to tut_01", false);
                break;
            default:
                ingameHud.window.setupWin();
                break;
        }
    }

    public void onPathFinished() {
        switch (tutorialNum) {
            case 1:
                    // Fails only after the finger is up, matching the check in touchUp.
                    if (!level.isComplete() && !isTouchExpected) {
                        failLvl1();
                    }
                break;
            case 3:
                if (!level.isComplete()) {
                    failLvl3();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each failure builds a new skin and a Retry button named retry.
     */
    private void failLvl1() {
        Skin skin = ingameHud.createDefaultSkin();
        TextButton b = new TextButton("Retry", skin);
        b.setName("retry");
        ingameHud.window.setupFailed("Failed. Please try again.\n" +
                "The goal is to collect all diamonds without lifting your finger", b);
    }

    private void failLvl3() {
        Skin skin = ingameHud.createDefaultSkin();
        TextButton b = new TextButton("Retry", skin);
        b.setName("retry");
        ingameHud.window.setupFailed("The digger stopped before collecting all diamonds. Please try again", b);
    }

    public void onLivesChanged(int liveLeft) {
        switch(tutorialNum){
            case 2:
            case 4:
            case 5:
                // Example: losing a life so that one or none is left shows the failure window at
                // once.
                if(liveLeft<=1) {
                    Skin skin = ingameHud.createDefaultSkin();
                    TextButton b = new TextButton("Retry", skin);
                    b.setName("retry");
                    ingameHud.window.setupFailed("Failed.", b);
                }
                break;
        }
    }

    public void onResetGesture() {
        switch(tutorialNum){
            case 3:
                if(!level.isComplete()){
                    // On the first reset the counter goes from 0 to 1 and play continues; the
                    // second reset finds 1 and fails the level.
                    if(numGestureResets>0) {
                        failLvl3();
                    } else {
                        numGestureResets++;
                    }
                }
                break;
        }
    }

    /**
     * Places the digger on a fixed tile for each tutorial, turning it right first in tutorials 4
     * and 5. Tutorial 2 and regular levels use the default tile.
     */
    public void setDiggerPosition(final Digger digger) {
        switch (tutorialNum){
            case 1:
                level.setActorInTile(7,5, digger);
                break;
            case 3:
                level.setActorInTile(0,8, digger);
                break;
            case 4:
                digger.setMoveDir(Constants.INDEX_RIGHT);
                level.setActorInTile(7,0, digger);
                break;
            case 5:
                digger.setMoveDir(Constants.INDEX_RIGHT);
                level.setActorInTile(11,0, digger);
                break;
            default:
                level.setActorInTile(7,9, digger);
                break;
        }
    }
}

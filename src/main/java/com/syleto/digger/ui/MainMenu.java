/*
 * Shows the main menu: a full-screen table of buttons plus a music checkbox. Each control is named
 * after an EButton constant, and touchUp maps the touched actor's name, or its parent's name, back
 * to that enum. Most buttons push a game state onto the shared stack, while the checkbox stores
 * the music setting and starts or stops the main theme.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.syleto.digger.Constants;
import com.syleto.digger.GameStateStack;
import com.syleto.digger.Settings;

public class MainMenu extends BaseScreen {
    Settings settings;

    public MainMenu(Settings settings, GameStateStack stack, Texture uiTex) {
        super(uiTex);
        this.settings = settings;
        TextButton playButton;
        mmGroup = new Table();
        stateStack = stack;
        Skin skin = createDefaultSkin();

        float PADDING = 10 * Constants.getScreenDensity();
        playButton = new TextButton("Play", skin);
        playButton.setName(EButton.PLAY.name());
        setupButton(playButton);
        // Play expands toward the bottom and Donate toward the top, so spare height is split above
        // and below the column and the buttons stay centred as a block.
        mmGroup.add(playButton).expand().center().bottom().pad(PADDING);
        mmGroup.row();

        TextButton settingsButton = new TextButton("Settings", skin);
        settingsButton.setName(EButton.SETTINGS.name());
        setupButton(settingsButton);
        mmGroup.add(settingsButton).center().pad(PADDING);
        mmGroup.row();

        TextButton editorButton = new TextButton("Level Editor", skin);
        editorButton.setName(EButton.EDITOR.name());
        setupButton(editorButton);
        mmGroup.add(editorButton).center().pad(PADDING);
        mmGroup.row();

        TextButton credits = new TextButton("Credits", skin);
        credits.setName(EButton.CREDITS.name());
        setupButton(credits);
        mmGroup.add(credits).center().pad(PADDING);
        mmGroup.row();

        TextButton donate = new TextButton("Donate & Contact", skin);
        donate.setName(EButton.DONATE.name());
        setupButton(donate);
        mmGroup.add(donate).expand().center().top().pad(PADDING);
        mmGroup.row();

        musicCheckBox = new CheckBox("Music", skin);
        musicCheckBox.setName(EButton.MUSIC.name());
        musicCheckBox.setChecked(settings.isMusicOn());
        // The checkbox image is sized in proportion to screen density.
        musicCheckBox.getImageCell().minSize(40 * Constants.getScreenDensity() / 3, 40 * Constants.getScreenDensity() / 3);
        musicCheckBox.getImageCell().padRight(3);
        mmGroup.add(musicCheckBox).expand(true, false).bottom().right().pad(PADDING);

        stage.addActor(mmGroup);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        mmGroup.setPosition(0, 0);
        mmGroup.setSize(width, height);
        stage.getViewport().setWorldSize(width, height);
        // Passing true centres the camera, so stage coordinates run from 0 to width and from 0 to
        // height in pixels.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        if (event.isCancelled()) {
            return;
        }
        Actor target = event.getTarget();
        String n = target.getName();
        // A touch on a button's inner label lands on the unnamed child, so the parent's name is
        // used instead.
        if (n == null && target.getParent() != null) {
            n = target.getParent().getName();
        }
        if (n != null) {
            // valueOf throws for any name that isn't an EButton constant, so every named actor on
            // this stage must use one.
            EButton clicked = EButton.valueOf(n);
            switch (clicked) {
                case PLAY:
                    stateStack.pushState(GameStateStack.GameState.INGAME);
                    break;

                case SETTINGS:
                    stateStack.pushState(GameStateStack.GameState.SETTINGS);
                    break;

                case EDITOR:
                    stateStack.pushState(GameStateStack.GameState.EDITOR);
                    break;

                case DOWNLOADD_FULL:
                    gotoDownloadFullVersion();
                    break;
                case CREDITS:
                    stateStack.pushState(GameStateStack.GameState.CREDITS);
                    break;
                case DONATE:
                    stateStack.pushState(GameStateStack.GameState.DONATE);
                    break;

                case MUSIC:
                    // Reads the checkbox state and saves it, then starts or stops the theme only
                    // if it has been loaded.
                    settings.setMusicOn(musicCheckBox.isChecked());
                    if (stateStack.mainTheme != null) {
                        if (settings.isMusicOn()) {
                            stateStack.mainTheme.play();
                        } else {
                            stateStack.mainTheme.stop();
                        }
                    }
                    break;

            }
        }
    }

    public void dispose() {

    }

    private enum EButton {
        PLAY,
        SETTINGS,
        EDITOR,
        DOWNLOADD_FULL,
        CREDITS,
        DONATE,
        MUSIC,
    }

    /**
     * Kept as a field so touchUp can read its checked state.
     */
    private CheckBox musicCheckBox;
    private Table mmGroup;
}

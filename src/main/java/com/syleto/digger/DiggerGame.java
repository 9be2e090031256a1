/*
 * Builds the game at startup: it loads the settings and the start level, makes the shared UI
 * texture and batch, creates every screen around one GameStateStack, and wires one tutorial to
 * both the HUD and the level. It listens to that stack, so each change of state reloads or keeps
 * the level depending on the state it came from. Render clears to the terrain colour, advances the
 * level only in play, draws the land and the level, then draws the current screen on top. Settings
 * are written when the app pauses, and the desktop backend also pauses before disposing.
 */
package com.syleto.digger;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.syleto.digger.GameStateStack.GameState;
import com.syleto.digger.level.DiggerLevel;
import com.syleto.digger.ui.BaseScreen;
import com.syleto.digger.ui.CreditsScrn;
import com.syleto.digger.ui.DonateScrn;
import com.syleto.digger.ui.Editor;
import com.syleto.digger.ui.IngameHud;
import com.syleto.digger.ui.MainMenu;
import com.syleto.digger.ui.SettingsScrn;

/**
 * Creates the level, the screens and the tutorial, joins them and runs the current state.
 */
public class DiggerGame implements ApplicationListener, GameStateStack.StateChangeListener {
    /**
     * Lives given when a game starts from the menu; the tests expect the HUD to show three.
     */
    private static final int NEW_GAME_LIVES = 3;

    Settings settings;
    DiggerLevel level;
    GameStateStack stateStack;
    private Texture uiTex;
    private SpriteBatch batch;
    /**
     * State from the previous stateChanged call; it is null until the first push, so only a change
     * from MENU counts as a new game or a fresh editor session.
     */
    private GameState prevState;

    @Override
    public void create() {
        settings = Settings.loadSettings();
        level = new DiggerLevel(settings);
        level.load(settings.getLevelName());
        level.arrowTex = new Texture(Gdx.files.internal("data/arrow.png"));
        uiTex = new Texture(Gdx.files.internal("data/ui.png"));
        batch = new SpriteBatch();

        stateStack = new GameStateStack();
        // All screens share stateStack for switching states and uiTex for their images; uiTex is
        // disposed here in dispose.
        stateStack.mainMenu = new MainMenu(settings, stateStack, uiTex);
        stateStack.ingameHud = new IngameHud(stateStack, level, uiTex);
        stateStack.editor = new Editor(settings, level, stateStack, uiTex);
        stateStack.settingsScrn = new SettingsScrn(settings, stateStack);
        stateStack.creditsScrn = new CreditsScrn(stateStack);
        stateStack.donateScrn = new DonateScrn(stateStack);

        // One tutorial is shared: the level and the HUD both hold it, and the HUD also receives
        // the digger's events.
        Tutorial tutorial = new Tutorial(stateStack.ingameHud, level);
        level.tutorial = tutorial;
        stateStack.ingameHud.tutorial = tutorial;
        level.getDigger().diggerListener = stateStack.ingameHud;

        stateStack.mainTheme = Gdx.audio.newMusic(Gdx.files.internal("data/theme.wav"));
        stateStack.mainTheme.setLooping(true);
        if (settings.isMusicOn()) {
            stateStack.mainTheme.play();
        }
        // The listener is added before the first push, so stateChanged sees MENU and prevState is
        // set before any INGAME or EDITOR change.
        stateStack.addListener(this);
        stateStack.pushState(GameState.MENU);
    }

    @Override
    public void stateChanged(GameState newState) {
        // Play entered from the menu starts a new game: the start level is reloaded, score, levels
        // passed and lives are reset, and the HUD is told the score is 0. Entered from elsewhere,
        // such as the editor's Play, the level stays as it is, so an edited level can be tried.
        if (newState == GameState.INGAME) {
            if (prevState == GameState.MENU) {
                level.load(settings.getLevelName());
                level.setLevelsPassed(0);
                level.getDigger().resetScore();
                stateStack.ingameHud.onScore(0);
                level.getDigger().setLivesLeft(NEW_GAME_LIVES);
            }
            // The tutorial restarts and editing is switched off on every entry into play.
            level.tutorial.resetTutorial();
            level.setEditMode(false);
        } else if (newState == GameState.EDITOR) {
            // A fresh editor session reloads the start level; returning from play keeps the edits.
            if (prevState == GameState.MENU) {
                level.load(settings.getLevelName());
                stateStack.editor.resetControls();
            }
            level.setEditMode(true);
        }
        // Recorded last so the next call compares against the state just entered.
        prevState = newState;
    }

    @Override
    public void resize(int width, int height) {
        // The level fills the window below the upper HUD; at 1280x720 its height is 720 minus that
        // HUD height. The terrain is then rebuilt for the new size.
        level.setBounds(0, 0, width, height - Constants.getUpperHudHeight());
        level.recreateTerrain();
        // One pixel projection with y up is shared by the batch, the HUD and the editor.
        Matrix4 proj = batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        batch.setProjectionMatrix(proj);
        stateStack.ingameHud.init(proj);
        stateStack.editor.init(proj);
        for (BaseScreen screen : new BaseScreen[]{stateStack.mainMenu, stateStack.ingameHud, stateStack.editor,
                stateStack.settingsScrn, stateStack.creditsScrn, stateStack.donateScrn}) {
            screen.resize(width, height);
        }
    }

    @Override
    public void render() {
        Color background = level.getTerrainType().getBackgroundColor();
        Gdx.gl.glClearColor(background.r, background.g, background.b, background.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        GameState state = stateStack.getCurrentState();
        // Only play advances the level; the editor draws it frozen. Other states draw only their
        // screen over the cleared background.
        if (state == GameState.INGAME || state == GameState.EDITOR) {
            if (state == GameState.INGAME) {
                level.update(Gdx.graphics.getDeltaTime());
            }
            batch.begin();
            // The land texture fills the strip from the top of the rendered terrain to the top of
            // the window, stretched to that height from its full texture height.
            float landY = level.getY() + level.getTerrain().getRenderedH();
            int landW = level.getTerrain().getTextureW();
            batch.draw(level.landTex, level.getX(), landY, landW, Gdx.graphics.getHeight() - landY,
                    0, 0, landW, level.landTex.getHeight(), false, false);
            level.draw(batch);
            batch.end();
        }
        // The screen is drawn last, on top of the level.
        stateStack.getCurrentScreen().render();
    }

    @Override
    public void pause() {
        settings.save();
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        level.dispose();
        uiTex.dispose();
        batch.dispose();
        stateStack.mainTheme.dispose();
    }
}

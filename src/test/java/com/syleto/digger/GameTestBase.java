/*
 * Shared harness for the game's UI tests: it runs one LWJGL app per test class, driven from the
 * JUnit thread. Every read and every input is posted to the render thread through onGl and waited
 * for, so frames count as round trips and time is counted at 60 frames per second. tap and drag
 * feed raw touches to the current stage, tileCentre and gesture map level tiles to screen points,
 * and play swaps lvl_01's tiles for a test layout. Exceptions thrown on the render thread are kept
 * and fail the class at the end.
 */
package com.syleto.digger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.syleto.digger.entities.Digger;
import com.syleto.digger.level.DiggerLevel;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Starts DiggerGame in an LWJGL window as DesktopLauncher does (1280x720), except that exit leaves
 * the JVM running. Input reaches the current stage as the backend gives it: screen coordinates, y
 * down. Preferences go to a fresh home folder; levels saved by the editor go under the working
 * folder that surefire sets, and both are deleted afterwards.
 */
public abstract class GameTestBase {
    protected static final int WIDTH = 1280;
    protected static final int HEIGHT = 720;
    protected static final File HOME;
    protected static DiggerGame game;
    /**
     * Set by the default handler when any thread dies with an exception, most often the render
     * thread; checked when the class ends.
     */
    protected static Throwable mainLoopFailure;

    static {
        try {
            HOME = Files.createTempDirectory("digger-home").toFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // user.home is changed before the game starts, so the preferences the game reads and
        // writes land in the temporary folder.
        System.setProperty("user.home", HOME.getPath());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> mainLoopFailure = e);
    }

    @BeforeClass
    public static void startGame() {
        // Levels left by an earlier run are removed so the level lists start clean.
        deleteTree(new File(Settings.LEVEL_DIR));
        startApp();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        if (Gdx.app != null) {
            exitApp();
        }
        assertNull(mainLoopFailure);
        deleteTree(new File(Settings.LEVEL_DIR));
        deleteTree(HOME);
    }

    protected static void startApp() {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = WIDTH;
        config.height = HEIGHT;
        config.forceExit = false;
        game = new DiggerGame();
        new LwjglApplication(game, config);
        // Three frames let create and the first resize run before a test reads the screens.
        frames(3);
    }

    /** Closes the window as the backend does (pause, dispose) and waits for its thread to end. */
    protected static void exitApp() throws InterruptedException {
        // The thread is found before exit, while it still runs. Once it has joined, Gdx.app is
        // cleared so stopGame does not exit twice and startApp can run again.
        Thread loop = mainLoopThread();
        Gdx.app.exit();
        loop.join(10000);
        Gdx.app = null;
    }

    private static Thread mainLoopThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("LWJGL Application".equals(t.getName())) {
                return t;
            }
        }
        throw new IllegalStateException("no LWJGL thread");
    }

    /**
     * Children are deleted first, because File.delete fails on a folder that is not empty; a
     * missing path is ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Runs on the render thread between frames and returns its result. */
    protected static <T> T onGl(Callable<T> call) {
        // A FutureTask runs the call when the render loop handles posted runnables, and it keeps
        // the result or the exception.
        FutureTask<T> task = new FutureTask<T>(call);
        Gdx.app.postRunnable(task);
        try {
            // Waits at most 20 seconds. A failure inside the call comes out as its cause wrapped
            // in a GdxRuntimeException, so assertions made on the render thread still fail the
            // test.
            return task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new GdxRuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    protected static void onGl(final Runnable run) {
        onGl(() -> {
            run.run();
            return null;
        });
    }

    /** Waits until the game has rendered n more frames. */
    protected static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // An empty task returns only after the render loop has handled it, which happens once
            // per frame.
            onGl(() -> null);
        }
    }

    protected static void seconds(float s) {
        // Assumes 60 frames per second, so 0.5 s is 30 frames.
        frames((int) (s * 60));
    }

    /** Resizes the window, as a user does, and waits until the game has been laid out for it. */
    protected static void resizeWindow(final int width, final int height) {
        onGl(() -> Gdx.graphics.setDisplayMode(width, height, false));
        frames(3);
    }

    /** The current screen's stage; call it on the render thread. */
    protected static Stage stage() {
        // Relies on the input processor being the current screen's Stage.
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** Finds a named actor on the current stage; its centre in screen coordinates. */
    protected static Vector2 screenPos(final String name) {
        return onGl(() -> {
            Actor a = stage().getRoot().findActor(name);
            assertNotNull(name, a);
            return centre(a);
        });
    }

    /**
     * The actor's centre in screen coordinates, where the stage's camera draws it on the window.
     * Call it on the render thread.
     */
    protected static Vector2 centre(Actor a) {
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        // The camera projects onto the full window with y up; subtracting from the height gives
        // the y-down coordinates that touch events take, so a centre drawn at y=100 in a 720-high
        // window is touched at y=620.
        Vector3 drawn = stage().getCamera().project(new Vector3(p.x, p.y, 0), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        return p.set(drawn.x, Gdx.graphics.getHeight() - drawn.y);
    }

    protected static void click(String name) {
        tap(screenPos(name), 0);
        frames(2);
    }

    protected static void tap(Vector2 p, int pointer) {
        touchDown(p.x, p.y, pointer);
        touchUp(p.x, p.y, pointer);
    }

    protected static void touchDown(final float x, final float y, final int pointer) {
        // Events go straight to the input processor with button 0, without passing through the
        // backend's input polling.
        onGl(() -> Gdx.input.getInputProcessor().touchDown((int) x, (int) y, pointer, 0));
    }

    protected static void touchDragged(final float x, final float y, final int pointer) {
        onGl(() -> Gdx.input.getInputProcessor().touchDragged((int) x, (int) y, pointer));
    }

    protected static void touchUp(final float x, final float y, final int pointer) {
        onGl(() -> Gdx.input.getInputProcessor().touchUp((int) x, (int) y, pointer, 0));
    }

    /** Screen position of the centre of a level tile; call it on the render thread. */
    protected static Vector2 tileCentre(int tx, int ty) {
        // Reuses the digger's draw position for a tile so the point matches where tiles are drawn;
        // y is flipped against the 720 window height.
        float ts = game.level.getTileSize();
        float x = game.level.getDigger().getDrawX(tx) + ts / 2;
        float y = game.level.getDigger().getDrawY(ty) + ts / 2;
        return new Vector2(x, HEIGHT - y);
    }

    /** Back to the menu, the start level set in the settings, then Play. */
    protected static void newGame(final String levelName) {
        toMenu();
        onGl(() -> game.settings.setLevelName(levelName));
        click("PLAY");
    }

    /** Back to the menu as the Back buttons do, a hidden HUD window included. */
    protected static void toMenu() {
        onGl(() -> {
            game.stateStack.ingameHud.setWindowVisible(false);
            // Runs as one task on the render thread, so no frame is drawn between pops; the loop
            // stops once MENU is current.
            while (game.stateStack.getCurrentState() != GameStateStack.GameState.MENU) {
                game.stateStack.popState();
            }
        });
    }

    /** Clicks through the tutorial's windows until the level runs. */
    protected static void startPlaying() {
        // Each 'next' click advances the tutorial by one window; the loop ends once no window is
        // shown.
        while (onGl(() -> game.stateStack.ingameHud.window.isVisible())) {
            click("next");
        }
    }

    /** Presses at from, drags to to in small steps and leaves the finger down. */
    protected static void drag(int pointer, Vector2 from, Vector2 to) {
        touchDown(from.x, from.y, pointer);
        // About one step per 10 pixels, one frame each: a 35-pixel drag takes 4 steps.
        int steps = (int) (from.dst(to) / 10) + 1;
        for (int i = 1; i <= steps; i++) {
            touchDragged(from.x + (to.x - from.x) * i / steps, from.y + (to.y - from.y) * i / steps, pointer);
            frames(1);
        }
    }

    /** Whether the HUD's window shows a button of that name; call it on the render thread. */
    protected static boolean windowHas(String buttonName) {
        return game.stateStack.ingameHud.window.isVisible()
                && game.stateStack.ingameHud.window.content.findActor(buttonName) != null;
    }

    /**
     * Gestures are drawn around this point, in screen coordinates.
     */
    protected static final Vector2 NAVIGATION = new Vector2(500, 400);
    protected static final Vector2 SHOOT = new Vector2(200, 200);
    /**
     * One row of 15 soil tiles.
     */
    protected static final String SOIL = "...............";

    /**
     * Plays lvl_01 with its tiles replaced by the rows ('.' soil, '-' '|' '+' tunnels, 'B' bag,
     * 'D' diamond) and the given alien numbers. The digger starts at (7,9).
     */
    protected static void play(final int totalAliens, final int aliveAliens, final String... rows) {
        newGame("lvl_01");
        onGl(() -> {
            DiggerLevel level = game.level;
            // Rows are indexed by y from 0 to 9 and must hold 15 characters each. '.' becomes '_'
            // so that indexOf gives 0 for soil, then 1 to 5 for '-', '|', '+', 'B' and 'D'.
            for (int y = 0; y < 10; y++) {
                for (int x = 0; x < 15; x++) {
                    level.setTileType(x, y, (byte) "_-|+BD".indexOf(rows[y].charAt(x) == '.' ? '_' : rows[y].charAt(x)), false);
                }
            }
            // The alien numbers are set before the terrain and the entities are initialised again
            // from the new tiles.
            level.getParams().totalAliensNumber = totalAliens;
            level.getParams().aliveAliensNumber = aliveAliens;
            level.initTerrain();
            level.loadEntities();
        });
    }

    /**
     * Draws a gesture in the navigation area from the digger's tile through the centres of the
     * given tiles ({x, y} pairs), and leaves the finger down at its end.
     */
    protected static Vector2 gesture(int pointer, int[]... tiles) {
        Digger digger = game.level.getDigger();
        // Tile centres are taken relative to the digger's tile and moved onto NAVIGATION, so a
        // tile one step left of the digger becomes a point one tile width left of NAVIGATION.
        Vector2 origin = onGl(() -> tileCentre(digger.getPosX(), digger.getPosY()));
        Vector2 from = new Vector2(NAVIGATION);
        touchDown(from.x, from.y, pointer);
        for (int[] tile : tiles) {
            Vector2 to = onGl(() -> tileCentre(tile[0], tile[1])).sub(origin).add(NAVIGATION);
            int steps = (int) (from.dst(to) / 10) + 1;
            for (int i = 1; i <= steps; i++) {
                touchDragged(from.x + (to.x - from.x) * i / steps, from.y + (to.y - from.y) * i / steps, pointer);
                frames(1);
            }
            from = to;
        }
        // The finger stays down at the last point; the caller lifts it with touchUp.
        return from;
    }

    /** Number of life icons in the HUD; call it on the render thread. */
    protected static int livesShown() {
        // The lives display is taken to be the HorizontalGroup of a Label and a group of icons;
        // the number of children in that second group is the count.
        for (Actor a : stage().getRoot().getChildren()) {
            if (a instanceof HorizontalGroup && ((HorizontalGroup) a).getChildren().size == 2
                    && ((HorizontalGroup) a).getChildren().first() instanceof Label) {
                return ((Group) ((HorizontalGroup) a).getChildren().get(1)).getChildren().size;
            }
        }
        throw new IllegalStateException("no HUD");
    }

    /** Waits up to the given seconds for the condition, checked between frames. */
    protected static boolean within(float seconds, Callable<Boolean> condition) {
        // Checks once per frame, so within(4, ...) makes up to 240 checks.
        for (int i = 0; i < seconds * 60; i++) {
            if (onGl(condition)) {
                return true;
            }
        }
        return false;
    }

    protected static GameStateStack.GameState state() {
        return onGl(() -> game.stateStack.getCurrentState());
    }
}

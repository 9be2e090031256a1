/*
 * Checks level progression and the first tutorials by playing them through simulated touches.
 * diamondsInLevel counts diamonds over a 15-by-10 tile grid and gives the expected count after a
 * load or a retry. The tests start a level with newGame, then click HUD window buttons or draw in
 * the navigation area. Score, path and window state are read back through onGl.
 */
package com.syleto.digger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.entities.Digger;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LevelsTest extends GameTestBase {

    /**
     * Held down by pointer 1 while pointer 2 draws, so the new drag is added to the earlier path.
     */
    private static final Vector2 APPEND = new Vector2(200, 650);

    /**
     * Scans columns 0 to 14 and rows 0 to 9 and counts each cell whose getDiamond result is not
     * null.
     */
    private static int diamondsInLevel() {
        int n = 0;
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 10; y++) {
                if (game.level.getDiamond(x, y) != null) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void nextWalksTheLevelListAndWrapsFromTheLastLevelToLvl05() {
        newGame("tut_01");
        List<String> expected = new ArrayList<String>();
        for (String name : onGl(Settings::getLevelsList)) {
            expected.add(name);
        }
        // Each nextLevel click leaves the current level, so the expected names are the list
        // shifted by one. lvl_05 is added at the end for the wrap from the last level.
        expected.remove(0);
        expected.add("lvl_05");
        for (final String name : expected) {
            // setupWin puts the HUD window in its win layout, so nextLevel can be clicked without
            // playing the level.
            onGl(() -> game.stateStack.ingameHud.window.setupWin());
            click("nextLevel");
            assertEquals(name, onGl(() -> game.level.getCurrentLvlName()));
            byte[] file = Gdx.files.internal(Settings.getInternalLevelName(name)).readBytes();
            int diamonds = 0;
            // Counts the bytes equal to 5 from index 7 on in the level file. That count must equal
            // the diamonds the loaded level reports, and the level name is the failure message.
            for (int i = 7; i < file.length; i++) {
                diamonds += file[i] == 5 ? 1 : 0;
            }
            assertEquals(name, diamonds, (int) onGl(LevelsTest::diamondsInLevel));
        }
        // After the wrap, the settings must hold lvl_01 even though lvl_05 is the level on screen.
        assertEquals("lvl_01", onGl(() -> game.settings.getLevelName()));
    }

    @Test
    public void tutorial1OneGestureCollectsTheDiamondsAndCompletesIt() {
        newGame("tut_01");
        click("next");
        // From 1001 to 1002 wide the green area moves by a pixel and keeps its size: the hint
        // moves with it.
        for (int width : new int[]{1001, 1002}) {
            resizeWindow(width, HEIGHT);
        }
        // After the 1002-pixel resize, the navigation area group must start at x 334.
        assertEquals(334, onGl(() -> game.stateStack.ingameHud.navigationTouchArea.getGroup().getX()), 0);
        resizeWindow(WIDTH, HEIGHT);
        startPlaying();
        // The gesture to tile (10, 5) stays held until the level completes, and only then is the
        // finger lifted. The expected score is 75.
        Vector2 to = gesture(0, new int[]{10, 5});
        assertTrue(within(5, () -> game.level.isComplete()));
        touchUp(to.x, to.y, 0);
        assertTrue(within(3, () -> windowHas("nextLevel")));
        assertEquals(75, (int) onGl(() -> game.level.getDigger().getScore()));
    }

    @Test
    public void tutorial1FailsWhenTheFingerIsLiftedEarly() {
        newGame("tut_01");
        startPlaying();
        // The finger is lifted at (8, 5), before the level is complete, so the retry window must
        // show. Retrying must restore all 3 diamonds.
        Vector2 to = gesture(0, new int[]{8, 5});
        touchUp(to.x, to.y, 0);
        assertTrue(within(5, () -> windowHas("retry")));
        click("retry");
        assertEquals(3, (int) onGl(LevelsTest::diamondsInLevel));
    }

    @Test
    public void tutorial3AppendedGestureKeepsThePathAndASecondFreshGestureFails() {
        newGame("tut_03");
        startPlaying();
        // One tile step in screen units, the difference between two neighbouring tile centres, so
        // the drags below are whole numbers of tiles.
        Vector2 tile = onGl(() -> tileCentre(1, 8).sub(tileCentre(0, 8)));
        Vector2 to = new Vector2(NAVIGATION).mulAdd(tile, 4);
        drag(0, NAVIGATION, to);
        touchUp(to.x, to.y, 0);

        // Pointer 1 holds APPEND while pointer 2 draws three tiles. Afterwards, path tile 0 must
        // come after (7, 8), and no window may show.
        touchDown(APPEND.x, APPEND.y, 1);
        to = new Vector2(NAVIGATION).mulAdd(tile, 3);
        drag(2, NAVIGATION, to);
        touchUp(to.x, to.y, 2);
        touchUp(APPEND.x, APPEND.y, 1);
        Digger digger = game.level.getDigger();
        assertEquals(Utils.getTileIndex(7, 8), (int) onGl(() -> digger.path.getPrevTile(0)));
        assertFalse(onGl(() -> game.stateStack.ingameHud.window.isVisible()));

        // A fresh two-tile gesture, drawn without APPEND held, must fail the level.
        to = new Vector2(NAVIGATION).mulAdd(tile, 2);
        drag(0, NAVIGATION, to);
        touchUp(to.x, to.y, 0);
        assertTrue(onGl(() -> windowHas("retry")));
    }

    @Test
    public void tutorial4ShotKillsTheAlienAndCompletesIt() {
        newGame("tut_04");
        startPlaying();
        // The shot is fired only after the single alien exists, and killing it must give a score
        // of 250.
        assertTrue(within(2, () -> game.level.getAliens().size() == 1));
        tap(SHOOT, 0);
        assertTrue(within(5, () -> windowHas("nextLevel")));
        assertEquals(250, (int) onGl(() -> game.level.getDigger().getScore()));
    }
}

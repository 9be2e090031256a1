/*
 * Checks aliens on layouts built by play: they spawn up to the alive limit, kill the digger, and
 * the level restarts with a life lost; game over returns to the menu; and an extra life is given
 * at 20000 points.
 */
package com.syleto.digger;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.entities.BaseActor;
import com.syleto.digger.entities.Digger;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AliensTest extends GameTestBase {

    /**
     * Row 0 is a tunnel from x=5 to the '+' at x=14, where aliens appear; row 9 has a diamond at
     * x=0.
     */
    private static final String[] CORRIDOR = {".....---------+", SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, "D.............."};

    private static void diggerAt(final int x, final int y) {
        onGl(() -> game.level.setActorInTile(x, y, game.level.getDigger()));
    }

    @Test
    public void aliensSpawnUpToTheLevelNumbersChaseAndKillTheDiggerAndTheLevelRestartsWithALifeLess() {
        play(3, 2, CORRIDOR);
        int textures = onGl(Texture::getNumManagedTextures);
        diggerAt(5, 0);
        Digger digger = game.level.getDigger();
        assertTrue(within(1, () -> game.level.getAliens().size() == 1
                && game.level.getAliens().get(0).getPosX() >= 13 && game.level.getAliens().get(0).getPosY() == 0));
        int most = 0;
        // Runs up to six seconds of frames while tracking the most aliens alive at once; with 3 in
        // total and 2 alive, that count must reach 2 but never 3.
        for (int i = 0; i < 6 * 60 && onGl(digger::getState) != BaseActor.State.Dead; i++) {
            most = Math.max(most, onGl(() -> game.level.getAliens().size()));
        }
        assertEquals(BaseActor.State.Dead, onGl(digger::getState));
        assertEquals(2, most);
        // The HUD still shows three lives right after the death; the loss appears within four
        // seconds, and the digger is back on its start tile (7,9).
        assertEquals(3, (int) onGl(GameTestBase::livesShown));
        assertTrue(within(4, () -> livesShown() == 2));
        assertEquals(Utils.getTileIndex(7, 9), (int) onGl(() -> Utils.getTileIndex(digger.getPosX(), digger.getPosY())));
        assertTrue(onGl(() -> game.level.getAliens().size() <= 1 && digger.getState() == BaseActor.State.Idle));
        assertTrue(within(3, () -> game.level.getAliens().size() == 1));
        // Equal counts mean the restart left no extra managed textures.
        assertEquals(textures, (int) onGl(Texture::getNumManagedTextures));
    }

    @Test
    public void withNoLivesLeftTheGameOverWindowReturnsToTheMenu() {
        play(1, 1, CORRIDOR);
        // With no lives left, dying near the spawn end at (11,0) ends the game.
        onGl(() -> game.level.getDigger().setLivesLeft(0));
        diggerAt(11, 0);
        assertTrue(within(8, () -> windowHas("back")));
        Vector2 p = onGl(() -> centre(game.stateStack.ingameHud.window.content.findActor("back")));
        tap(p, 0);
        assertEquals(GameStateStack.GameState.MENU, state());
    }

    @Test
    public void anExtraLifeComesAt20000Points() {
        play(0, 0, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, "......DD.......");
        // This gives 19980 points; digging left to the diamond at (6,9) adds 25 and crosses 20000.
        onGl(() -> game.level.getDigger().addScore(20000 - 20));
        Vector2 end = gesture(0, new int[]{6, 9});
        assertTrue(within(3, () -> game.level.getDigger().getScore() >= 20000));
        touchUp(end.x, end.y, 0);
        assertEquals(4, (int) onGl(GameTestBase::livesShown));
    }
}

/*
 * Plays test layouts through gestures and checks the results by score, tile and bag state:
 * digging, diamonds and level completion, pushing and dropping gold bags, and bags crushing the
 * digger or aliens.
 */
package com.syleto.digger;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.entities.Alien;
import com.syleto.digger.entities.BaseActor;
import com.syleto.digger.entities.Digger;
import com.syleto.digger.entities.GoldBag;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GameplayTest extends GameTestBase {

    @Test
    public void gestureDigsThroughSoilCollectsDiamondsWithTheRowBonusAndTheLastCompletesTheLevel() {
        // Row 8 holds diamonds from x=7 to 14, directly above the digger's start at (7,9).
        play(0, 0, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, ".......DDDDDDDD", SOIL);
        // Up one tile, then right along row 8 through all eight diamonds.
        Vector2 end = gesture(0, new int[]{7, 8}, new int[]{14, 8});
        assertTrue(within(10, () -> game.level.isComplete()));
        touchUp(end.x, end.y, 0);
        assertTrue(onGl(() -> game.level.isTileDigged(10, 8)));
        // 25 per diamond plus a 250 bonus for the full row: 8 * 25 + 250 = 450.
        assertEquals(8 * 25 + 250, (int) onGl(() -> game.level.getDigger().getScore()));
        assertTrue(within(2, () -> windowHas("nextLevel")));
        int textures = onGl(Texture::getNumManagedTextures);
        click("nextLevel");
        assertEquals("lvl_02", onGl(() -> game.level.getCurrentLvlName()));
        // Loading the next level must leave no extra managed textures.
        assertEquals(textures, (int) onGl(Texture::getNumManagedTextures));
    }

    @Test
    public void bagsArePushedSidewaysUntilARowOfThemMeetsTheEdgeAndFallIntoTunnelsTurningToGoldAfterTwoTiles() {
        // Row 9 has bags at x=0, 1 and 4 and a tunnel from 5 to 10; a bag sits on a vertical
        // tunnel at (10,5), and another at (2,7) is above a tunnel at (2,8).
        play(0, 0, SOIL, SOIL, SOIL, SOIL, SOIL, "..........B....", "..........|....", "..B.......|....",
                "..|.......|....", "BB..B++++++....");
        Vector2 end = gesture(0, new int[]{0, 9});
        // Walking left pushes the bag at 4 over to 2, next to the bags at 0 and 1 against the
        // edge, and the digger stops beside it at x=3.
        assertTrue(within(5, () -> game.level.getBagInTile(2, 9) != null && game.level.getDigger().getPosX() == 3));
        seconds(0.5f);
        touchUp(end.x, end.y, 0);
        assertTrue(onGl(() -> game.level.getBagInTile(0, 9) != null && game.level.getBagInTile(1, 9) != null
                && game.level.getBagInTile(4, 9) == null && game.level.getDigger().getPosX() == 3));

        // The bag at (10,5) falls four tiles to (10,9) and lands as gold, while the bag from (2,7)
        // drops one tile and stays a standing bag.
        assertTrue(within(4, () -> game.level.getBagInTile(10, 9) != null
                && game.level.getBagInTile(10, 9).getState() == GoldBag.State.Landed));
        assertNull(onGl(() -> game.level.getBagInTile(2, 7)));
        assertEquals(GoldBag.State.Standing, onGl(() -> game.level.getBagInTile(2, 8).getState()));

        int score = onGl(() -> game.level.getDigger().getScore());
        end = gesture(0, new int[]{10, 9});
        assertTrue(within(4, () -> game.level.getBagInTile(10, 9) == null));
        touchUp(end.x, end.y, 0);
        // Collecting the landed gold at (10,9) adds 500.
        assertEquals(score + 500, (int) onGl(() -> game.level.getDigger().getScore()));
    }

    @Test
    public void fallingBagKillsTheDiggerOrAnAlienUnderIt() {
        // The bag at (3,2) is above a tunnel down to (3,4), where an alien is placed; the bag at
        // (7,6) is above a tunnel that ends at the digger's start (7,9).
        play(0, 0, SOIL, SOIL, "...B...........", "...|...........", "...|...........", SOIL, ".......B.......",
                ".......|.......", ".......|.......", "D......+.......");
        Alien alien = onGl(() -> {
            Alien a = new Alien(game.level);
            game.level.setActorInTile(3, 4, a);
            game.level.getAliens().add(a);
            return a;
        });
        Digger digger = game.level.getDigger();
        assertTrue(within(5, () -> digger.getState() == BaseActor.State.Dead));
        assertFalse(alien.isAlive);
        // 250 points, the same score the second layout gives for crushing an alien alone.
        assertEquals(250, (int) onGl(digger::getScore));
        // After the death a life is gone and the digger stands again.
        assertTrue(within(4, () -> livesShown() == 2 && digger.getState() == BaseActor.State.Idle));

        // A bag that drops one tile onto an alien stays a bag; pushed off later, it falls with
        // nothing under it.
        play(0, 0, "D..............", SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, "....B..........", "....|..........",
                "...|...+.......");
        Alien crushed = onGl(() -> {
            Alien a = new Alien(game.level);
            game.level.setActorInTile(4, 8, a);
            game.level.getAliens().add(a);
            return a;
        });
        assertTrue(within(5, () -> !crushed.isAlive && game.level.getBagInTile(4, 8) != null
                && game.level.getBagInTile(4, 8).getState() == GoldBag.State.Standing));
        assertEquals(250, (int) onGl(digger::getScore));
        // The digger digs up to (7,8), then left, and pushes the bag from (4,8) onto (3,8) above
        // the tunnel at (3,9).
        Vector2 end = gesture(0, new int[]{7, 8}, new int[]{4, 8});
        assertTrue(within(5, () -> game.level.getBagInTile(3, 9) != null
                && game.level.getBagInTile(3, 9).getState() == GoldBag.State.Standing));
        touchUp(end.x, end.y, 0);
        // A bag that falls onto nothing scores nothing.
        assertEquals(250, (int) onGl(digger::getScore));
    }
}

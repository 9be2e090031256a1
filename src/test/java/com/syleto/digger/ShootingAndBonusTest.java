/*
 * Covers shooting and the cherry bonus on a tutorial level and on a level built from text rows
 * passed to play. Tests move the digger and add aliens inside onGl, steer with gestures and the
 * SHOOT control, then check alien state, move direction and score.
 */
package com.syleto.digger;

import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.entities.Alien;
import com.syleto.digger.entities.Digger;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ShootingAndBonusTest extends GameTestBase {

    @Test
    public void theGunReloadsAfterItsCooldownAndASwipeAgainstTheWayShootsBackwards() {
        newGame("tut_05");
        startPlaying();
        assertTrue(within(1, () -> game.level.getAliens().size() == 1));
        // The tap with pointer 1 and the gesture to (0, 0) must leave the alien alive. The kill is
        // only expected after the 2.5-second wait that follows.
        tap(SHOOT, 1);
        Vector2 end = gesture(0, new int[]{0, 0});
        touchUp(end.x, end.y, 0);
        assertTrue(onGl(() -> game.level.getAliens().get(0).isAlive));

        seconds(2.5f);
        Digger digger = game.level.getDigger();
        assertEquals(Constants.INDEX_LEFT, (int) onGl(digger::getMoveDir));
        // Pressing SHOOT and sliding 100 pixels right while the digger faces left must still kill
        // the alien and give a score of 250.
        touchDown(SHOOT.x, SHOOT.y, 1);
        touchDragged(SHOOT.x + 100, SHOOT.y, 1);
        touchUp(SHOOT.x + 100, SHOOT.y, 1);
        assertTrue(within(3, () -> windowHas("nextLevel")));
        assertEquals(250, (int) onGl(digger::getScore));
    }

    @Test
    public void theCherryGivesBonusModeInWhichAliensFleeAndScoreDoubling() {
        play(0, 1, "........------+", "...............", "...............", "...............", "...............",
                "...............", "...............", "...............", "...............", "D..............");
        Digger digger = game.level.getDigger();
        onGl(() -> {
            // The digger is placed at (8, 0) facing right, on the same row as the cherry.
            game.level.setActorInTile(8, 0, digger);
            digger.setMoveDir(Constants.INDEX_RIGHT);
        });
        assertTrue(within(1, () -> game.level.getCherry() != null));
        // The cherry must appear at column 14, and the gesture to (14, 0) eats it. Bonus mode and
        // a score of 1000 must follow.
        assertEquals(14, (int) onGl(() -> game.level.getCherry().getPosX()));
        Vector2 end = gesture(0, new int[]{14, 0});
        assertTrue(within(5, () -> game.level.getCherry() == null));
        touchUp(end.x, end.y, 0);
        assertTrue(onGl(digger::isBonusMode));
        assertEquals(1000, (int) onGl(digger::getScore));

        onGl(() -> {
            // Three aliens are placed at columns 10 to 12, between the digger and column 8. After
            // ten frames each must move left, away from the digger.
            for (int x = 10; x <= 12; x++) {
                Alien a = new Alien(game.level);
                game.level.setActorInTile(x, 0, a);
                game.level.getAliens().add(a);
            }
        });
        frames(10);
        for (Alien a : game.level.getAliens()) {
            assertEquals(Constants.INDEX_LEFT, (int) onGl(a::getMoveDir));
        }
        end = gesture(0, new int[]{8, 0});
        assertTrue(within(10, () -> game.level.getAliens().isEmpty()));
        touchUp(end.x, end.y, 0);
        // The three aliens eaten in bonus mode score 200, 400 and 800, each double the last, on
        // top of the 1000 from the cherry.
        assertEquals(1000 + 200 + 400 + 800, (int) onGl(digger::getScore));
    }
}

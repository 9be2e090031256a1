/*
 * Drives the digger through simulated touches in joystick and gesture control modes and checks its
 * position, direction, digging and state after each input. Each test picks a control type in the
 * settings, starts a level, then sends drag, move and lift events on pointer 0. It reads digger
 * fields through onGl after a bounded wait.
 */
package com.syleto.digger;

import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.entities.BaseActor;
import com.syleto.digger.entities.Digger;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JoystickTest extends GameTestBase {

    @Test
    public void draggingMovesAndTurnsTheDiggerAndLiftingStopsIt() {
        onGl(() -> game.settings.setControlType(Settings.ControlType.JOYSTICK));
        newGame("tut_02");
        startPlaying();
        Digger digger = game.level.getDigger();
        Vector2 start = new Vector2(800, 400);
        // A 100-pixel drag to the right must bring the digger to column 9, and the tile checked by
        // isTileDigged(8, 9) must be dug on the way.
        drag(0, start, new Vector2(900, 400));
        assertTrue(within(3, () -> digger.getPosX() >= 9));
        assertTrue(onGl(() -> game.level.isTileDigged(8, 9)));

        // Moving the still-pressed pointer 100 pixels up from the start must turn the digger to
        // INDEX_UP and take its row to 8 or less.
        touchDragged(800, 300, 0);
        assertTrue(within(3, () -> digger.getPosY() <= 8));
        assertEquals(Constants.INDEX_UP, (int) onGl(digger::getMoveDir));

        // Lifting must stop the digger within two frames, and its row must not change a second
        // later, so no move is left pending after the lift.
        touchUp(800, 300, 0);
        frames(2);
        assertEquals(BaseActor.State.Idle, onGl(digger::getState));
        int y = onGl(digger::getPosY);
        seconds(1);
        assertEquals(y, (int) onGl(digger::getPosY));
    }

    @Test
    public void theFirstDragMovesTheDiggerAfterAGameWithGesturesAndAfterADeath() {
        // Every row is SOIL, so both games start on the same layout and every move has to dig.
        String[] soil = {SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL, SOIL};
        onGl(() -> game.settings.setControlType(Settings.ControlType.GESTURE));
        play(0, 0, soil);
        Digger digger = game.level.getDigger();
        // The finger stays down until the digger reaches row 8 and goes idle, so the gesture is
        // fully used before it is lifted.
        Vector2 end = gesture(0, new int[]{7, 8});
        assertTrue(within(3, () -> digger.getPosY() == 8 && digger.getState() == BaseActor.State.Idle));
        touchUp(end.x, end.y, 0);

        onGl(() -> game.settings.setControlType(Settings.ControlType.JOYSTICK));
        // The next game uses the joystick, and its first drag must still move the digger to column
        // 8 or beyond after the gesture game.
        play(0, 0, soil);
        drag(0, new Vector2(800, 400), new Vector2(900, 400));
        assertTrue(within(3, () -> digger.getPosX() >= 8));

        // The kill happens while pointer 0 is still down. The digger must come back idle at column
        // 7 before the next drag must move it again.
        onGl(digger::kill);
        touchUp(900, 400, 0);
        assertTrue(within(4, () -> digger.getState() == BaseActor.State.Idle && digger.getPosX() == 7));
        drag(0, new Vector2(800, 400), new Vector2(900, 400));
        assertTrue(within(3, () -> digger.getPosX() >= 8));
    }
}

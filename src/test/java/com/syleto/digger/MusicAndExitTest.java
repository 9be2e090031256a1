/*
 * Toggles the menu music box on, off and on again, then restarts the app. After the restart the
 * theme must still play and the box must still be checked, so the choice has to be kept across
 * exitApp and startApp. mainLoopFailure must be null after the exit.
 */
package com.syleto.digger;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MusicAndExitTest extends GameTestBase {

    @Test
    public void musicBoxPlaysAndStopsTheThemeAndIsRememberedAfterARestart() throws Exception {
        assertFalse(onGl(() -> game.stateStack.mainTheme.isPlaying()));
        click("MUSIC");
        assertTrue(onGl(() -> game.stateStack.mainTheme.isPlaying()));
        click("MUSIC");
        assertFalse(onGl(() -> game.stateStack.mainTheme.isPlaying()));
        // The third click leaves the music on, the state the restart must bring back.
        click("MUSIC");

        exitApp();
        assertNull(mainLoopFailure);
        startApp();
        assertTrue(onGl(() -> game.stateStack.mainTheme.isPlaying()));
        assertTrue(onGl(() -> ((CheckBox) stage().getRoot().findActor("MUSIC")).isChecked()));
    }
}

package com.syleto.digger;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.syleto.digger.GameStateStack.GameState;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameTestBase {

    @Test
    public void mainMenuShowsItsButtons() {
        assertEquals(GameState.MENU, state());
        for (String name : new String[]{"PLAY", "SETTINGS", "EDITOR", "CREDITS", "DONATE", "MUSIC"}) {
            assertTrue(name, onGl(() -> {
                Actor a = stage().getRoot().findActor(name);
                return a.isVisible() && a.getWidth() > 0 && a.getX() >= 0 && a.getY() >= 0;
            }));
        }
    }

    @Test
    public void eachMenuButtonOpensItsScreenAndBackReturns() {
        String[][] buttons = {{"SETTINGS", "BACK"}, {"EDITOR", "BACK"}, {"CREDITS", "back"}, {"DONATE", "BACK"}};
        GameState[] states = {GameState.SETTINGS, GameState.EDITOR, GameState.CREDITS, GameState.DONATE};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i][0]);
            assertEquals(states[i], state());
            click(buttons[i][1]);
            assertEquals(GameState.MENU, state());
        }
    }

    @Test
    public void playShowsTheStartLevelWithTheFirstTutorialWindowAndBackReturns() {
        click("PLAY");
        assertEquals(GameState.INGAME, state());
        assertEquals("tut_01", onGl(() -> game.level.getCurrentLvlName()));
        assertTrue(onGl(() -> game.stateStack.ingameHud.window.isVisible()));
        assertTrue(onGl(() -> game.level.getDiamond(8, 5) != null));
        click("back");
        assertEquals(GameState.MENU, state());
    }
}

/*
 * Exercises the main menu by clicking named actors and checking the game state that results.
 * Buttons are found by actor name on the stage, and each screen is left through its own back
 * button. The donate test replaces Gdx.net with a recording proxy and restores it in finally, so
 * later tests get the original again.
 */
package com.syleto.digger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.syleto.digger.GameStateStack.GameState;
import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameTestBase {

    @Test
    public void mainMenuShowsItsButtons() {
        assertEquals(GameState.MENU, state());
        for (String name : new String[]{"PLAY", "SETTINGS", "EDITOR", "CREDITS", "DONATE", "MUSIC"}) {
            assertTrue(name, onGl(() -> {
                Actor a = stage().getRoot().findActor(name);
                // A button counts as shown when it is visible, has a width above 0 and has no
                // negative coordinate.
                return a.isVisible() && a.getWidth() > 0 && a.getX() >= 0 && a.getY() >= 0;
            }));
        }
    }

    @Test
    public void eachMenuButtonOpensItsScreenAndBackReturnsAlsoAfterTheWindowIsResized() {
        // Pairs of open and back button names. CREDITS uses a lower-case back, and index i here
        // matches index i in states.
        String[][] buttons = {{"SETTINGS", "BACK"}, {"EDITOR", "BACK"}, {"CREDITS", "back"}, {"DONATE", "BACK"}};
        GameState[] states = {GameState.SETTINGS, GameState.EDITOR, GameState.CREDITS, GameState.DONATE};
        // The loop runs once at 1000x600 and once at the default size, so every button must still
        // work after each resize.
        for (int[] size : new int[][]{{1000, 600}, {WIDTH, HEIGHT}}) {
            resizeWindow(size[0], size[1]);
            for (int i = 0; i < buttons.length; i++) {
                click(buttons[i][0]);
                assertEquals(states[i], state());
                click(buttons[i][1]);
                assertEquals(GameState.MENU, state());
            }
        }
    }

    @Test
    public void eachDonateButtonHandsItsAddressToTheBrowser() {
        final java.util.List<String> opened = new java.util.ArrayList<String>();
        Net net = Gdx.net;
        // The proxy fails on any Net method other than openURI and only records the first
        // argument, so nothing is actually launched.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class}, (proxy, method, args) -> {
            assertEquals("openURI", method.getName());
            opened.add((String) args[0]);
            return null;
        });
        try {
            click("DONATE");
            for (String button : new String[]{"PAYPAL_USD", "PAYPAL_EUR", "BTC", "NXT"}) {
                click(button);
            }
            // A swipe that starts on a button scrolls, and a press lifted off it: neither opens.
            Vector2 p = screenPos("BTC");
            // The drag from BTC and the press on NXT lifted 300 pixels away must both leave the
            // recorded list unchanged.
            drag(0, p, new Vector2(p.x, p.y + 100));
            touchUp(p.x, p.y + 100, 0);
            p = screenPos("NXT");
            touchDown(p.x, p.y, 0);
            touchUp(p.x + 300, p.y, 0);
            click("BACK");
        } finally {
            Gdx.net = net;
        }
        // The list follows click order, so each index is checked against the destination of its
        // own button.
        assertEquals(4, opened.size());
        assertTrue(opened.get(0).contains("paypal.com") && opened.get(0).contains("currency_code=USD"));
        assertTrue(opened.get(1).contains("paypal.com") && opened.get(1).contains("currency_code=EUR"));
        assertTrue(opened.get(2).contains("blockchain.info/address/"));
        assertTrue(opened.get(3).contains("mynxt.info"));
    }

    @Test
    public void playShowsTheStartLevelWithTheFirstTutorialWindowAndBackReturns() {
        // PLAY must open tut_01 with its tutorial window shown and a diamond at (8, 5).
        click("PLAY");
        assertEquals(GameState.INGAME, state());
        assertEquals("tut_01", onGl(() -> game.level.getCurrentLvlName()));
        assertTrue(onGl(() -> game.stateStack.ingameHud.window.isVisible()));
        assertTrue(onGl(() -> game.level.getDiamond(8, 5) != null));
        click("back");
        assertEquals(GameState.MENU, state());
    }
}

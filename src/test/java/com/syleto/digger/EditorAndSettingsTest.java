/*
 * Drives the editor and the settings screen with real taps on named actors. The first test paints
 * tiles, sets the terrain and alien numbers, checks the bytes of the saved file, then tries load,
 * reset and play. The second saves a level, changes settings, restarts the app and expects both
 * the settings and the level list to be read back. Helpers find the drop-down list, the text field
 * and the panel state by walking the current stage.
 */
package com.syleto.digger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.math.Vector2;
import com.syleto.digger.GameStateStack.GameState;
import com.syleto.digger.level.DiggerLevel;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditorAndSettingsTest extends GameTestBase {

    /** Whether the actor and all its parents are visible; call it on the render thread. */
    private static boolean shown(String name) {
        // Walks up from the actor through its parents; a name that is not found gives true, as the
        // loop never runs.
        for (Actor a = stage().getRoot().findActor(name); a != null; a = a.getParent()) {
            if (!a.isVisible()) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T> SelectBox<T> selectBox(String name) {
        return (SelectBox<T>) stage().getRoot().findActor(name);
    }

    /** Opens the select box's drop-down and picks the item at that index, as a user does. */
    private static void choose(String boxName, final int index) {
        click(boxName);
        final Vector2 item = new Vector2();
        // The open drop-down is a ScrollPane holding a List on the stage. The item's centre is in
        // list coordinates with y up, so index 0 is at the top: items 20 high in a 200-high list
        // put index 2 at y=150.
        final List<?> list = onGl(() -> {
            for (Actor a : stage().getActors()) {
                if (a instanceof ScrollPane && ((ScrollPane) a).getWidget() instanceof List) {
                    ScrollPane pane = (ScrollPane) a;
                    List<?> l = (List<?>) pane.getWidget();
                    item.set(l.getWidth() / 2, l.getHeight() - (index + 0.5f) * l.getItemHeight());
                    // Scrolling centres the item so the tap lands on it even in a long list;
                    // updateVisualScroll jumps there without the scroll animation.
                    pane.scrollToCenter(0, item.y, 0, 0);
                    pane.updateVisualScroll();
                    return l;
                }
            }
            throw new IllegalStateException("no drop-down");
        });
        // One frame lets the pane lay out at its new scroll before the item's screen position is
        // read.
        frames(1);
        Vector2 p = onGl(() -> stage().stageToScreenCoordinates(list.localToStageCoordinates(new Vector2(item))));
        tap(p, 0);
        frames(20);
        assertEquals(index, (int) onGl(() -> selectBox(boxName).getSelectedIndex()));
    }

    private static TextField findTextField(Group group) {
        for (Actor a : group.getChildren()) {
            // Searches depth first and returns the first TextField found; setFileName relies on
            // the file name field being the first in this order.
            TextField found = a instanceof TextField ? (TextField) a : a instanceof Group ? findTextField((Group) a) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void setFileName(final String name) {
        onGl(() -> findTextField(stage().getRoot()).setText(name));
    }

    /** Opens or closes the editor's file and level panel with its Menu button. */
    private static void panel(boolean open) {
        // LOAD is visible only while the panel is open, so it serves as the panel's state; MENU
        // toggles it.
        if (onGl(() -> shown("LOAD")) != open) {
            click("MENU");
        }
        assertEquals(open, onGl(() -> shown("LOAD")));
    }

    private static void paint(String tileButton, int x, int y) {
        click(tileButton);
        // tileCentre gives screen coordinates with y down, ready for tap.
        Vector2 p = onGl(() -> tileCentre(x, y));
        tap(p, 0);
    }

    @Test
    public void editorPaintsTilesSetsTerrainAndAliensSavesLoadsResetsAndPlays() {
        toMenu();
        click("EDITOR");
        assertEquals(GameState.EDITOR, state());
        DiggerLevel level = game.level;
        assertTrue(onGl(level::isEditMode));

        panel(true);
        click("MENU");
        assertFalse(onGl(() -> shown("LOAD")));
        click("MENU");
        assertTrue(onGl(() -> shown("LOAD")));
        panel(false);

        // Each tile button picks the brush; the second paint at (11,2) shows that TILE_EMPTY
        // undoes a tunnel.
        paint("TILE_LR", 1, 2);
        paint("TILE_UD", 3, 2);
        paint("TILE_ALL", 5, 2);
        paint("TILE_BAG", 7, 2);
        paint("TILE_DIAMOND", 9, 2);
        paint("TILE_LR", 11, 2);
        paint("TILE_EMPTY", 11, 2);
        onGl(() -> {
            // getDigStep reads 0 on the side a painted tunnel opens and -8 on a closed side: a
            // horizontal tunnel is open left but not up, a vertical one the reverse, and TILE_ALL
            // both.
            assertEquals(0, level.getDigStep(1, 2, Constants.INDEX_LEFT));
            assertEquals(-8, level.getDigStep(1, 2, Constants.INDEX_UP));
            assertEquals(-8, level.getDigStep(3, 2, Constants.INDEX_LEFT));
            assertEquals(0, level.getDigStep(3, 2, Constants.INDEX_UP));
            assertEquals(0, level.getDigStep(5, 2, Constants.INDEX_LEFT));
            assertEquals(0, level.getDigStep(5, 2, Constants.INDEX_UP));
            assertNotNull(level.getBagInTile(7, 2));
            assertNotNull(level.getDiamond(9, 2));
            assertFalse(level.isTileDigged(11, 2));
        });

        panel(true);
        choose("TERRAIN_TYPE", DiggerLevel.TerrainType.GRASS.ordinal());
        choose("TOTAL_ALIENS", 9);
        choose("ALIVE_ALIENS", 4);
        assertEquals(9, (int) onGl(() -> level.getParams().totalAliensNumber));
        assertEquals(DiggerLevel.TerrainType.GRASS, onGl(level::getTerrainType));
        setFileName("lvl_02");
        click("SAVE");
        byte[] file = Gdx.files.local(Settings.getLocalLevelName("lvl_02")).readBytes();
        // The file starts with a four-byte DIGR header, followed by the terrain, total aliens and
        // alive aliens as single bytes, matching the choices above.
        assertEquals("DIGR", new String(file, 0, 4));
        assertEquals(Arrays.toString(new byte[]{1, 9, 4}), Arrays.toString(Arrays.copyOfRange(file, 4, 7)));
        byte[] painted = {1, 2, 3, 4, 5, 0};
        // Tiles follow from offset 7, one byte per tile and 15 per row, with codes 1 to 5 for the
        // painted tunnels, bag and diamond and 0 for empty: tile (1,2) is at 7 + 30 + 1 = 38 and
        // (11,2) at 48.
        for (int i = 0; i < painted.length; i++) {
            assertEquals(painted[i], file[7 + 2 * 15 + 1 + 2 * i]);
        }

        panel(false);
        // An unsaved diamond that LOAD must discard.
        paint("TILE_DIAMOND", 3, 2);
        panel(true);
        click("LOAD");
        assertNull(onGl(() -> level.getDiamond(3, 2)));
        assertNotNull(onGl(() -> level.getBagInTile(7, 2)));
        // RESET replaces the edits: the painted bag at (7,2) goes and a bag appears at (7,1).
        click("RESET");
        assertNull(onGl(() -> level.getBagInTile(7, 2)));
        assertNotNull(onGl(() -> level.getBagInTile(7, 1)));

        // Play from the editor keeps the edited level under its saved name, and back returns to
        // the editor with editing on again.
        click("PLAY");
        assertEquals(GameState.INGAME, state());
        assertFalse(onGl(level::isEditMode));
        assertEquals("lvl_02", onGl(level::getCurrentLvlName));
        click("back");
        assertEquals(GameState.EDITOR, state());
        assertTrue(onGl(level::isEditMode));
    }

    @Test
    public void settingsAreSavedAndReadBackAtTheNextStartAndListLevelsSavedByTheEditor() throws Exception {
        toMenu();
        click("EDITOR");
        panel(true);
        setFileName("mylevel");
        click("SAVE");
        click("BACK");

        click("SETTINGS");
        // The settings list includes levels saved by the editor.
        assertTrue(onGl(() -> selectBox("START_LEVEL").getItems().contains("mylevel", false)));
        choose("START_LEVEL", onGl(() -> selectBox("START_LEVEL").getItems().indexOf("lvl_03", false)));
        Vector2 slider = screenPos("GESTURE_SENS");
        // A tap 20 pixels right of the slider's centre raises the sensitivity above 1.65.
        touchDown(slider.x + 20, slider.y, 0);
        touchUp(slider.x + 20, slider.y, 0);
        float sensitivity = onGl(() -> ((Slider) stage().getRoot().findActor("GESTURE_SENS")).getValue());
        assertTrue(sensitivity > 1.65f);
        choose("CONTROL_TYPE", Settings.ControlType.JOYSTICK.ordinal());
        click("BACK");

        // Exit pauses the game, which saves the settings, and create reads them back at the
        // restart.
        exitApp();
        startApp();
        assertEquals("lvl_03", onGl(() -> game.settings.getLevelName()));
        assertEquals(Settings.ControlType.JOYSTICK, onGl(() -> game.settings.getControlType()));
        assertEquals(sensitivity, onGl(() -> game.settings.getGestureSesitivity()), 0.001f);
        click("SETTINGS");
        assertEquals("lvl_03", onGl(() -> selectBox("START_LEVEL").getSelected()));
        assertEquals(Settings.ControlType.JOYSTICK, onGl(() -> selectBox("CONTROL_TYPE").getSelected()));
        assertEquals(sensitivity, onGl(() -> ((Slider) stage().getRoot().findActor("GESTURE_SENS")).getValue()), 0.001f);
        click("BACK");
    }
}

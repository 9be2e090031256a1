/*
 * Shows credits text, wrapped and centred in a scroll pane, above a Back button, and a release on
 * that button pops this state off the stack. The screen acts as the label's width source through
 * the window-width interface, reporting its root table's width. resize keeps the root table and
 * the stage viewport at screen size.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.syleto.digger.GameStateStack;

public class CreditsScrn extends BaseScreen implements WindowLabel.IWindowWidth {

    private Table root;
    private ScrollPane scrollPane;

    public CreditsScrn(GameStateStack stateStack) {
        this.stateStack = stateStack;
        Skin skin = createDefaultSkin();


        root = new Table();

        // The label is given this screen as its width source; getWidht returns the root's width,
        // which resize sets.
        WindowLabel lbl = new WindowLabel(this,
                "Digger is a computer game released by Windmill Software in 1983.\n\nDigger Touch is remake of the classic game which aims to provide decent controls on touch screen devices.\n\nPowered by the LibGDX engine.\n\nThe graphics and the music are created using open source tools like GIMP and LMMS.\n\nAll trademarks and registered trademarks are property of their respective owners.", skin);
        lbl.lbl.setWrap(true);
        lbl.lbl.setAlignment(Align.center);

        // The scroll pane lets text taller than its cell scroll, so the Back button in the next
        // row stays in place.
        scrollPane = new ScrollPane(lbl.lbl);

        root.add(scrollPane).expand().center();
        root.row();
        TextButton button = new TextButton("Back", skin);
        setupButton(button, 0.3f, 1);
        // touchUp matches this name to leave the screen.
        button.setName("back");
        root.add(button).pad(15);


        stage.addActor(root);
    }

    @Override
    public void resize(int width, int height) {
        root.setPosition(0, 0);
        root.setSize(width, height);
        // World size equal to pixel size gives one world unit per pixel, and centring the camera
        // lines the root at (0, 0) up with the screen's lower-left corner.
        stage.getViewport().setWorldSize(width, height);
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);

        String targetName = getEventTargetName(event);
        // Comparing from the constant side keeps a null name, from a touch on unnamed actors only,
        // from throwing.
        if ("back".equals(targetName)) {
            stateStack.popState();
        }
    }

    @Override
    public float getWidht() {
        // Equals the screen width once resize has run.
        return root.getWidth();
    }
}

/*
 * Shared base for the game's scene2d screens: each owns a Stage and registers itself on it as a
 * click listener, so subclasses handle touches by overriding ClickListener callbacks and telling
 * widgets apart by actor name. Helpers size buttons and select boxes by screen density and build
 * the default skin. An optional popup window can be shown over the content, and resize keeps it
 * inset from the screen edges. activate must be called before this screen's stage receives any
 * input.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.syleto.digger.Constants;
import com.syleto.digger.GameStateStack;

public abstract class BaseScreen extends ClickListener {
    protected Stage stage = new Stage();
    protected GameStateStack stateStack;
    public PopupWindow window;

    /**
     * Screens built this way have no popup window, so they must not call setWindowVisible or rely
     * on this class's resize.
     */
    public BaseScreen() {
        stage.addListener(this);
    }

    /**
     * The popup starts hidden and is added before any subclass content, so it sits under later
     * actors until setWindowVisible(true) brings it to the front.
     */
    public BaseScreen(Texture uiTex) {
        stage.addListener(this);

        window = new PopupWindow(this, uiTex);
        stage.addActor(window);
        setWindowVisible(false);
    }

    /**
     * Only one input processor is active at a time, so without this call touches keep going to the
     * previously activated stage.
     */
    public void activate() {
        Gdx.input.setInputProcessor(stage);
    }

    public void render() {
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    /**
     * Walks up to the nearest named ancestor, so a touch on a button's inner label still resolves
     * to the button's name; returns null if no actor up to the root is named.
     */
    protected String getEventTargetName(Event event) {
        Actor a = event.getTarget();
        String name = a.getName();
        while (name == null && a.getParent() != null) {
            a = a.getParent();
            name = a.getName();
        }
        return name;
    }

    public void setupButton(TextButton button) {
        setupButton(button, 1f, 1f);
    }
    /**
     * The scales multiply the density-scaled base size, e.g. wScale 0.3 gives a minimum label
     * width of 0.3 × BUTTON_WIDTH × density.
     */
    public void setupButton(TextButton button, float wScale, float hScale) {
        button.getLabelCell().minSize(Constants.getScreenDensity() * Constants.BUTTON_WIDTH * wScale, Constants.getScreenDensity() * Constants.BUTTON_HEIGHT * hScale);
    }
    public void setupSelectBox(SelectBox selectBox) {
        selectBox.getStyle().background.setMinHeight(Constants.getScreenDensity() * Constants.BUTTON_HEIGHT);
        selectBox.getStyle().background.setMinWidth(Constants.getScreenDensity() * Constants.BUTTON_WIDTH);
        selectBox.getStyle().listStyle.selection.setTopHeight(Constants.getScreenDensity() * Constants.BUTTON_WIDTH * 0.2f);
        selectBox.getStyle().listStyle.selection.setBottomHeight(Constants.getScreenDensity() * Constants.BUTTON_WIDTH * 0.2f);
        selectBox.getStyle().listStyle.selection.setLeftWidth(15);
        selectBox.getStyle().listStyle.selection.setRightWidth(15);
        selectBox.setItems(new Array(selectBox.getItems()));
    }

    public Skin createDefaultSkin() {
        Skin skin = new Skin(Gdx.files.internal("data/uiskin.json"));
        BitmapFont fnt = skin.get("default-font", BitmapFont.class);
        fnt.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The scale never drops below 1: density 0.75 keeps the font at natural size, density 2
        // doubles it, and the linear filter keeps enlarged glyphs smooth.
        fnt.setScale(Math.max(1, Constants.getScreenDensity()));
        return skin;
    }

    public void setWindowVisible(boolean b) {
        window.setVisible(b);
        if (b) {
            window.toFront();
        }
    }

    /**
     * Unlike getEventTargetName, this checks at most one parent.
     */
    public static String getTargetname(Actor actor) {
        String name = actor.getName();
        if (name == null && actor.getParent() != null) {
            name = actor.getParent().getName();
        }
        return name;
    }

    public static void gotoDownloadFullVersion() {
        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.fullgame");
    }

    /**
     * Insets the window by the offset fraction on every side: offset 0.1 on an 800 × 600 screen
     * gives position (80, 60) and size 640 × 480.
     */
    public void resize(int width, int height) {
        float offset = window.getWindowOffset();
        window.setPosition(width*offset, height*offset);
        window.setSize(width*(1-2*offset), height*(1-2*offset));
    }
}

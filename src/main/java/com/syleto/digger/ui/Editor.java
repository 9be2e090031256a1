/*
 * Level editor screen built from scene2d actors. A right-hand column of image buttons picks the
 * tile brush, and touches that land on no widget paint that tile into the DiggerLevel under the
 * pointer. A toggled menu panel holds a file name field, Load/Save/Reset/Play buttons, and select
 * boxes for terrain type and alien counts. Every control is named after an EButton constant:
 * touchUp dispatches clicks by that name, and handle writes select-box changes into the level.
 * resetControls copies level and settings values back into the widgets; it runs in the constructor
 * and on every activate.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.syleto.digger.Constants;
import com.syleto.digger.GameStateStack;
import com.syleto.digger.Settings;
import com.syleto.digger.level.DiggerLevel;

import java.util.EnumSet;

public class Editor extends BaseScreen {

    /**
     * Brush that drawTiles paints with. It starts as TILE_ALL, so before any palette click a touch
     * writes tile value 3.
     */
    EButton checkedTile = EButton.TILE_ALL;
    private Settings settings;
    public DiggerLevel level;
    private VerticalGroup editorTilesGroup;
    private HorizontalGroup paramsGroup;
    private HorizontalGroup fileOperationsGroup;
    private VerticalGroup upperHudGroup;
    private Image checkImage;
    private TextField levelFileName;
    private SelectBox<DiggerLevel.TerrainType> terrainTypeBox;
    private SelectBox<String> totalAliensNumber;
    private TextButton menuButton;
    private SelectBox<String> aliveAliensNumber;
    private Stack menuStack;
    private TouchArea menuBackground;
    private HorizontalGroup menuButtonParent;

    public Editor(Settings settings, DiggerLevel level, GameStateStack stateStack, Texture uiTex) {
        this.settings = settings;
        this.level = level;
        this.stateStack = stateStack;

        editorTilesGroup = new VerticalGroup();
        paramsGroup = new HorizontalGroup();
        fileOperationsGroup = new HorizontalGroup();
        upperHudGroup = new VerticalGroup();
        upperHudGroup.align(Align.left);
        upperHudGroup.space(3f);

        // Check mark laid over whichever palette button was clicked last; touchUp moves this
        // single instance between buttons.
        checkImage = new Image(new TextureRegion(uiTex, 149, 14, 40, 40));
        Skin skin = createDefaultSkin();
        TextButton backButton = new TextButton("Back", skin);
        backButton.setName(EButton.BACK.name());
        setupButton(backButton, 0.3f, 1f);
        editorTilesGroup.addActor(backButton);
        createButtons(uiTex);

        fileOperationsGroup.space(20f);
        paramsGroup.space(20f);

        levelFileName = new TextField(settings.getLevelName(), skin);
        // Scales the text field's minimum height by screen density so it lines up with the
        // buttons.
        levelFileName.getStyle().background.setMinHeight(Constants.BUTTON_HEIGHT * Constants.getScreenDensity());
        fileOperationsGroup.addActor(levelFileName);

        TextButton loadButton = new TextButton("Load", skin);
        loadButton.setName(EButton.LOAD.name());
        setupButton(loadButton, 0.3f, 1f);
        fileOperationsGroup.addActor(loadButton);

        TextButton saveButton = new TextButton("Save", skin);
        saveButton.setName(EButton.SAVE.name());
        setupButton(saveButton, 0.3f, 1f);
        fileOperationsGroup.addActor(saveButton);

        TextButton resetButton = new TextButton("Reset", skin);
        resetButton.setName(EButton.RESET.name());
        setupButton(resetButton, 0.3f, 1f);
        fileOperationsGroup.addActor(resetButton);

        TextButton playButton = new TextButton("Play", skin);
        playButton.setName(EButton.PLAY.name());
        setupButton(playButton, 0.3f, 1f);
        fileOperationsGroup.addActor(playButton);

        terrainTypeBox = new SelectBox<DiggerLevel.TerrainType>(skin);
        terrainTypeBox.setItems(DiggerLevel.TerrainType.values());
        terrainTypeBox.setName(EButton.TERRAIN_TYPE.name());
        // The screen itself listens for ChangeEvents, which handle turns into level changes.
        terrainTypeBox.addListener(this);
        setupSelectBox(terrainTypeBox);
        fileOperationsGroup.addActor(terrainTypeBox);

        // Entries " 0" to " 20" are stored in count order, so a list index equals an alien count
        // and resetControls and handle can convert with setSelectedIndex and getSelectedIndex
        // directly.
        String[] totalAliensValues = new String[21];
        for (int i = 0;i < totalAliensValues.length;i++) {
            totalAliensValues[i] = " " + i;
        }
        totalAliensNumber = new SelectBox<String>(skin);
        totalAliensNumber.setItems(totalAliensValues);
        totalAliensNumber.setName(EButton.TOTAL_ALIENS.name());
        totalAliensNumber.addListener(this);

        menuButton = new TextButton("Menu", skin);
        menuButton.setName(EButton.MENU.name());

        HorizontalGroup totalAliensRow = new HorizontalGroup();
        totalAliensRow.addActor(new Label("Total aliens", skin));
        totalAliensRow.addActor(totalAliensNumber);
        totalAliensRow.space(3f);
        paramsGroup.addActor(totalAliensRow);

        aliveAliensNumber = new SelectBox<String>(skin);
        // Index again equals the count, from 0 to 6; level values outside that range have no
        // matching entry.
        aliveAliensNumber.setItems("0   ", "1", "2", "3", "4", "5", "6");
        aliveAliensNumber.setName(EButton.ALIVE_ALIENS.name());
        aliveAliensNumber.addListener(this);
        HorizontalGroup aliveAliensRow = new HorizontalGroup();
        aliveAliensRow.addActor(new Label("Max aliens alive", skin));
        aliveAliensRow.addActor(aliveAliensNumber);
        aliveAliensRow.space(3f);
        paramsGroup.addActor(aliveAliensRow);

        resetControls();

        upperHudGroup.addActor(fileOperationsGroup);
        upperHudGroup.addActor(paramsGroup);

        // Hidden until the Menu button is pressed. The TouchArea is added first so it draws behind
        // the HUD groups as a solid panel.
        menuStack = new Stack();
        menuStack.setVisible(false);
        menuBackground = new TouchArea();
        menuBackground.setShowArea(true);
        menuStack.addActor(menuBackground);
        menuStack.addActor(upperHudGroup);

        stage.addActor(menuStack);

        stage.addActor(editorTilesGroup);

        menuButtonParent = new HorizontalGroup();
        menuButtonParent.addActor(menuButton);
        stage.addActor(menuButtonParent);
    }

    @Override
    public void activate() {
        // Re-syncs the widgets because the level or settings may have changed while another state
        // was on top, for example after Play.
        super.activate();
        resetControls();
    }

    public void resetControls() {
        // Terrain entries were added in TerrainType.values() order, so the enum ordinal is the
        // list index.
        terrainTypeBox.setSelectedIndex(level.getTerrainType().ordinal());
        totalAliensNumber.setSelectedIndex(level.getParams().totalAliensNumber);
        aliveAliensNumber.setSelectedIndex(level.getParams().aliveAliensNumber);
        levelFileName.setText(settings.getLevelName());
    }

    /**
     * Adds the palette buttons from top to bottom below Back. Their names must match the TILE_*
     * constants, which touchUp looks up with findActor.
     */
    public void createButtons(Texture uiTex) {
        //Empty tile
        ImageButton tileEmptyButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(uiTex, 192, 0, 64, 64)));
        tileEmptyButton.setName(EButton.TILE_EMPTY.name());
        editorTilesGroup.addActor(tileEmptyButton);
        //Left right tile
        ImageButton tileLrButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(uiTex, 192, 64, 64, 64)));
        tileLrButton.setName(EButton.TILE_LR.name());
        editorTilesGroup.addActor(tileLrButton);
        //Up down tile
        ImageButton tileUdButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(uiTex, 192, 128, 64, 64)));
        tileUdButton.setName(EButton.TILE_UD.name());
        editorTilesGroup.addActor(tileUdButton);
        //All directions tile
        ImageButton tileAllButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(uiTex, 192, 192, 64, 64)));
        tileAllButton.setName(EButton.TILE_ALL.name());
        editorTilesGroup.addActor(tileAllButton);

        // Bag and diamond icons come from the first 64x64 cell of the level's own textures, so
        // level must be assigned before this runs.
        ImageButton tileBagButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(level.bagTex, 0, 0, 64, 64)));
        tileBagButton.setName(EButton.TILE_BAG.name());
        editorTilesGroup.addActor(tileBagButton);

        ImageButton tileDiamondButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(level.staticTex, 0, 0, 64, 64)));
        tileDiamondButton.setName(EButton.TILE_DIAMOND.name());
        editorTilesGroup.addActor(tileDiamondButton);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);

        // EButton.valueOf throws IllegalArgumentException for an unknown name, so every named
        // actor that can receive this event must carry an EButton constant's name.
        String name = getEventTargetName(event);
        if (name != null) {
            EButton clicked = EButton.valueOf(name);
            if (EnumSet.of(EButton.TILE_EMPTY, EButton.TILE_LR, EButton.TILE_UD, EButton.TILE_ALL, EButton.TILE_BAG, EButton.TILE_DIAMOND).contains(clicked)) {
                // findActor searches only the palette group, so a tile constant takes effect only
                // if its button was actually added there.
                Actor actor = editorTilesGroup.findActor(name);
                if (actor != null) {
                    checkedTile = clicked;
                    ImageButton imgButton = (ImageButton) actor;
                    Table checkTable = new Table();
                    checkTable.setFillParent(true);
                    // An actor has only one parent, so adding checkImage to this new table removes
                    // it from the previously checked button. The mark therefore appears on one
                    // tile at a time, although the empty old table stays behind.
                    checkTable.add(checkImage).center();
                    imgButton.addActor(checkTable);
                }
            } else {
                switch (clicked) {
                    case BACK: {
                        stateStack.popState();
                    }
                    break;
                    case LOAD:
                    case RESET: {
                        // The file name is taken from the text field before loading, so whatever
                        // the user typed becomes the current level name.
                        settings.setLevelName(levelFileName.getText());
                        // The second argument is true only for Reset. The terrain is rebuilt and
                        // entities reloaded after the load, the widgets are refreshed from the new
                        // params, and settings are saved so the name persists.
                        level.load(settings.getLevelName(), clicked == EButton.RESET);
                        level.initTerrain();
                        level.loadEntities();
                        resetControls();
                        settings.save();
                    }
                    break;
                    case SAVE: {
                        // Saves under the typed name and records it in settings, without reloading
                        // anything.
                        settings.setLevelName(levelFileName.getText());
                        level.save(settings.getLevelName());
                        settings.save();
                    }
                    break;
                    case PLAY: {
                        stateStack.pushState(GameStateStack.GameState.INGAME);
                    }
                    break;
                    case MENU: {
                        // Toggles the panel and swaps the button caption so it always names the
                        // action the next click will perform.
                        if (menuStack.isVisible()) {
                            menuStack.setVisible(false);
                            menuButton.setText("Menu");
                        } else {
                            menuStack.setVisible(true);
                            menuButton.setText("Close");
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean handle(Event e) {
        // Only ChangeEvents from the three select boxes update the level; every event, including
        // these, still goes on to the base handler.
        if (e instanceof ChangeListener.ChangeEvent) {
            String name = getEventTargetName(e);
            if (EButton.TERRAIN_TYPE.name().equals(name)) {
                // Changing the terrain type rebuilds the terrain at once, whereas the alien counts
                // are only stored in params.
                level.setTerrainType(DiggerLevel.TerrainType.values()[terrainTypeBox.getSelectedIndex()]);
                level.initTerrain();
            } else if (EButton.ALIVE_ALIENS.name().equals(name)) {
                level.getParams().aliveAliensNumber = aliveAliensNumber.getSelectedIndex();
            } else if (EButton.TOTAL_ALIENS.name().equals(name)) {
                level.getParams().totalAliensNumber = totalAliensNumber.getSelectedIndex();
            }
        }
        return super.handle(e);
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // A target with no parent is the stage root, meaning the touch hit no widget, so only
        // touches on the bare map paint tiles.
        if (event.getTarget().getParent() == null) {
            drawTiles(x, y);
        }
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        // Dragging paints continuously under the same bare-map rule, so a stroke stops painting
        // while the pointer passes over a widget.
        super.touchDragged(event, x, y, pointer);
        if (event.getTarget().getParent() == null) {
            drawTiles(x, y);
        }
    }

    private void drawTiles(float pointerX, float pointerY) {
        // The tile value is the brush's offset from TILE_EMPTY in EButton order: EMPTY 0, LR 1, UD
        // 2, ALL 3, BAG 4, DIAMOND 5. Reordering those constants changes what gets written into
        // the level.
        level.setTileType(level.getTileX(pointerX), level.getTileY(pointerY), (byte) (this.checkedTile.ordinal() - EButton.TILE_EMPTY.ordinal()));
    }

    public void dispose() {
    }

    @Override
    public void resize(int width, int height) {
        // The palette takes half the right HUD width at the screen's right edge and spans the full
        // height.
        editorTilesGroup.setPosition(width - Constants.getRightHudWidth() / 2, 0f);
        editorTilesGroup.setSize(Constants.getRightHudWidth() / 2, height);

        // The menu button is set up again on every resize, and its holder is placed at the top
        // edge just left of the palette.
        setupButton(menuButton, 0.3f, 1f);
        menuButtonParent.setSize(menuButton.getPrefWidth(), menuButton.getPrefHeight());
        menuButtonParent.setPosition(width - editorTilesGroup.getWidth() - menuButton.getPrefWidth(), height - menuButton.getPrefHeight());

        // The panel is 10 units larger than the HUD's preferred size in each direction and is
        // anchored to the top-left corner.
        float hudH = upperHudGroup.getPrefHeight() + 10f;
        menuStack.setPosition(0f, height - hudH);
        menuStack.setSize(upperHudGroup.getPrefWidth() + 10f, hudH);

        // Making the world size equal to the pixel size makes one stage unit one pixel, so touch
        // coordinates passed to drawTiles are screen pixels.
        stage.getViewport().setWorldSize(width, height);
        stage.getViewport().update(width, height, true);
    }

    public void init(Matrix4 combined) {
        // Gives the menu background the projection matrix and a light grey fill colour.
        menuBackground.init(combined, new Color(0.9f, 0.9f, 0.9f, 1f));
    }

    private static enum EButton {
        /**
         * Constant names double as actor names. The six TILE_* constants must stay consecutive and
         * in this order, because drawTiles derives tile values from their ordinals.
         */
        MENU, BACK, LOAD, SAVE, RESET, PLAY, TERRAIN_TYPE, TILE_EMPTY, TILE_LR, TILE_UD, TILE_ALL, TILE_BAG, TILE_DIAMOND, TOTAL_ALIENS, ALIVE_ALIENS
    }
}

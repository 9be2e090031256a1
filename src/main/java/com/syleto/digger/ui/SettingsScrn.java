/*
 * Settings screen that splits the stage into a left table holding the start-level and control-type
 * select boxes and a right group holding the Back button and a sensitivity slider with its value
 * label. Each widget is named after an EControl constant, so event handlers identify it by
 * comparing the target name with that constant. Change events are handled in handle: each one
 * copies the widget value into Settings and saves at once. activate reloads the widgets from
 * Settings every time the screen is entered, and touchUp pops the state stack on Back.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.syleto.digger.Constants;
import com.syleto.digger.GameStateStack;
import com.syleto.digger.Settings;

public class SettingsScrn extends BaseScreen {

    private Settings settings;

    private GameStateStack stateStack;

    private Table leftPane;

    private VerticalGroup rightPane;

    private SelectBox<String> startLevelList;

    private SelectBox<Settings.ControlType> controlType;

    private Label sensitivityValue;

    private Slider gestureSensitivitySlider;

    /**
     * The constant names double as actor names, which lets touchUp turn a target name back into a
     * constant with valueOf.
     */
    private static enum EControl{
        START_LEVEL,
        CONTROL_TYPE,
        GESTURE_SENS,
        BACK
    }

    public SettingsScrn(Settings settings, GameStateStack stateStack) {
        this.settings = settings;
        this.stateStack = stateStack;
        Skin skin = createDefaultSkin();
        leftPane = new Table();
        rightPane = new VerticalGroup();
        TextButton button = new TextButton("Back", skin);
        setupButton(button,0.3f, 1.0f);
        button.setName(EControl.BACK.name());
        rightPane.addActor(button);
        // Puts 10 units between the Back button and the sensitivity row below it.
        rightPane.space(10);
        rightPane.align(Align.right);
        leftPane.align(Align.top | Align.left);

        startLevelList = new SelectBox<String>(skin);
        // Filled here for the first layout and filled again in activate so the list reflects the
        // current levels.
        startLevelList.setItems(Settings.getLevelsList());
        startLevelList.setName(EControl.START_LEVEL.name());
        setupSelectBox(startLevelList);
        leftPane.add(new Label("Start level", skin)).left().padRight(20);
        leftPane.add(startLevelList).left();

        // Only this second row gets the 20-unit top gap; the sensitivity row goes to the right
        // pane, not this table.
        leftPane.row().padTop(20);
        controlType = new SelectBox<Settings.ControlType>(skin);
        // Items follow the enum's declaration order, which lets activate and handle map between
        // index and ordinal.
        controlType.setItems(Settings.ControlType.values());
        controlType.setName(EControl.CONTROL_TYPE.name());
        leftPane.add(new Label("Control Type", skin)).left().padRight(20);
        leftPane.add(controlType).left();

        leftPane.row();
        HorizontalGroup sensitivityRow = new HorizontalGroup();
        sensitivityRow.space(5);
        final Label sensLabel = new Label("Sensitivity", skin);
        sensitivityRow.addActor(sensLabel);
        sensitivityValue = new Label("", skin);
        // Sensitivity runs from 0.3 to 3.0 in steps of 0.01, horizontal.
        gestureSensitivitySlider = new Slider(0.3f, 3.0f, 0.01f, false, skin){
            @Override
            public float getPrefWidth() {
                float textsW = sensitivityValue.getWidth() + sensLabel.getWidth();
                // Fills what the right pane leaves after both labels: a 400-wide pane with labels
                // of 60 and 40 gives 300. It falls back to the default width while the labels have
                // no width yet or the pane is not wider than them.
                return textsW > 0 && rightPane.getWidth() > textsW  ? rightPane.getWidth() - textsW : super.getPrefWidth();
            }

            @Override
            public float getPrefHeight() {
                // Height scales with screen density, e.g. 80 at density 2.
                return Constants.getScreenDensity() * 40;
            }
        };
        sensitivityRow.addActor(gestureSensitivitySlider);
        gestureSensitivitySlider.setName(EControl.GESTURE_SENS.name());
        sensitivityRow.addActor(sensitivityValue);
        rightPane.addActor(sensitivityRow);

        stage.addActor(leftPane);
        stage.addActor(rightPane);
    }


    @Override
    public void resize(int width, int height) {
        leftPane.setPosition(10,10);
        // Integer halves of the screen with a 10-unit margin: at 800x480 the left pane sits at
        // (10,10) sized 380x460 and the right pane at (410,10) with the same size.
        leftPane.setSize(width / 2 - 20, height - 20);
        rightPane.setPosition(width / 2 + 10, 10);
        rightPane.setSize(width / 2 - 20, height - 20);
        stage.getViewport().setWorldSize(width,height);
        // Passing true centres the camera on the new viewport.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void activate() {
        super.activate();
        String lvlName = settings.getLevelName();
        startLevelList.setItems(Settings.getLevelsList());
        startLevelList.setSelected(lvlName);
        settings.setLevelName(lvlName);
        // The control type is selected by ordinal, which only matches because the items were set
        // from values() in declaration order.
        controlType.setSelectedIndex(settings.getControlType().ordinal());
        // Sensitivity only applies to gesture control, so the slider is disabled for any other
        // type.
        gestureSensitivitySlider.setDisabled(settings.getControlType() != Settings.ControlType.GESTURE);
        gestureSensitivitySlider.setValue(settings.getGestureSesitivity());
        setSensitivityVal();
    }

    private void setSensitivityVal() {
        sensitivityValue.setText(String.format("%.2f", settings.getGestureSesitivity()));
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        String name = getEventTargetName(event);
        if(name != null) {
            // Any named target that reaches here must carry an EControl name, because valueOf
            // throws IllegalArgumentException for other names.
            EControl clicked = EControl.valueOf(name);
            switch (clicked) {
                case BACK:
                    // Back removes this screen from the state stack, returning to the screen
                    // beneath it.
                    stateStack.popState();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean handle(Event e) {
        // Only change events are read; other events go straight to the base handler.
        if(e instanceof ChangeListener.ChangeEvent){
            String name = getEventTargetName(e);
            if(EControl.START_LEVEL.name().equals(name))
            {
                settings.setLevelName(startLevelList.getSelected());
                settings.save();
            }else if(EControl.CONTROL_TYPE.name().equals(name))
            {
                // The selected index is turned back into the enum through values(), matching the
                // item order set in the constructor.
                settings.setControlType(Settings.ControlType.values()[controlType.getSelectedIndex()]);
                gestureSensitivitySlider.setDisabled(settings.getControlType() != Settings.ControlType.GESTURE);
                settings.save();
            }else if(EControl.GESTURE_SENS.name().equals(name))
            {
                // Each slider move is saved at once, and the value label is refreshed from
                // Settings.
                settings.setGestureSesitivity(gestureSensitivitySlider.getValue());
                settings.save();
                setSensitivityVal();
            }
        }
        // Every event, handled here or not, still reaches the base handler.
        return super.handle(e);
    }
}

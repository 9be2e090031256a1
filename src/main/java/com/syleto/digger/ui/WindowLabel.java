/*
 * Wraps a Label whose preferred width comes from a supplied IWindowWidth instead of its text, so a
 * wrapped label in a table lays out to the owning window's inner width, read again at each layout.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class WindowLabel {

    private IWindowWidth window;

    public InnerLabel lbl;

    public interface IWindowWidth{
        float getWidht();
    }

    public class InnerLabel extends Label{
        public InnerLabel(CharSequence text, Skin skin) {
            super(text, skin);
        }

        @Override
        public float getPrefWidth() {
            return window.getWidht();
        }
    }

    public WindowLabel(IWindowWidth window, CharSequence text, Skin skin) {
        this.window = window;
        lbl = new InnerLabel(text, skin);
    }

}

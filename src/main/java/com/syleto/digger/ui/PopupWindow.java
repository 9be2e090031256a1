/*
 * Shows a modal popup: a nine-patch background image stacked under a content table that each setup
 * method clears and rebuilds with wrapped, centred text and one or two buttons. Owner-named
 * buttons report clicks to the owner screen as listener, while the full-version buttons go to
 * fullVersionListener, which hides the window or opens the download. Every setup method asks the
 * owner to show the window and resets the window offset to its default. Wrapped labels get their
 * preferred width from getWidht, the popup width minus padding on both sides.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.tablelayout.Cell;

public class PopupWindow extends Stack implements WindowLabel.IWindowWidth {

    /**
     * Used as the gap below buttons and around the hint, and subtracted from both sides of the
     * width in getWidht.
     */
    private final static int PADDING = 10;
    public  Image background;
    public  Table content;

    private final static float DEFAULT_WIN_OFFSET = 0.2f;

    /**
     * Each setup method resets this to DEFAULT_WIN_OFFSET after showing the window, so a custom
     * offset must be set after the setup call.
     */
    private float windowOffset = DEFAULT_WIN_OFFSET;

    private BaseScreen owner;

    public PopupWindow(BaseScreen bScrn, Texture uiTex){
        owner = bScrn;
        // The 64x64 region is split with 31-pixel borders on every side, so only the middle 2x2
        // pixels (64 - 31 - 31) stretch while the corners keep their size.
        background = new Image(new NinePatch(new TextureRegion(uiTex,0,192,64,64), 31,31,31,31));
        content = new Table();
        // Added first so it draws beneath the table; the Stack sizes both children to its own
        // bounds.
        addActor(background);
        addActor(content);
    }

    public void setupWin() {
        setupWin("Level Complete!", false);
    }

    public void setupWin(String message, boolean hasRetry) {
        Skin skin = owner.createDefaultSkin();
        // Clearing first stops widgets from an earlier popup piling up in the table.
        content.clear();
        WindowLabel lbl = new WindowLabel(this, message, skin);
        lbl.lbl.setWrap(true);
        Cell c = content.add(lbl.lbl).expand();
        lbl.lbl.setAlignment(Align.center);
        content.row();
        if(hasRetry)
        {
            // With Retry, the message spans both button columns so Retry and Next sit side by side
            // in the second row.
            c.colspan(2);
            TextButton b = new TextButton("Retry", skin);
            b.setName("retry");
            b.addListener(owner);
            owner.setupButton(b, 0.3f, 1.0f);
            content.add(b).padBottom(PADDING).center();
        }
        TextButton b = new TextButton("Next", skin);
        b.setName("nextLevel");
        b.addListener(owner);
        owner.setupButton(b, 0.3f, 1.0f);
        content.add(b).padBottom(PADDING).center();
        // Shown only after the table is built, so the first layout already has the final content.
        owner.setWindowVisible(true);
        setWindowOffset(DEFAULT_WIN_OFFSET);
    }

    public void setupFailed() {
        setupFailed(null, null);
    }

    public void setupFailed(String title, TextButton b) {
        Skin skin = owner.createDefaultSkin();
        content.clear();
        // A null title falls back to the default game-over text.
        String s = title == null ?  "Game over.\nBetter luck next time!" : title;
        WindowLabel lbl = new WindowLabel(this,s, skin);
        lbl.lbl.setAlignment(Align.center);
        lbl.lbl.setWrap(true);
        content.add(lbl.lbl).expand();
        content.row();
        // A caller-supplied button keeps its own name and text; only the default button is named
        // "back" for the owner's listener.
        if(b == null) {
            b = new TextButton("Next", skin);
            b.setName("back");
        }
        // The owner is added as listener to a passed-in button too, on top of any listeners it
        // already has.
        b.addListener(owner);
        owner.setupButton(b, 0.3f, 1.0f);
        content.add(b).padBottom(PADDING);
        owner.setWindowVisible(true);
        setWindowOffset(DEFAULT_WIN_OFFSET);
    }

    public void setupTutorial(String line, String hint) {
        setupTutorial(line, hint, "Next");
    }

    public void setupTutorial(String line, String hint, String buttonTitle) {
        Skin skin = owner.createDefaultSkin();
        content.clear();
        WindowLabel lbl = new WindowLabel(this,line, skin);
        lbl.lbl.setWrap(true);
        lbl.lbl.setAlignment(Align.center);
        content.add(lbl.lbl).expand();
        content.row();
        // The hint is optional; when present it gets its own padded row between the message and
        // the button.
        if(hint != null)
        {
            WindowLabel lbl1 = new WindowLabel(this,hint, skin);
            lbl1.lbl.setWrap(true);
            lbl1.lbl.setAlignment(Align.center);
            content.add(lbl1.lbl).expandX().pad(PADDING, PADDING, PADDING, PADDING);
            content.row();
        }
        TextButton b = new TextButton(buttonTitle, skin);
        // All tutorial buttons share the name "next", whatever title they show.
        b.setName("next");
        b.addListener(owner);
        owner.setupButton(b, 0.3f, 1.0f);
        content.add(b).padBottom(PADDING);
        owner.setWindowVisible(true);
        setWindowOffset(DEFAULT_WIN_OFFSET);
    }

    public void setupGetFullVersion(String text) {
        Skin skin = owner.createDefaultSkin();
        content.clear();
        WindowLabel lbl = new WindowLabel(this,text, skin);
        lbl.lbl.setWrap(true);
        lbl.lbl.setAlignment(Align.center);
        // Spans two columns so the Close and store buttons share the row below.
        content.add(lbl.lbl).expand().colspan(2);
        content.row();
        TextButton b = new TextButton("Close", skin);
        b.setName("close");
        // These buttons go to the local listener, not the owner, so the owner never sees "close"
        // or "download".
        b.addListener(fullVersionListener);
        owner.setupButton(b, 0.3f, 1.0f);
        content.add(b).padBottom(PADDING).center();
        // BUY full version
        b = new TextButton("Go to store", skin);
        b.setName("download");
        b.addListener(fullVersionListener);
        owner.setupButton(b, 0.3f, 1.0f);
        content.add(b).padBottom(PADDING).center();
        owner.setWindowVisible(true);
        setWindowOffset(DEFAULT_WIN_OFFSET);
    }

    ClickListener fullVersionListener = new ClickListener(){
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // The base touchUp runs first so ClickListener keeps its pressed and over state up to
            // date before the name is checked.
            super.touchUp(event, x, y, pointer, button); {
            String name = BaseScreen.getTargetname(event.getTarget());
            if(name != null)
            {
                if("close".equals(name))
                {
                    // Cancelling stops further handling of this event once the popup has acted on
                    // it.
                    event.cancel();
                    owner.setWindowVisible(false);
                }else if("download".equals(name)) {
                    event.cancel();
                    BaseScreen.gotoDownloadFullVersion();
                }
            }
            }
        }
    };

    public void setupCredits() {
        Skin skin = owner.createDefaultSkin();
        // The label is created before the table is cleared; it only joins the table after the
        // clear, so the order does no harm.
        WindowLabel lbl = new WindowLabel(this,"Digger Touch is powered by the LibGDX engine.\nThe graphics and the music are created using open source tools like GIMP and LMMS.\n", skin);
        lbl.lbl.setWrap(true);
        lbl.lbl.setAlignment(Align.center);
        content.clear();
        content.add(lbl.lbl).center().expand();
        content.row();
        TextButton b = new TextButton("Close", skin);
        b.setName("closeCredits");
        owner.setupButton(b, 0.3f, 1.0f);
        content.add(b).padBottom(PADDING).center();
        // The trailing row leaves an empty row after the button.
        content.row();
        owner.setWindowVisible(true);
        setWindowOffset(DEFAULT_WIN_OFFSET);
    }

    public float getWindowOffset() {
        return windowOffset;
    }

    public void setWindowOffset(float windowOffset) {
        this.windowOffset = windowOffset;
    }

    @Override
    public float getWidht() {
        // For example, a 300-wide popup gives labels a preferred width of 280 (300 - 10 * 2).
        return getWidth() - PADDING * 2;
    }

}

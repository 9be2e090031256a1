/*
 * Shows wrapped explanation text, a row of four buttons that open external pages, and a closing
 * feedback text inside a scroll pane, with a Back button below it. Each button is named after an
 * EButtons constant. touchUp maps the released widget's name back to that constant and either
 * opens a page through Gdx.net or pops this state from the stack. resize keeps the root table and
 * the viewport at screen size, and the labels take their width from this screen.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.syleto.digger.GameStateStack;

public class DonateScrn extends BaseScreen implements WindowLabel.IWindowWidth {

    private Table root;

    public DonateScrn(GameStateStack stateStack) {
        this.stateStack = stateStack;
        Skin skin = createDefaultSkin();
        root = new Table();

        Table contentsTable = new Table();
        WindowLabel lbl = new WindowLabel(this, "I'm working on Digger Touch in my spare time. It's like a hobby for me and I hope that playing the game will be as much fun as developing it :)\nI don't mind receiving money for my work, but since there many improvements to be made, I don't want to release it as payed application yet.\n\nSo I provide it for free and created these donation buttons in case you like the game and want to pay me back:", skin);
        lbl.lbl.setWrap(true);
        lbl.lbl.setAlignment(Align.center);

        // colspan(4) lets the text span the four button columns of the next row.
        contentsTable.add(lbl.lbl).colspan(4).center();
        contentsTable.row();
        TextButton button = new TextButton("PayPal USD", skin);
        setupButton(button, 0.3f, 1);
        // The enum name doubles as the actor name, so touchUp can map it back with valueOf.
        button.setName(EButtons.PAYPAL_USD.name());
        contentsTable.add(button).pad(15);

        button = new TextButton("PayPal EUR", skin);
        setupButton(button, 0.3f, 1);
        button.setName(EButtons.PAYPAL_EUR.name());
        contentsTable.add(button).pad(15);

        button = new TextButton("Bitcoin", skin);
        setupButton(button, 0.3f, 1);
        button.setName(EButtons.BTC.name());
        contentsTable.add(button).pad(15);

        button = new TextButton("NXT", skin);
        setupButton(button, 0.3f, 1);
        button.setName(EButtons.NXT.name());
        contentsTable.add(button).pad(15);
        contentsTable.row();

        WindowLabel otherLbl = new WindowLabel(this, "\nOf course any other feedback is welcome, please do not hesitate to write a review or rate the game.\nIf you prefer to send me a private message, you can do so at feedback@mail.example", skin);
        otherLbl.lbl.setWrap(true);
        otherLbl.lbl.setAlignment(Align.center);
        // expand gives the leftover space in the scroll contents to this last text.
        contentsTable.add(otherLbl.lbl).colspan(4).expand().center();
        contentsTable.row();
        // Only the Back button stays outside the scroll pane, so it can still be reached when the
        // contents are taller than the screen.
        root.add(new ScrollPane(contentsTable)).expand();

        root.row();
        button = new TextButton("Back", skin);
        setupButton(button, 0.3f, 1);
        button.setName(EButtons.BACK.name());
        root.add(button).colspan(2).pad(15);


        stage.addActor(root);
    }

    @Override
    public float getWidht() {
        return root.getWidth();
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        String targetName = getEventTargetName(event);
        // A touch that the scroll pane cancels, or that is lifted off its button, arrives here
        // too: only a release over the pressed button counts.
        Actor over = stage.hit(event.getStageX(), event.getStageY(), true);
        // stage.hit with touchable set to true returns the topmost touchable actor at the release
        // point. findActor looks the name up from the stage root and returns the first match. A
        // release over a button's label still counts, because the label is a descendant of the
        // button.
        if (targetName != null && over != null && over.isDescendantOf(stage.getRoot().findActor(targetName))) {
            // valueOf throws for any name that is not an EButtons constant, so every named actor
            // that can be touched here must carry one of those names.
            EButtons b = EButtons.valueOf(targetName);
            switch (b) {
                case PAYPAL_USD:
                    Gdx.net.openURI("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUSINESS_ID&lc=BG&item_number=digger&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHostedGuest");
                    break;
                case PAYPAL_EUR:
                    Gdx.net.openURI("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUSINESS_ID&lc=BG&item_number=digger&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted");
                    break;
                case BTC:
                    Gdx.net.openURI("https://blockchain.info/address/YOUR_BTC_ADDRESS");
                    break;
                case NXT:
                    Gdx.net.openURI("http://www.mynxt.info/blockexplorer/details.php?action=ac&ac=YOUR_NXT_ACCOUNT");
                    break;
                case BACK:
                    // Back is the only case that leaves the screen; the other cases keep it open.
                    stateStack.popState();
                    break;
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        root.setPosition(0, 0);
        root.setSize(width, height);
        // One world unit per pixel with a centred camera, as in the credits screen.
        stage.getViewport().setWorldSize(width, height);
        stage.getViewport().update(width, height, true);
    }

    /**
     * There is one constant per button. The switch has no default, so a button named after a new
     * constant does nothing until a case is added for it.
     */
    enum EButtons {
        PAYPAL_USD, PAYPAL_EUR, BTC, NXT, BACK
    }
}

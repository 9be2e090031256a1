package com.syleto.digger.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Stack with the supplied image added first, so it is drawn behind the content table.
 */
public class TableWithBkground extends Stack {
    public  Image background;
    public  Table content;

    public TableWithBkground(Image backgrund){
        background = backgrund;
        content = new Table();
        addActor(backgrund);
        addActor(content);
    }

}

/*
 * Actor that, with its own ShapeRenderer, fills its bounds with a translucent colour while
 * showArea is set and draws two joystick circles when both joystick points are set. An optional
 * WidgetGroup follows the actor's position and size, is acted and drawn on top of the shapes, and
 * gets the first chance at hit tests. init must supply the projection and colour before the area
 * is drawn.
 */
package com.syleto.digger.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.syleto.digger.Constants;

public class TouchArea extends Actor {
    private Color color;

    private Vector2 joystickPoint1;

    private Vector2 joystickPoint2;

    private boolean showArea = true;

    /**
     * Each instance owns a separate ShapeRenderer, set up through init.
     */
    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    private WidgetGroup group;

    public void init(Matrix4 proj, Color color)
    {
        this.color = color;
        shapeRenderer.setProjectionMatrix(proj);
    }

    @Override
    public void act(float delta) {
        // The position is copied here too, since moving the area without resizing it does not
        // reach sizeChanged.
        if(group != null) {
            group.setPosition(getX(), getY());
            group.act(delta);
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        boolean joystick = false;
        super.draw(batch, parentAlpha);
        if(joystickPoint1 != null && joystickPoint2 != null)
            joystick = true;

        if(showArea || joystick) {
            // The batch is ended so the ShapeRenderer can draw, then begun again before returning
            // so the caller's batch is still open.
            batch.end();
            // Blending is turned on so the alpha in the area and circle colours shows through.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);


            if (showArea) {
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(color);

                shapeRenderer.rect(getX(), getY(), getWidth(), getHeight());

                shapeRenderer.end();
            }
            if (joystick) {
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(new Color(0.4f, 0.4f, 0.4f, 0.4f));
                // Outer ring radius scales with density: 35 at density 1, 70 at density 2; the
                // inner circle uses 20 per density unit.
                shapeRenderer.circle(joystickPoint1.x, joystickPoint1.y, 35 * Constants.getScreenDensity());

                shapeRenderer.setColor(new Color(0.3f, 0.3f, 0.3f, 0.3f));
                shapeRenderer.circle(joystickPoint2.x, joystickPoint2.y, 20 * Constants.getScreenDensity());
                shapeRenderer.end();
            }
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
        }

        // Drawn after the shapes so the group's widgets sit on top, at full alpha.
        if(group != null)
            group.draw(batch,1);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if(group != null) {
            // Widgets in the group take the hit first; only when none is hit does the area's own
            // bounds test apply.
            Actor actor = group.hit(x,y,touchable);
            if(actor != null)
                return actor;
        }
        return super.hit(x, y, touchable);
    }

    final private Vector2 point = new Vector2();
    /**
     * The points are copied into this actor's own vectors, reusing them once created; a null
     * clears that point, and circles are drawn only while both are set.
     */
    public void setJoystickPoints(Vector2 point1, Vector2 point2){
        if(point1 == null)
            joystickPoint1 = null;
        else if(joystickPoint1 == null)
            joystickPoint1 = new Vector2(point1);
        else
            joystickPoint1.set(point1);

        if(point2 == null)
            joystickPoint2 = null;
        else if(joystickPoint2 == null)
            joystickPoint2 = new Vector2(point2);
        else
            joystickPoint2.set(point2);
    }

    public boolean isShowArea() {
        return showArea;
    }

    public void setShowArea(boolean showArea) {
    this.showArea = showArea;
}

    public class AreaLabel extends Label{
        public AreaLabel(CharSequence text, Skin skin) {
            super(text, skin);
        }

        @Override
        public float getPrefWidth() {
            // Preferred width is the whole area width, so wrapped text breaks at the area's edges.
            return TouchArea.this.getWidth();
        }
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        // The group is kept at the area's exact position and size whenever the area is resized.
        if(group != null){
            group.setPosition(getX(), getY());
            group.setSize(getWidth(), getHeight());
        }
    }

    public WidgetGroup getGroup() {
        return group;
    }

    public void setGroup(WidgetGroup vgroup) {
        this.group = vgroup;
    }
}

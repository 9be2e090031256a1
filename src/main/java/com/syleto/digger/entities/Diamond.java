/*
 * Static diamond drawn one tile in size from the top-left region of the level's static sheet. It
 * touches only its own tile, does nothing on update, and is positioned by whoever creates it.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.syleto.digger.level.DiggerLevel;

public class Diamond extends BaseEntity {

	private TextureRegion texture;

	public Diamond(DiggerLevel level) {
		super(level);
		texture = new TextureRegion(level.staticTex, 0, 0, 64, 64);
	}

	@Override
	public boolean isTouchingTile(int x, int y) {
		if (x == this.getPosX() && y == this.getPosY()) {
			return true;
		}
		return false;
	}

	@Override
	public void update(float dt) {

	}

	@Override
	public void draw(SpriteBatch batch) {

		float x = getDrawX();
		float y = getDrawY();
		batch.draw(texture, x, y, level.getTileSize(), level.getTileSize());

	}

}

/*
 * Static cherry pickup placed at tile (14, 0) and drawn one tile in size from the level's static
 * sheet. It touches only its own tile and does nothing on update.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.syleto.digger.level.DiggerLevel;

public class Cherry extends BaseEntity {

	private TextureRegion texture;

	public Cherry(DiggerLevel level) {
		super(level);
		texture = new TextureRegion(level.staticTex, 64, 0, 64, 64);
		this.setTilePosition(14, 0);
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

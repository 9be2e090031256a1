/*
 * Drives an enemy through the tile maze. update switches an Idle alien to Moving and picks a
 * direction; after that, each frame advances it through BaseActor.move, which calls back into
 * stepAhead and pushBag. At each tile centre, chooseDir ranks the four directions toward the
 * digger, or away from it in bonus mode, and reverses only when nothing else is open. Failed
 * horizontal pushes and crowding by other aliens run down a countdown. When it expires the alien
 * turns crazy, swaps to its second animation, digs straight through terrain and later calms down
 * again. Contact with the digger kills one side, depending on bonus mode.
 */
package com.syleto.digger.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.syleto.digger.Constants;
import com.syleto.digger.Logger;
import com.syleto.digger.level.DiggerLevel;

public class Alien extends BaseActor {

	private final static float SPEED_SLOWED = 1.0f;
	private final static float SPEED = 1.55f;
	/**
	 * Direction indices in priority order, rebuilt by each chooseDir call; slot 0 is the most
	 * wanted.
	 */
	private int directionChoice[] = new int[Constants.NUM_DIRECTIONS];
	/**
	 * Reset to SPEED after every move, so the slowdown from meeting another alien lasts only into
	 * the next frame's move.
	 */
	private float speed = SPEED;
	private boolean isCrazy;
	/**
	 * While calm, counts down toward going crazy; while crazy, counts down how long the craziness
	 * lasts. goCrazy reloads it on every switch.
	 */
	private float crazyTimeout = Constants.ALIEN_GO_CRAZY_TIMEOUT;
	public boolean isAlive = true;

	public Alien(DiggerLevel level) {
		super(level);

		Texture texture = level.alienTex;
		Texture crazyTexture = level.crazyAlienTex;
		// Both sheets hold four 64x64 frames in a 2x2 grid, played at 0.2 s each in a loop; the
		// first frame doubles as the still frame.
		normalFrame = this.defaultFrame = new TextureRegion(texture, 0, 0, 64, 64);
		normalAnim = this.anim = new Animation(0.2f, defaultFrame, new TextureRegion(texture, 64, 0, 64, 64), new TextureRegion(texture, 0, 64, 64, 64), new TextureRegion(texture, 64, 64, 64, 64));
		this.anim.setPlayMode(Animation.PlayMode.LOOP);
		crazyFrame = new TextureRegion(crazyTexture, 0, 0, 64, 64);
		crazyAnim = new Animation(0.2f, crazyFrame, new TextureRegion(crazyTexture, 64, 0, 64, 64), new TextureRegion(crazyTexture, 0, 64, 64, 64), new TextureRegion(crazyTexture, 64, 64, 64, 64));
		this.crazyAnim.setPlayMode(Animation.PlayMode.LOOP);
		this.state = State.Idle;
	}

	private TextureRegion normalFrame;
	private Animation normalAnim;
	private TextureRegion crazyFrame;
	private Animation crazyAnim;

	private void goCrazy(boolean crazy) {
		// Returning early keeps a repeated call from restarting the running timer.
		if (isCrazy == crazy) {
			return;
		}
		anim = crazy ? crazyAnim : normalAnim;
		defaultFrame = crazy ? crazyFrame : normalFrame;
		isCrazy = crazy;
		if (isCrazy) {
			this.crazyTimeout = Constants.ALIEN_CRAZYNESS_TIMEOUT;
		} else {
			this.crazyTimeout = Constants.ALIEN_GO_CRAZY_TIMEOUT;
		}

	}

	public void deltaCrazyness(float dt) {
		// Only the calm countdown is advanced here; a crazy alien's timer is run down in update
		// instead.
		if (!isCrazy) {
			this.crazyTimeout -= dt;
		} else {
			return;
		}
		if (this.crazyTimeout <= 0.0f) {
			this.goCrazy(true);
		}
	}

	/**
	 * Builds a four-entry priority list. Slot [0] heads toward the digger on the axis with the
	 * larger gap, [1] and [2] cover the other axis, and [3] heads away. Left is picked when
	 * the digger has a smaller X, and up when it has a smaller Y.
	 */
	private void chooseDir() {
		int diggerX = level.getDigger().getPosX();
		int diggerY = level.getDigger().getPosY();
		boolean verticalAxis = Math.abs(diggerY - this.getPosY()) > Math.abs(diggerX - this.getPosX());
		if (verticalAxis) {
			if (diggerY < this.getPosY()) {
				directionChoice[0] = Constants.INDEX_UP;
				directionChoice[3] = Constants.INDEX_DOWN;
			} else {
				directionChoice[0] = Constants.INDEX_DOWN;
				directionChoice[3] = Constants.INDEX_UP;
			}

			if (diggerX < this.getPosX()) {
				directionChoice[1] = Constants.INDEX_LEFT;
				directionChoice[2] = Constants.INDEX_RIGHT;
			} else {
				directionChoice[1] = Constants.INDEX_RIGHT;
				directionChoice[2] = Constants.INDEX_LEFT;
			}

		} else {
			if (diggerX < this.getPosX()) {
				directionChoice[0] = Constants.INDEX_LEFT;
				directionChoice[3] = Constants.INDEX_RIGHT;
			} else {
				directionChoice[0] = Constants.INDEX_RIGHT;
				directionChoice[3] = Constants.INDEX_LEFT;
			}

			if (diggerY < this.getPosY()) {
				directionChoice[1] = Constants.INDEX_UP;
				directionChoice[2] = Constants.INDEX_DOWN;
			} else {
				directionChoice[1] = Constants.INDEX_DOWN;
				directionChoice[2] = Constants.INDEX_UP;
			}
		}

		// if digger is in bonus mode run away from him, swap direction choices
		if (level.getDigger().isBonusMode()) {
			int t = this.directionChoice[0];
			this.directionChoice[0] = this.directionChoice[3];
			this.directionChoice[3] = t;
			t = this.directionChoice[1];
			this.directionChoice[1] = this.directionChoice[2];
			this.directionChoice[2] = t;
		}

		// replace opposite direction from alien's back with less priority direction
		int oppositeDir = Constants.oppositeDirection(getMoveDir());
		for (int i = 0; i < 3; i++) {
			if (directionChoice[i] == oppositeDir) {
				directionChoice[i] = directionChoice[i + 1];
				directionChoice[i + 1] = oppositeDir;
			}
		}

		if (!this.isCrazy) {
			// always choose first possible direction for patrol/chase behavior
			int newDir = this.getMoveDir();
			for (int i = 0; i < Constants.NUM_DIRECTIONS; i++) {
				int dir = directionChoice[i];
				if (level.canExitTile(getPosX(), getPosY(), dir)) {
					newDir = dir;
					break;
				}
			}
			// If no listed direction can be left, newDir stays the current heading.
			this.setMoveDir(newDir);
		} else {
			// crazy aliens dig their way, so take the preferred direction
			this.setMoveDir(directionChoice[0]);
		}
	}

	@Override
	public void update(float dt) {
		// While the level restarts, aliens freeze in place.
		if (level.isRestarting()) {
			return;
		}
		// A dead alien matches neither branch, so it stops updating.
		if (state == State.Idle) {
			state = State.Moving;
			// The first update only picks a direction; movement starts on the next frame.
			chooseDir();
		} else if (state == State.Moving) {
			// Passing isCrazy as the dig flag lets a crazy alien skip the canExitTile check in
			// move.
			move(dt, speed * speedCoef, isCrazy);
			speed = SPEED;
			if (this.isCrazy) {
				this.crazyTimeout -= dt;
				if (this.crazyTimeout < 0.0f) {
					this.goCrazy(false);
				}
			}

			// Every alien in the list is tested, this one included; meetActor ignores itself.
			meetActor(level.getDigger(), dt);
			for (Alien a : level.getAliens()) {
				meetActor(a, dt);
			}
		}
	}

	void meetActor(BaseActor otherActor, float dt) {
		if (otherActor == null || otherActor == this) {
			return;
		}

		float x = this.getDrawX();
		float y = this.getDrawY();
		float otherX = otherActor.getDrawX();
		float otherY = otherActor.getDrawY();

		// Contact when centres are closer than about 0.84 of a tile (squared distance under 0.7
		// tile squared). With 64-pixel tiles that is under about 53.5 pixels.
		if (((x - otherX) * (x - otherX)) + ((y - otherY) * (y - otherY)) < (level.getTileSize() * level.getTileSize() * 0.7)) {
			if (otherActor instanceof Alien) {
				this.meetAnotherAlien((Alien) otherActor, dt, x, y, otherX, otherY);
			} else if (otherActor instanceof Digger) {
				Digger d = (Digger) otherActor;
				// In bonus mode the digger eats the alien and counts the kill; otherwise the alien
				// kills the digger.
				if (d.isBonusMode()) {
					this.kill();
					d.addBonusKill();
				} else {
					d.kill();
				}
			}
		}
	}

	@Override
	public void draw(SpriteBatch batch) {
		// A killed alien vanishes at once, while BaseActor.draw would keep drawing a dead actor.
		if (state != State.Dead) {
			super.draw(batch);
		}
	}

	private void meetAnotherAlien(Alien a, float dt, float x, float y, float otherX, float otherY) {
		if (a == null) {
			return;
		}

		// Both aliens crawl at the slower speed on their next move, and the contact also runs down
		// this alien's calm countdown.
		this.speed = a.speed = SPEED_SLOWED;
		this.deltaCrazyness(dt);

		// Only aliens heading the same way are sorted out here; head-on or crossing aliens keep
		// going.
		if (a.getMoveDir() == this.getMoveDir()) {
			// both aliens head the same way: the one behind turns around
			if (Math.abs(x - otherX) > 0.0001) {
				// moving Horizontally
				if (x < otherX) {
					// This alien is left of the other: if both head left this one leads, so the
					// other turns; if both head right this one is behind.
					if (this.getMoveDir() == Constants.INDEX_LEFT) {
						a.turnAround();
					} else {
						this.turnAround();
					}
				} else {
					// This alien is right of the other, so heading right it leads and the other
					// turns.
					if (this.getMoveDir() == Constants.INDEX_RIGHT) {
						a.turnAround();
					} else {
						this.turnAround();
					}
				}
			} else {
				// moving Vertically
				if (y < otherY) {
					// Draw Y grows upward while tile Y grows downward, so a smaller y means a
					// larger row. Down heads toward larger rows.
					if (this.getMoveDir() == Constants.INDEX_DOWN) {
						a.turnAround();
					} else {
						this.turnAround();
					}
				} else {
					// This alien is higher on screen, so heading up it leads and the other turns.
					if (this.getMoveDir() == Constants.INDEX_UP) {
						a.turnAround();
					} else {
						this.turnAround();
					}
				}
			}

		}
	}

	private void turnAround() {
		Logger.log("turnAround " + this.getMoveDir() + " " + moveStep + " " + moveOffset);
		this.setMoveDir(Constants.oppositeDirection(this.getMoveDir()));
		// Negating the offset together with the flipped direction keeps the draw position
		// unchanged, because getDrawX/Y multiply the direction sign by the offset. Any negative
		// offset then yields a step below zero, so the alien counts back toward the tile centre.
		this.moveOffset = -this.moveOffset;
		this.moveStep = this.getDigStep(moveOffset);
	}

	@Override
	protected boolean pushBag(GoldBag actor, float dt) {
		// A calm alien really pushes. A failed push in direction 0 or 1, the horizontal pair,
		// feeds its countdown toward going crazy.
		if (!isCrazy) {
			boolean pushed = actor.push(this.getMoveDir());
			if (!pushed) {
				if (this.getMoveDir() <= 1) {
					this.deltaCrazyness(dt);
				}
			}
			return pushed;
		}
		// A crazy alien reports the way as open without calling push on the bag.
		return true;
	}

	@Override
	protected void stepAhead(BaseActor otherActor, boolean canMove, int newStep, float newMoveOffset, int nextX, int nextY) {
		int prevStep = moveStep;
		// A positive step means the alien has passed the tile centre and is entering the next
		// tile; only then do canMove and the neighbour matter.
		if (newStep > 0) {
			if (canMove) {
				// At step 4 the alien takes over the next tile and its offset drops by a tile, so
				// it then counts up from a negative step toward the new centre.
				if (newStep >= 4) {
					// entering new tile
					if (otherActor instanceof Digger) {
						level.clearActorTile(this.getPosX(), this.getPosY());
						this.setTilePosition(nextX, nextY);
					} else {
						level.setActorInTile(nextX, nextY, this);
					}
					newMoveOffset -= level.getTileSize();
					newStep = getDigStep(newMoveOffset);
				}
				moveOffset = newMoveOffset;
				moveStep = newStep;
			} else {
				// Blocked past the centre: pick a new direction without advancing.
				chooseDir();
			}
		} else {
			moveOffset = newMoveOffset;
			moveStep = newStep;
		}
		if (prevStep != moveStep) {
			// Step 0 is the tile centre, where a new direction is chosen.
			if (moveStep == 0) {
				chooseDir();
			}
			// A crazy alien digs once for each step change.
			if (isCrazy) {
				level.digTile(getPosX(), getPosY(), getMoveDir(), moveStep, false);
			}
		}
	}

	@Override
	public void kill() {
		// After marking itself dead, the alien is removed from the level, and the level checks
		// whether it is complete.
		super.kill();
		level.killAlien(this);
		level.checkLevelComplete();
	}
}

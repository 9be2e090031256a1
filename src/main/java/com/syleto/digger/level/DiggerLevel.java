/*
 * Holds one playfield: a grid of tile types loaded from or saved to a small binary level file, a
 * collision word per tile recording how far it is dug along each axis, and the entities placed on
 * the grid. initTerrain turns tile types into collision bits and hands them to DiggerTerrain for
 * drawing; during play digTile and bagFallToTile add bits and mirror each change into the terrain
 * mask. update drives alien spawning, the bonus cherry, the restart and level-complete timers and
 * entity updates, and draw paints the terrain and then the entities. A level is brought up by
 * load, then initTerrain, then loadEntities, and tutorial must be assigned before loadEntities or
 * resetActors run.
 */
package com.syleto.digger.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.syleto.digger.Constants;
import com.syleto.digger.Logger;
import com.syleto.digger.Settings;
import com.syleto.digger.Tutorial;
import com.syleto.digger.entities.Alien;
import com.syleto.digger.entities.BaseActor;
import com.syleto.digger.entities.BaseEntity;
import com.syleto.digger.entities.Cherry;
import com.syleto.digger.entities.Diamond;
import com.syleto.digger.entities.Digger;
import com.syleto.digger.entities.GoldBag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiggerLevel
{
	private static final boolean BLOCK_ALIENS_SPAWN_POS = true;
	private static final String MAGIC_HEADER = "DIGR";
	private static final boolean ENABLE_ALIENS_SPAWN = true;

	/**
	 * Each constant names the background and foreground textures for DiggerTerrain, the land
	 * texture, and the border and background colours. The ordinal is written into level files as
	 * one byte, so reordering or inserting constants changes which terrain existing files load as.
	 */
	public enum TerrainType
	{
		STONE_SOIL("Stone Soil", "data/terrain_brown_back.png", "data/terrain_brown_front.png", "data/terrain_brown_grass.png", new Color(0.41176470588235f, 0.32549019607843f, 0.2705882352941f, 1), new Color(0.30196078431f, 0.20784313725f, 0.14509803921569f, 1)),
		GRASS("Grass", "data/dirt.png", "data/grass.png", "data/grass.png", new Color(0.65882352941176f, 0.72156862745098f, 0.50980392156863f, 1),  new Color(0.41176470588235f, 0.32549019607843f, 0.2705882352941f, 1)),
		EMPTY("Plain", "data/terrain_back.png", "data/terrain_front.png", "data/terrain_front.png", new Color(0.65882352941176f, 0.72156862745098f, 0.50980392156863f, 1),  new Color(0.41176470588235f, 0.32549019607843f, 0.2705882352941f, 1));

		private final String name;
		private final String backGround;
		private final String foreGround;
		/**
		 * Loaded by setTerrainType as a texture that repeats horizontally and mirrors vertically.
		 */
		private final String landTexFName;
		private final Color border;
		private final Color backgroundColor;

		TerrainType(String name, String backGround, String foreGround, String landTex, Color borderCol, Color backgroundCol)
		{
			this.name = name;
			this.backGround = backGround;
			this.foreGround = foreGround;
			this.landTexFName = landTex;
			this.border = borderCol;
			this.backgroundColor = backgroundCol;
		}

		public String getName()
		{
			return name;
		}

		public String getBackGround()
		{
			return backGround;
		}

		public String getForeGround()
		{
			return foreGround;
		}

		public Color getBorderColor()
		{
			return border;
		}

		public Color getBackgroundColor()
		{
			return backgroundColor;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/**
	 * One byte per tile holding a Constants.TILE_TYPE_* value. Column 14 of row 0 is the spawn
	 * tile: it is forced to TILE_TYPE_ALL here and in resetTiles, and setTileType refuses to
	 * change it.
	 */
	private byte[][] tilesData = new byte[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];// [H][W]
	/**
	 * Besides the two 8-bit dig axes, the word carries the border-dug, quarter-dug and full-entry
	 * flags tested through the Constants masks. initTerrain rebuilds it from tilesData, and
	 * digging only ever ORs bits in.
	 */
	private long[][] tilesCollisions = new long[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];// 1st byte responsible - left/right, 2nd - up/down
	/**
	 * Grid of bags, the digger, aliens and other non-diamond entities. An entity sits in at most
	 * one cell, because setActorInTile removes it from its old cell first.
	 */
	private BaseEntity[][] actors = new BaseEntity[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];
	/**
	 * Kept apart from actors so that a diamond and an actor can share a tile; checkLevelComplete
	 * counts this grid.
	 */
	private Diamond[][] diamonds = new Diamond[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];
	private List<Alien> aliens = new ArrayList<Alien>();
	private Cherry cherry;
	private TextureRegion debugArrow;
	/**
	 * Aliens still to spawn before the cherry appears. spawnAlien counts it down to 0, creates the
	 * cherry at 0 and then sets it to -1, which marks the bonus as used.
	 */
	private int numAliensToBonus;
	/**
	 * Aliens owed after the bonus. killAlien adds one for each alien killed in bonus mode, and
	 * spawnAlien spends them once numAliensToBonus is negative.
	 */
	private int numAliensAfterBonus;
	private DiggerTerrain terrain;
	private Digger digger;
	/**
	 * Margin in pixels around the tile grid, 0.2 of a tile, set by setBounds and subtracted when
	 * converting screen positions to tiles.
	 */
	private int padding;
	private boolean isEditMode;
	public Texture arrowTex;
	// Shared by all entities of the level and by the editor's tile buttons.
	public Texture alienTex, crazyAlienTex, bagTex, staticTex;
	public Tutorial tutorial;
	private float x;
	private float y;
	private float w;
	private float h;
	/**
	 * Seconds left before the actors reset after a death; while it is above zero update does
	 * nothing else.
	 */
	private float restartTimeout = 0;
	/**
	 * Seconds left before tutorial.levelComplete is called; checkLevelComplete sets it to 1.
	 */
	private float nextLevelTimeout = 0;
	private TerrainType terrainType;
	public Texture landTex;
	/**
	 * Two per-level counts stored in the level file right after the terrain byte. Each is written
	 * as a single byte, so only values 0 to 255 round-trip, and a read past the end of the stream
	 * gives -1.
	 */
	public class LevelParams
	{
		/**
		 * Aliens spawned before the bonus cherry; resetActors copies it into numAliensToBonus.
		 */
		public int totalAliensNumber = 6;
		/**
		 * update spawns only while the aliens list is shorter than this, and the list still holds
		 * aliens killed since the last update.
		 */
		public int aliveAliensNumber = 3;

		public void store(OutputStream fos) throws IOException
		{
			fos.write(totalAliensNumber);
			fos.write(aliveAliensNumber);
		}

		public void read(InputStream is) throws IOException
		{
			totalAliensNumber = is.read();
			aliveAliensNumber = is.read();
		}
	}
	private LevelParams params = new LevelParams();
	private Settings settings;
	private String currentLvlName = "";
	/**
	 * Offset from the level named in settings; gotoNextLevel raises it once for each level it
	 * tries.
	 */
	private int levelsPassed;
	private boolean isActive;
	/**
	 * Seconds between spawn attempts while the alien list is below aliveAliensNumber.
	 */
	private int aliensSpawnInterval = 2;
	/**
	 * Countdown to the next spawn attempt. At zero, the next eligible update spawns at once.
	 */
	private float nextSpawnAfter = 0;
	
	/**
	 * Loads the shared entity textures and creates the digger with this level. No terrain type is
	 * chosen here, so landTex stays null and the terrain has no textures until load or
	 * setTerrainType runs.
	 */
	public DiggerLevel(Settings settings)
	{
		this.settings = settings;
		tilesData[0][14] = Constants.TILE_TYPE_ALL;
		terrain = new DiggerTerrain();
		alienTex = new Texture(Gdx.files.internal("data/alien.png"));
		crazyAlienTex = new Texture(Gdx.files.internal("data/alien-2.png"));
		bagTex = new Texture(Gdx.files.internal("data/bag.png"));
		staticTex = new Texture(Gdx.files.internal("data/static.png"));
		digger = new Digger(this);
	}

	/**
	 * arrowTex is not created anywhere in this class, and landTex only by setTerrainType, so both
	 * must be assigned before this runs.
	 */
	public void dispose()
	{
		arrowTex.dispose();
		landTex.dispose();
		alienTex.dispose();
		crazyAlienTex.dispose();
		bagTex.dispose();
		staticTex.dispose();
	}

	public boolean load(final String filename)
	{
		return load(filename, false);
	}

	/**
	 * Reads a level into tilesData and params and then applies its terrain type. Unless isInternal
	 * is set, a copy in local storage wins over the bundled one. A missing file clears the tiles
	 * and still returns true with stone soil terrain, and a null name keeps the current tiles and
	 * also sets stone soil. A bad header or an I/O error returns false before setTerrainType is
	 * reached, and currentLvlName keeps its old value.
	 */
	public boolean load(final String resourceName, boolean isInternal)
	{
		TerrainType terrainType = TerrainType.STONE_SOIL;
		if (resourceName != null)
		{
			FileHandle f;
			// load Local first
			if (!isInternal && Gdx.files.isLocalStorageAvailable())
			{
				f = Gdx.files.local(Settings.getLocalLevelName(resourceName));
				if (!f.exists())
					f = Gdx.files.internal(Settings.getInternalLevelName(resourceName));
			}
			else
				f = Gdx.files.internal(Settings.getInternalLevelName(resourceName));

			if (f.exists())
			{
				InputStream fis = f.read();
				try
				{
					// The buffer is sized from MAGIC_HEADER, so exactly its length is read and
					// compared as text.
					byte[] bytes = MAGIC_HEADER.getBytes();
					fis.read(bytes);
					String magic = new String(bytes);
					if (!MAGIC_HEADER.equals(magic))
					{
						Logger.log("Bad file header");
						return false;
					}
					// One byte holding the TerrainType ordinal, in the order save writes it.
					terrainType = TerrainType.values()[fis.read()];
					params.read(fis);
					// Rows are stored top to bottom, each LEVEL_TILES_WIDTH bytes long, matching
					// the [y][x] layout.
					for (int i = 0; i < Constants.LEVEL_TILES_HEIGHT; i++)
						fis.read(tilesData[i]);
					currentLvlName = resourceName;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return false;
				}
				finally
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						return false;
					}
				}
			}
			else
			{
				resetTiles();
			}
		}
		setTerrainType(terrainType);
		return true;
	}

	/**
	 * Leaves an empty grid with only the spawn tile dug. Collisions and entities keep their old
	 * state until initTerrain and loadEntities run.
	 */
	public void resetTiles()
	{
		tilesData = new byte[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];
		tilesData[0][14] = Constants.TILE_TYPE_ALL;
	}

	/**
	 * Always writes to local storage and replaces any existing file: header, terrain ordinal, the
	 * two params bytes, then every tile row. terrainType must already be set by load or
	 * setTerrainType. Errors are only printed, so the caller cannot tell whether the save worked.
	 */
	public void save(String resourceName)
	{
		OutputStream fos = Gdx.files.local(Settings.getLocalLevelName(resourceName)).write(false);
		try
		{
			fos.write(MAGIC_HEADER.getBytes());
			fos.write(terrainType.ordinal());
			params.store(fos);
			for (int i = 0; i < Constants.LEVEL_TILES_HEIGHT; i++)
				fos.write(tilesData[i]);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds both entity grids from tilesData, creating a bag or a diamond for each tile of that
	 * type, then resets the moving actors. In edit mode the digger is then taken off the grid.
	 */
	public void loadEntities()
	{
		actors = new BaseEntity[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];
		diamonds = new Diamond[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
			{
				if (tilesData[y][x] == Constants.TILE_TYPE_BAG)
				{
					GoldBag bag = new GoldBag(this);
					setActorInTile(x, y, bag);
				}
				else if (tilesData[y][x] == Constants.TILE_TYPE_DIAMOND)
				{
					Diamond d = new Diamond(this);
					setActorInTile(x, y, d);
				}
			}
		resetActors();
		if (isEditMode)
			removeEntity(digger);
	}

	/**
	 * Returns the round to its start state without rebuilding the terrain: aliens, digger, spawn
	 * timer, bonus counters and cherry are all reset. A bag that had fallen or landed is dropped
	 * from the grid. A bag with a dug tile directly below is reset and set shaking, and any other
	 * bag is only reset. The same scan clears BaseActor entries from every cell, and tutorial must
	 * already be set.
	 */
	public void resetActors()
	{
		aliens.clear();
		digger.reset();
		nextSpawnAfter = 0;
		numAliensToBonus = params.totalAliensNumber;
		numAliensAfterBonus = 0;
		removeCherry();
		// y is the outer loop, so cells are visited row by row; x is declared here and reset for
		// each row.
		for (int x, y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
		{
			for (x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			{
				GoldBag bag = getBagInTile(x, y);
				if (bag != null)
				{
					if (bag.getState() == GoldBag.State.Falling || bag.getState() == GoldBag.State.Landed)
						removeEntity(bag);
					else if (isTileDigged(bag.getPosX(), bag.getPosY()+1))
					{
						bag.reset();
						bag.setState(GoldBag.State.Shaking);
					}
					else
						bag.reset();
				}
				clearActorTile(x, y);
			}
		}
		tutorial.setDiggerPosition(digger);
	}

	/**
	 * Moves to the next level file that loads, counting from the level named in settings plus
	 * levelsPassed. Past the end of the list, indices wrap into the range that starts at
	 * RESTART_LEVEL_NAME, so the wrap never reaches the levels before it. If the current name is
	 * not in the list, counting starts from index 0. It returns true even when no level loaded.
	 */
	public boolean gotoNextLevel()
	{
		final String[] allLevels = Settings.getLevelsList();
		int playingLvlNum = 0;
		for (int i = 0; i < allLevels.length; i++)
		{
			if (settings.getLevelName().equals(allLevels[i]))
			{
				playingLvlNum = i;
				break;
			}
		}

		int i;
		for (i = 0; i < allLevels.length; i++)
		{
			levelsPassed++;
			int k = playingLvlNum + levelsPassed;
			if (k >= allLevels.length)
			{
				for (int s = 0; s < allLevels.length; s++)
					if (Constants.RESTART_LEVEL_NAME.equals(allLevels[s]))
					{
						// Example: with 10 levels, RESTART_LEVEL_NAME at index 3 and k of 11, (11
						// - 3) % 7 + 3 gives index 4.
						k = (k - s) % (allLevels.length - s) + s;
						break;
					}
			}
			// A level that fails to load still counts as passed, because levelsPassed was already
			// raised.
			if (load(allLevels[k]))
				break;
		}
		initTerrain();
		tutorial.resetTutorial();
		loadEntities();
		return true;
	}

	/**
	 * Starts the one-second completion countdown in either of two cases. One is that both spawn
	 * counters are at or below zero, no alien in the list is alive and the level has aliens at
	 * all. The other is that no diamond is left on the grid.
	 */
	public void checkLevelComplete()
	{
		int aliensLeft = 0;
		for (Alien a : aliens)
			if (a.isAlive)
				aliensLeft++;
		// Level complete
		if (numAliensToBonus <= 0 && numAliensAfterBonus <= 0 && aliensLeft == 0 && params.totalAliensNumber > 0)
			nextLevelTimeout = 1;
		int diamondsCnt = 0;
		for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
			for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
				if (diamonds[y][x] != null)
					diamondsCnt++;
		if (diamondsCnt == 0)
			nextLevelTimeout = 1;
	}

	/**
	 * update calls this once per spawn interval. Nothing spawns while the cherry is on the field
	 * or the digger is in bonus mode, and aliens and the cherry both appear at the spawn tile (14,
	 * 0). Example with totalAliensNumber 2: successive calls spawn an alien (1 left), another
	 * alien (0 left), then the cherry (-1). After that, only as many aliens spawn as were killed
	 * in bonus mode.
	 */
	private void spawnAlien()
	{
		if (getCherry() != null || digger.isBonusMode())
			return;
		if (numAliensToBonus > 0 || (numAliensToBonus < 0 && numAliensAfterBonus > 0))
		{
			Alien alien = new Alien(this);
			setActorInTile(14, 0, alien);
			aliens.add(alien);
			if (numAliensToBonus < 0)
				numAliensAfterBonus--;
			else
				numAliensToBonus--;
		}
		else if (numAliensToBonus == 0)
		{
			createCherry();
			numAliensToBonus--;
		}
	}

	/**
	 * Takes the alien off the grid and marks it dead; update removes it from the list. A kill made
	 * while the digger is in bonus mode is owed back as a later spawn.
	 */
	public void killAlien(Alien a)
	{
		removeEntity(a);
		a.isAlive = false;
		if (digger.isBonusMode())
			numAliensAfterBonus++;
	}

	/**
	 * Fits a 15.4 by 10.4 tile area into the region, sized by whichever side is tighter, and
	 * anchors it at x 0 and the top of the region. Example: an 800 by 480 region is wider than the
	 * ratio of about 1.48. That gives a tile size of (int)(480 / 10.4) = 46, padding (int)9.2 = 9,
	 * w 708.4, h 478.4 and y 1.6. The terrain mask covers whole tiles only, and the padding is
	 * passed on to it.
	 */
	public void setBounds(float x, float y, float x2, float y2)
	{
		float region_w = x2 - x;
		float region_h = y2 - y;
		Logger.log("setBounds w=" + region_w + " h=" + region_h);
		int tile_size;
		float tiles_w_border = 15.4f;
		float tiles_h_border = 10.4f;
		float ratio = tiles_w_border / tiles_h_border;
		if (region_w / region_h > ratio)
			tile_size = (int) (region_h / tiles_h_border);
		else
			tile_size = (int) (region_w / tiles_w_border);
		setPadding((int) (tile_size * 0.4f * 0.5f));
		this.w = tiles_w_border * tile_size;
		this.h = tiles_h_border * tile_size;
		this.x = 0;
		this.y = region_h - this.h;
		terrain.resizeMask(tile_size * Constants.LEVEL_TILES_WIDTH, tile_size * Constants.LEVEL_TILES_HEIGHT, getPadding());
	}

	public void setTileType(int x, int y, byte type)
	{
		setTileType(x, y, type, true);
	}
	/**
	 * Out-of-range coordinates, the spawn tile and an unchanged type are all ignored. With
	 * recalcTerrain set, the whole collision map and both entity grids are rebuilt, which also
	 * resets the actors. Pass false to make several edits and rebuild once.
	 */
	public void setTileType(int x, int y, byte type, boolean recalcTerrain)
	{
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
			if (!(x == 14 && y == 0))
				if (tilesData[y][x] != type)
				{
					tilesData[y][x] = type;
					if (recalcTerrain)
					{
						initTerrain();
						loadEntities();
					}
				}
	}

	/**
	 * Disposes the previous land texture before loading the new one, so no code may keep a
	 * reference to the old landTex.
	 */
	public void setTerrainType(TerrainType terrainType)
	{
		this.terrainType = terrainType;
		terrain.loadTextures(terrainType.getBackGround(), terrainType.getForeGround());
		if (landTex != null)
			landTex.dispose();
		Texture tex = new Texture(Gdx.files.internal(terrainType.landTexFName));
		tex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.MirroredRepeat);
		landTex = tex;
		terrain.setBorderColor(terrainType.getBorderColor());
	}

	public TerrainType getTerrainType()
	{
		return terrainType;
	}

	/**
	 * Rebuilds the collision map from tilesData in three passes after clearing the terrain mask.
	 * The first pass gives each dug tile full bits on its open axes and
	 * PERPENDICULAR_DIRECTION_DIG_MASK on the other axis. For every dug neighbour it also marks
	 * the shared edge as a full entry and this tile's border as dug. The second pass removes
	 * corner dots, which needs the full entries of every tile, so it cannot run inside the first.
	 * The third pass hands each tile's exit bits and full entries to the terrain.
	 */
	public void initTerrain()
	{
		terrain.resetMask();
		tilesCollisions = new long[Constants.LEVEL_TILES_HEIGHT][Constants.LEVEL_TILES_WIDTH];
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
			{
				boolean tileDigged = true;
				switch (tilesData[y][x])
				{
				case Constants.TILE_TYPE_LR:
					setLRCollision(x, y, Constants.FULL_COLLISION_PATH);
					setUDCollision(x, y, Constants.PERPENDICULAR_DIRECTION_DIG_MASK);
					break;
				case Constants.TILE_TYPE_UD:
					setUDCollision(x, y, Constants.FULL_COLLISION_PATH);
					setLRCollision(x, y, Constants.PERPENDICULAR_DIRECTION_DIG_MASK);
					break;
				case Constants.TILE_TYPE_ALL:
					setLRCollision(x, y, Constants.FULL_COLLISION_PATH);
					setUDCollision(x, y, Constants.FULL_COLLISION_PATH);
					break;
				default:
					tileDigged = false;
					break;
				}
				if (tileDigged)
					for (int dir = 0; dir < Constants.NUM_DIRECTIONS; dir++)
					{
						int neighbourX = x + Constants.DIRECTIONS_OFFSET[dir][0];
						int neighbourY = y + Constants.DIRECTIONS_OFFSET[dir][1];
						if (neighbourX >= 0 && neighbourX < Constants.LEVEL_TILES_WIDTH && neighbourY >= 0 && neighbourY < Constants.LEVEL_TILES_HEIGHT)
							if (tilesData[neighbourY][neighbourX] == Constants.TILE_TYPE_LR ||
								tilesData[neighbourY][neighbourX] == Constants.TILE_TYPE_UD ||
								tilesData[neighbourY][neighbourX] == Constants.TILE_TYPE_ALL)
							{
								setFullEntry(x, y, dir);
								setBorderDug(x, y, dir);
							}
					}
			}
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
				removeCornerDot(x, y);
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
			{
				// bit masks of exit directions: 1 left, 2 right, 4 up, 8 down
				int exitDirections = 0;
				switch (tilesData[y][x])
				{
				// TILE_TYPE_ALL opens all four sides, 1 | 2 | 4 | 8 = 15; LR is 1 | 2 = 3 and UD
				// is 4 | 8 = 12.
				case Constants.TILE_TYPE_ALL:
					exitDirections = 15;
					break;
				case Constants.TILE_TYPE_LR:
					exitDirections = 3;
					break;
				case Constants.TILE_TYPE_UD:
					exitDirections = 12;
					break;
				default:
					break;
				}
				terrain.setupTile(x, y, exitDirections, getFullEntries(x, y));
			}
	}

	/**
	 * Redraws the terrain mask from the current collision map without changing the map. Each
	 * direction with at least one dug bit is dug to its step. When more than four bits are dug
	 * from that side, the tile on the opposite side is read in the opposite direction. If its step
	 * is also above -4, the tile is dug again to the half-way step -4.
	 */
	public void recreateTerrain()
	{
		Logger.log("Recreating terrain");
		terrain.resetMask();
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
				removeCornerDot(x, y);
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
				for (int dir = 0; dir < Constants.NUM_DIRECTIONS; dir++)
				{
					int step = getDigStep(x, y, dir);
					if (step > -8)
					{
						terrain.digTile(x, y, dir, step);
						if (step > -4)
						{
							int opposite = Constants.oppositeDirection(dir);
							step = getDigStep(x + Constants.DIRECTIONS_OFFSET[opposite][0], y + Constants.DIRECTIONS_OFFSET[opposite][1], opposite);
							if (step > -4)
								terrain.digTile(x, y, dir, -4);
						}
					}
				}
	}

	/**
	 * (x, y) is the top-left tile of a 2 by 2 block. When all four inner edges of that block are
	 * full entries, the terrain's corner dot for the block is removed. The last column and row
	 * have no block to their lower right, so they are skipped.
	 */
	public void removeCornerDot(int x, int y)
	{
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH - 1 && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT - 1)
		{
			int diagx = x + 1;
			int diagy = y + 1;
			if (hasFullEntry(x, y, Constants.INDEX_RIGHT) && hasFullEntry(x, y, Constants.INDEX_DOWN) &&
				hasFullEntry(diagx, diagy, Constants.INDEX_UP) && hasFullEntry(diagx, diagy, Constants.INDEX_LEFT))
				terrain.removeCornerDot(x, y);
		}
	}

	/**
	 * Bits are only ORed in, never cleared, until initTerrain allocates a fresh map.
	 */
	private void setLRCollision(int x, int y, int collision)
	{
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
			tilesCollisions[y][x] |= collision;
	}

	/**
	 * Same as setLRCollision, but the bits are shifted into the second byte, the vertical axis.
	 */
	private void setUDCollision(int x, int y, int collision)
	{
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
			tilesCollisions[y][x] |= collision << 8;
	}

	private void setCollision(int x, int y, boolean horizontal, int collision)
	{
		if (horizontal)
			setLRCollision(x, y, collision);
		else
			setUDCollision(x, y, collision);
	}

	public void setBorderDug(int x, int y, int direction)
	{
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
			tilesCollisions[y][x] |= Constants.ONE_STEP_MASKS[direction];
	}

	public boolean isBorderDug(int x, int y, int direction)
	{
		boolean res = false;
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
			res = (tilesCollisions[y][x] & Constants.ONE_STEP_MASKS[direction]) != 0;
		return res;
	}

	/**
	 * Tests the QUARTER_DUG_MASKS flag for that side; like isBorderDug, it reports tiles off the
	 * grid as not dug.
	 */
	public boolean isQuarterDug(int x, int y, int direction)
	{
		boolean res = false;
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
			res = (tilesCollisions[y][x] & Constants.QUARTER_DUG_MASKS[direction]) != 0;
		return res;
	}

	/**
	 * Counts the set bits of the axis byte in an unbroken run from the side given by dir and
	 * returns that count minus 8. Even directions count up from bit 0 and odd ones down from bit
	 * 7. Example: bits 0 to 2 set and bit 3 clear, read with an even dir, give 3 - 8 = -5. The
	 * result runs from -8, for nothing dug or off the grid, to 0, for the whole axis dug.
	 */
	public int getDigStep(int x, int y, int dir)
	{
		int res = -8;
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
		{
			long collision;
			boolean horizontal = (dir <= 1);
			if (horizontal)
				collision = tilesCollisions[y][x] & 0xFF;
			else
				collision = (tilesCollisions[y][x] >> 8) & 0xFF;
			for (int i = 0; i < 8; i++)
				if ((collision & (1 << (dir % 2 == 0 ? i : 7 - i))) != 0x00)
					res = i - 8 + 1;
				else
					break;
		}
		return res;
	}

	/**
	 * True when this tile's border on that side is dug and the neighbour beyond it passes
	 * isTilePassable; a neighbour off the grid never does.
	 */
	public boolean canExitTile(int x, int y, int dir)
	{
		boolean res = false;
		if (isBorderDug(x, y, dir))
		{
			int nghX = x + Constants.DIRECTIONS_OFFSET[dir][0];
			int nghY = y + Constants.DIRECTIONS_OFFSET[dir][1];
			res = isTilePassable(nghX, nghY);
		}
		return res;
	}

	/**
	 * Like canExitTile, but the neighbour only needs the quarter facing back toward this tile to
	 * be dug.
	 */
	public boolean canKillFromTile(int x, int y, int dir)
	{
		boolean res = false;
		if (isBorderDug(x, y, dir))
		{
			int nghX = x + Constants.DIRECTIONS_OFFSET[dir][0];
			int nghY = y + Constants.DIRECTIONS_OFFSET[dir][1];
			res = isQuarterDug(nghX, nghY, Constants.oppositeDirection(dir));
		}
		return res;
	}

	/**
	 * Checks whether a bullet at the given step inside a tile may go on; off the grid it may not.
	 */
	public boolean hasBulletPass(int x, int y, int step, int dir)
	{
		boolean res = false;
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
		{
			boolean horizontal = (dir <= 1);
			long collision;
			if (horizontal)
				collision = tilesCollisions[y][x] & 0xFF;
			else
				collision = (tilesCollisions[y][x] >> 8) & 0xFF;
			// two adjacent collision bits at the bullet's current step must both be dug
			if (dir % 2 == 0)
			{
				// The shift binds before the & 0xFF. BULLET_COLLISION_WIDTH is bits 7 and 8, so the
				// mask is a two-bit window that moves with step. Even dir: step 1 gives 0x03 and step
				// 4 gives 0x18. At step 8 only 0x80 is left after masking, so at the tile edge a
				// single bit is enough.
				long mask = Constants.BULLET_COLLISION_WIDTH >> (8 - step) & 0xFF;
				res = (collision & mask) == mask;
			}
			else
			{
				// Odd directions shift by step instead, so the window starts at the high end: step
				// 1 gives 0xC0 and step 8 leaves only 0x01.
				long mask = Constants.BULLET_COLLISION_WIDTH >> step & 0xFF;
				res = (collision & mask) == mask;
			}
		}
		return res;
	}

	/**
	 * Each shared edge is stored once, on the tile to its left or above it. A left or up entry
	 * moves to that neighbour and is recorded there as right or down. Example: setFullEntry(5, 3,
	 * LEFT) sets TILE_FULL_ENTRY_RIGHT on tile (4, 3). Entries that fall off the grid are dropped.
	 */
	public void setFullEntry(int x, int y, int dir)
	{
		if (dir == Constants.INDEX_LEFT)
		{
			x--;
			dir = Constants.INDEX_RIGHT;
		}
		if (dir == Constants.INDEX_UP)
		{
			y--;
			dir = Constants.INDEX_DOWN;
		}
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
			tilesCollisions[y][x] |= dir == Constants.INDEX_RIGHT ? Constants.TILE_FULL_ENTRY_RIGHT : Constants.TILE_FULL_ENTRY_DOWN;
	}

	/**
	 * Collects the four entries of a tile as BIT_MASK_* flags. Right and down come from the tile's
	 * own word, left from the tile to its left, and up from the tile above.
	 */
	public int getFullEntries(int x, int y)
	{
		int res = 0;
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
		{
			if ((tilesCollisions[y][x] & Constants.TILE_FULL_ENTRY_RIGHT) != 0)
				res |= Constants.BIT_MASK_RIGHT;
			if ((tilesCollisions[y][x] & Constants.TILE_FULL_ENTRY_DOWN) != 0)
				res |= Constants.BIT_MASK_DOWN;
			if (x > 0)
				if ((tilesCollisions[y][x - 1] & Constants.TILE_FULL_ENTRY_RIGHT) != 0)
					res |= Constants.BIT_MASK_LEFT;
			if (y > 0)
				if ((tilesCollisions[y - 1][x] & Constants.TILE_FULL_ENTRY_DOWN) != 0)
					res |= Constants.BIT_MASK_UP;
		}
		return res;
	}

	public boolean hasFullEntry(int x, int y, int direction)
	{
		return (getFullEntries(x, y) & (1 << direction)) != 0;
	}

	/**
	 * Records one step of digging from tile (x, y) toward direction. A step of 0 sets every bit on
	 * that axis of (x, y) except the one-step mask picked by oppositeDirection % 2, plus the
	 * cross-axis dig mask. A negative step works inside (x, y) and is shifted by 8, so -5 fills 3
	 * bits. A positive step works on the neighbour in that direction and notes any bag above it.
	 * In both nonzero cases the edge back toward the opposite side becomes a full entry, and the
	 * terrain is then dug with the original step.
	 */
	public void digTile(int x, int y, int direction, int startDigStep, boolean isDigger)
	{
		boolean horizontal = (direction <= 1);
		int oppositeDirection = Constants.oppositeDirection(direction);
		int digStep = startDigStep;
		int digX = x;
		int digY = y;
		GoldBag bag = null;
		if (startDigStep == 0)
		{
			int collision = ~(Constants.ONE_STEP_MASKS[oppositeDirection % 2]) & 0xFF;
			setCollision(digX, digY, horizontal, collision);
			setCollision(digX, digY, !horizontal, Constants.PERPENDICULAR_DIRECTION_DIG_MASK);
		}
		else
		{
			if (startDigStep < 0)
			{
				digStep += 8;
			}
			else
			{
				digX += Constants.DIRECTIONS_OFFSET[direction][0];
				digY += Constants.DIRECTIONS_OFFSET[direction][1];
				digStep = startDigStep;
				bag = getBagInTile(digX, digY - 1);
			}

			setFullEntry(digX, digY, oppositeDirection);
			// The bits are filled from the side being dug toward. Example with digStep 3: an
			// even direction sets 0x07 and an odd direction sets 0xE0.
			int collision = direction % 2 == 0 ? 0xFF >> (8 - digStep) : 0xFF << (8 - digStep) & 0xFF;
			setCollision(digX, digY, horizontal, collision);
		}

		// Borders are linked to neighbours only near the tile edge, at steps -1, 0 and 1.
		if (Math.abs(startDigStep) <= 1)
			makePathToNeighbours(x, y, false);
		// These four calls cover each 2 by 2 block that contains (x, y).
		removeCornerDot(x, y);
		removeCornerDot(x - 1, y);
		removeCornerDot(x, y - 1);
		removeCornerDot(x - 1, y - 1);
		terrain.digTile(x, y, direction, startDigStep);

		// activate bag above this dug tile
		if (bag != null && bag.getState() == GoldBag.State.Standing)
			bag.setState(GoldBag.State.Shaking);
	}
	
	/**
	 * Makes each border shared with a neighbour agree on both sides. If the neighbour's facing
	 * border is dug, this tile's border is marked as well. Otherwise this tile's dug border is
	 * copied onto the neighbour. For digTile this happens only when the neighbour's facing quarter
	 * is already dug, while for a bag it always happens.
	 */
	private void makePathToNeighbours(int x, int y, boolean forBag)
	{
		for (int dir = 0; dir < Constants.NUM_DIRECTIONS; ++dir)
		{
			int nghX = x + Constants.DIRECTIONS_OFFSET[dir][0];
			int nghY = y + Constants.DIRECTIONS_OFFSET[dir][1];
			int oppositeNghDir = Constants.oppositeDirection(dir);
			if (nghX >= 0 && nghX < Constants.LEVEL_TILES_WIDTH && nghY >= 0 && nghY < Constants.LEVEL_TILES_HEIGHT)
				if (isBorderDug(nghX, nghY, oppositeNghDir))
					setBorderDug(x, y, dir);
				else if (isBorderDug(x, y, dir))
					if (forBag || isQuarterDug(nghX, nghY, oppositeNghDir))
						setBorderDug(nghX, nghY, oppositeNghDir);
		}
	}

	/**
	 * Removes the corner dots of the two blocks that hold (x, y) in their lower row, then lets the
	 * terrain cut the bag's path.
	 */
	public void digTileByBag(int x, int y, int digStep, int alternateTopTile, int alternateBottomTile)
	{
		removeCornerDot(x, y - 1);
		removeCornerDot(x - 1, y - 1);
		terrain.digTileByBag(x, y, digStep, alternateTopTile, alternateBottomTile);
	}

	/**
	 * Moves a falling bag into (x, y). Any entity from x - 1 to x + 1 in row y that touches the
	 * target tile is removed from the grid, and the BaseActors among them are set falling and
	 * handed to the bag. The tile is then opened top to bottom, and its upper edge is joined only
	 * when y is greater than alternateTopTile. Borders are then synced using the bag rule, and
	 * finally the bag is placed.
	 */
	public void bagFallToTile(GoldBag bag, int x, int y, int alternateTopTile)
	{
		for (int x1 = x - 1; x1 <= x + 1; x1++)
		{
			BaseEntity actor = getEntityInTile(x1, y);
			if (actor != null && actor.isTouchingTile(x, y))
			{
				if (actor instanceof BaseActor)
					((BaseActor) actor).setState(BaseActor.State.Falling);
				removeEntity(actor);
				if (actor instanceof BaseActor)
					bag.addPushedDownActor((BaseActor) actor);
			}
		}
		if (y > alternateTopTile)
			setFullEntry(x, y, Constants.INDEX_UP);
		setLRCollision(x, y, Constants.PERPENDICULAR_DIRECTION_DIG_MASK);
		setUDCollision(x, y, Constants.COLLISION_FULL_UP_BORDER_DOWN);
		makePathToNeighbours(x, y, true);
		setActorInTile(x, y, bag);
	}

	/**
	 * True if any TILE_DIGGED_MASK bit is set on either axis, whereas isTilePassable requires
	 * every one of those bits on both axes.
	 */
	public boolean isTileDigged(int x, int y)
	{
		boolean res = false;
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
		{
			long collHor = tilesCollisions[y][x] & 0xFFL;
			long collVer = (tilesCollisions[y][x] >> 8) & 0xFFL;
			res = (collHor & Constants.TILE_DIGGED_MASK) != 0 || (collVer & Constants.TILE_DIGGED_MASK) != 0;
		}
		return res;
	}

	public boolean isTilePassable(int x, int y)
	{
		boolean res = false;
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
		{
			long collHor = tilesCollisions[y][x] & 0xFFL;
			long collVer = (tilesCollisions[y][x] >> 8) & 0xFFL;
			res = (collHor & Constants.TILE_DIGGED_MASK) == Constants.TILE_DIGGED_MASK && (collVer & Constants.TILE_DIGGED_MASK) == Constants.TILE_DIGGED_MASK;
		}
		return res;
	}

	/**
	 * Runs one frame, with the frame time capped at 0.2 s so one long frame cannot move entities
	 * far in a single step. While restarting, only a dead digger updates, and when the timer runs
	 * out the actors reset if the level is active. While completing, nothing moves until
	 * tutorial.levelComplete is called. In edit mode or when inactive, only digger.fixBulletPos
	 * runs.
	 */
	public void update(float delta)
	{
		if (delta > 0.2f)
			delta = 0.2f;
		// if restarting
		if (restartTimeout > 0)
		{
			restartTimeout -= delta;
			if (restartTimeout <= 0)
			{
				digger.notifyLivesChanged();
				if (isActive)
				{
					resetActors();
				}
			}
			if (digger.getState() == BaseActor.State.Dead)
				digger.update(delta);
			return;
		}
		if (nextLevelTimeout > 0)
		{
			nextLevelTimeout -= delta;
			if (nextLevelTimeout <= 0)
				tutorial.levelComplete();
			return;
		}
		if (isEditMode || !isActive)
		{
			digger.fixBulletPos();
			return;
		}
		// Check alien count
		if (aliens.size() < params.aliveAliensNumber)
		{
			// The countdown runs only while there is room for another alien, and a spawnAlien call
			// that creates nothing still restarts the interval.
			nextSpawnAfter -= delta;
			if (nextSpawnAfter <= 0)
			{
				spawnAlien();
				nextSpawnAfter = aliensSpawnInterval;
			}
		}
		// Update actors
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
				if (actors[y][x] != null && !(actors[y][x] instanceof BaseActor))
					actors[y][x].update(delta);
		for (Alien a : aliens)
			if (a.isAlive)
				a.update(delta);
		// Dead aliens are pruned in a separate pass with the iterator, because removing from the
		// list inside a for-each would throw ConcurrentModificationException.
		for (Iterator<Alien> it = aliens.iterator(); it.hasNext(); )
		{
			Alien a = it.next();
			if (!a.isAlive)
			{
				it.remove();
			}
		}
		digger.update(delta);
	}

	/**
	 * Draws the terrain first, then the diamond and any non-alien entity of each tile, then the
	 * cherry, and aliens last so they appear on top.
	 */
	public void draw(SpriteBatch batch)
	{
		terrain.draw(batch, getX(), getY());
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
			{
				if (diamonds[y][x] != null)
					diamonds[y][x].draw(batch);
				if (actors[y][x] != null && !(actors[y][x] instanceof Alien))
					actors[y][x].draw(batch);
			}
		if (cherry != null)
			cherry.draw(batch);
		for (Alien a : aliens)
			a.draw(batch);
	}

	public int getTileSize()
	{
		return terrain.getTileSize();
	}

	/**
	 * Subtracts the level's x and the padding, then divides by the tile size. The (int) cast
	 * truncates toward zero, so points slightly left of the grid still give column 0.
	 */
	public int getTileX(float screenX)
	{
		return (int) ((screenX - getX() - padding) / getTileSize());
	}

	/**
	 * Row 0 is at the top while screen y grows upward, so the row is flipped. The cast happens
	 * before the division, which is therefore integer. Example: tile size 46, padding 9, level y
	 * 1.6 and screenY 100 give (int)89.4 = 89, and 89 / 46 = 1, which is row LEVEL_TILES_HEIGHT -
	 * 2.
	 */
	public int getTileY(float screenY)
	{
		return (Constants.LEVEL_TILES_HEIGHT - (int) (screenY - getY() - getPadding()) / getTileSize() - 1);
	}

	public Digger getDigger()
	{
		return digger;
	}

	public DiggerTerrain getTerrain()
	{
		return terrain;
	}

	/**
	 * Removes the entity from any cell it held before placing it, so coordinates off the grid
	 * leave it on no cell at all. Diamonds go to their own grid.
	 */
	public void setActorInTile(int x, int y, BaseEntity actor)
	{
		removeEntity(actor);
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
		{
			if (actor instanceof Diamond)
				diamonds[y][x] = (Diamond) actor;
			else
				actors[y][x] = actor;
			actor.setTilePosition(x, y);
		}
	}

	/**
	 * Clears the cell only if it holds a BaseActor, so other entities stay. There is no range
	 * check, so x and y must be on the grid.
	 */
	public void clearActorTile(int x, int y)
	{
		if (actors[y][x] instanceof BaseActor)
			actors[y][x] = null;
	}

	/**
	 * Clears the cell whatever it holds; x and y must be on the grid.
	 */
	public void clearEntityTile(int x, int y)
	{
		actors[y][x] = null;
	}

	/**
	 * Scans the whole grid for this exact instance, in diamonds for a Diamond and in actors
	 * otherwise. An entity found in neither grid leaves both unchanged.
	 */
	private void removeEntity(BaseEntity actor)
	{
		for (int x = 0; x < Constants.LEVEL_TILES_WIDTH; x++)
			for (int y = 0; y < Constants.LEVEL_TILES_HEIGHT; y++)
				if (actor instanceof Diamond)
				{
					if (diamonds[y][x] == actor)
						diamonds[y][x] = null;
				}
				else if (actors[y][x] == actor)
					actors[y][x] = null;
	}

	public BaseEntity getEntityInTile(int x, int y)
	{
		return x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT ? actors[y][x] : null;
	}

	public Diamond getDiamond(int x, int y)
	{
		return x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT ? diamonds[y][x] : null;
	}

	/**
	 * There is no range check here, so x and y must be on the grid.
	 */
	public void removeDiamond(int x, int y)
	{
		this.diamonds[y][x] = null;
	}

	public GoldBag getBagInTile(int x, int y)
	{
		if (x >= 0 && x < Constants.LEVEL_TILES_WIDTH && y >= 0 && y < Constants.LEVEL_TILES_HEIGHT)
		{
			BaseEntity a = actors[y][x];
			if (a != null && (a instanceof GoldBag))
				return (GoldBag) a;
		}
		return null;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}
	
	public void setX(float x)
	{
		this.x = x;
	}

	public float getW()
	{
		return w;
	}

	public float getTotalHeight()
	{
		return h;
	}

	public boolean isEditMode()
	{
		return isEditMode;
	}

	/**
	 * Switching mode rebuilds the terrain and both entity grids, which resets every actor. In edit
	 * mode it also takes the digger off the grid.
	 */
	public void setEditMode(boolean isEditMode)
	{
		this.isEditMode = isEditMode;
		initTerrain();
		loadEntities();
	}

	public int getPadding()
	{
		return padding;
	}

	private void setPadding(int padding)
	{
		this.padding = padding;
	}

	public void startRestart()
	{
		restartTimeout = Constants.RESTART_DELAY;
	}

	public boolean isRestarting()
	{
		return restartTimeout>0.0001;//to prevent floating-point error
	}

	public boolean isComplete()
	{
		return nextLevelTimeout>0.0001;//to prevent floating-point error
	}

	public List<Alien> getAliens()
	{
		return aliens;
	}

	public Cherry getCherry()
	{
		return cherry;
	}

	public void removeCherry()
	{
		cherry = null;
	}

	/**
	 * The cherry is not put in the actors grid. It is drawn separately, and spawnAlien creates no
	 * aliens or cherry while it exists, until removeCherry clears it.
	 */
	private void createCherry()
	{
		cherry = new Cherry(this);
		cherry.setTilePosition(14, 0);
	}

	public LevelParams getParams()
	{
		return params;
	}

	/**
	 * Replaces the whole object. aliveAliensNumber takes effect on the next update, and
	 * totalAliensNumber only at the next resetActors.
	 */
	public void setParams(LevelParams params)
	{
		this.params = params;
	}

	/**
	 * Sets the offset gotoNextLevel counts from; 0 restarts the count at the level named in
	 * settings.
	 */
	public void setLevelsPassed(int levelsPassed)
	{
		this.levelsPassed = levelsPassed;
	}

	public Settings getSettings()
	{
		return settings;
	}

	public void setSettings(Settings settings)
	{
		this.settings = settings;
	}

	public boolean isActive()
	{
		return isActive;
	}

	/**
	 * While inactive, update neither spawns nor moves anything, and a finished restart does not
	 * reset the actors.
	 */
	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	public String getCurrentLvlName()
	{
		return currentLvlName;
	}
}

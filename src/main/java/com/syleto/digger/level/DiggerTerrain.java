/*
 * Draws a dug-out terrain by blending a foreground and a background texture through an alpha mask
 * on the GPU. Callers must first set the border colour, call resizeMask and loadTextures, and only
 * then call resetMask, which compiles the shader, clears the mask and builds one hole stamp per
 * direction. The dig methods (setupTile, digTile, digTileByBag) stamp holes into the CPU-side
 * maskPixmap and then re-upload only a small region around the change. draw binds the textures and
 * the mask, renders the foreground through the shader and restores the default SpriteBatch shader.
 * Pixmap blending is global state, so each drawing method sets it itself before drawing.
 */
package com.syleto.digger.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.syleto.digger.Constants;
import com.syleto.digger.Logger;

public class DiggerTerrain {
    /**
     * Switches the mask format to RGBA8888, uploads mask regions with glTexSubImage2D and makes
     * setupOpacity write into a new pixmap instead of changing the one passed in.
     */
    public static boolean isHTML5 = false;

    /**
     * The mask texture is square: textureH is always set equal to textureW, which is the mask
     * width plus padding on both sides.
     */
    private int textureW;
    private int textureH;
    /**
     * Number of mask rows that are actually drawn: the level's tile rows plus padding top and
     * bottom.
     */
    private int renderedH;
    private int tileSize;
    private int padding;
    private int borderSize;
    /**
     * Set to tileSize / 8 in resetMask; the base distance a hole stamp is pushed along its dig
     * direction.
     */
    private int diggingOffset;
    private Texture mask, backGround, foreGround;
    private ShaderProgram shader, defaultShader;
    /**
     * Hole stamps indexed by direction. Index 0 is built from the hole image; 1 is its mirror in
     * X, 2 its rotation and 3 the mirror in Y of 2.
     */
    private Pixmap[] holePixels = new Pixmap[Constants.NUM_DIRECTIONS];
    /**
     * CPU copy of the whole mask. Holes are drawn here first and reach the GPU texture only
     * through updateMaskTexture.
     */
    private Pixmap maskPixmap;
    /**
     * Scratch pixmap of 2*tileSize square, used to copy one region of maskPixmap for a partial
     * upload.
     */
    private Pixmap pixmapBuf;
    /**
     * Read only in initShaders, so a new colour takes effect on the next resetMask.
     */
    private Color borderColor;
    /**
     * Scales the texture coordinate by u_tilesScale so that the repeated foreground coordinates
     * map back onto the single mask texture.
     */
    final String VERT =

            "attribute vec4 a_position;\n" +
                    "attribute vec4 a_color;\n" +
                    "attribute vec2 a_texCoord0;\n" +
                    "uniform mat4 u_projTrans;\n" +
                    "uniform vec2 u_tilesScale;\n" +
                    " \n" +
                    "varying vec4 vColor;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "varying vec2 vTexCoordMask;\n" +

                    "void main() {\n" +
                    "	vColor = a_color;\n" +
                    "	vTexCoord = a_texCoord0;\n" +
                    "	vTexCoordMask = vTexCoord * u_tilesScale;\n" +
                    "	gl_Position =  u_projTrans * a_position;\n" +
                    "}";

    /**
     * Mask alpha near 0 shows the foreground (u_texture), near 1 shows the background
     * (u_texture1), and anything strictly between 0.01 and 0.99 is painted in the flat border
     * colour, which is how the faint rim of each hole stamp becomes an outline.
     */
    final String FRAG =

            //default precision
            "#ifdef GL_ES\n" + "#define LOWP lowp\n" + "precision mediump float;\n" + "#else\n"
                    + "#define LOWP \n" + "#endif\n"

   + "varying LOWP vec4 vColor;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "varying vec2 vTexCoordMask;\n" +

                    //texture samplers
                    "uniform sampler2D u_texture;\n" + "uniform sampler2D u_texture1;\n" + "uniform sampler2D u_mask;\n"
                    + "uniform vec4 u_borderCol;\n" +

                    "void main(void) {\n"
                    +

                    //sample the colour from the first texture
                    "	vec4 texColor0 = texture2D(u_texture, vTexCoord);\n"
                    +

                    //sample the colour from the second texture
                    "	vec4 texColor1 = texture2D(u_texture1, vTexCoord);\n"
                    +

                    //get the mask; we will only use the alpha channel
                    "	float mask = texture2D(u_mask, vTexCoordMask).a;\n"
                    +

                    //interpolate the colours based on the mask
                    "	if (mask > 0.01 && mask < 0.99) {\n" +
                    "		gl_FragColor = u_borderCol;\n"
                    + "	} else {\n" +
                    "" + "		gl_FragColor = vColor * mix(texColor0, texColor1, mask);\n"
                    + "	}\n" + "}";

    private void initShaders()
    {
        // Stops ShaderProgram from throwing when a declared uniform or attribute is missing from
        // the compiled program.
        ShaderProgram.pedantic = false;
        String vertexShader =
                "attribute vec4 a_position;\n" +
                        "attribute vec4 a_color;\n" +
                        "attribute vec2 a_texCoord0;\n" +
                        "uniform mat4 u_projTrans;\n" +
                        "uniform vec2 u_tilesScale;\n" +
                        " \n" +
                        "varying vec4 vColor;\n" +
                        "varying vec2 vTexCoord;\n" +
                        "varying vec2 vTexCoordMask;\n" +
                        "void main() {\n" +
                        "	vColor = a_color;\n" +
                        "	vTexCoord = a_texCoord0;\n" +
                        "	vTexCoordMask = vTexCoord * u_tilesScale;\n" +
                        "	gl_Position =  u_projTrans * a_position;\n" +
                        "}";

        String fragmentShader =

                //default precision
                "#ifdef GL_ES\n" + "#define LOWP lowp\n" + "precision mediump float;\n" + "#else\n"
                        + "#define LOWP \n" + "#endif\n"

                        + "varying LOWP vec4 vColor;\n" +
                        "varying vec2 vTexCoord;\n" +
                        "varying vec2 vTexCoordMask;\n" +

                        //texture samplers
                        "uniform sampler2D u_texture;\n" + "uniform sampler2D u_texture1;\n" + "uniform sampler2D u_mask;\n"
                        + "uniform vec4 u_borderCol;\n" +

                        "void main(void) {\n"
                        +

                        //sample the colour from the first texture
                        "	vec4 texColor0 = texture2D(u_texture, vTexCoord);\n"
                        +

                        //sample the colour from the second texture
                        "	vec4 texColor1 = texture2D(u_texture1, vTexCoord);\n"
                        +

                        //get the mask; we will only use the alpha channel
                        "	float mask = texture2D(u_mask, vTexCoordMask).a;\n"
                        +

                        //interpolate the colours based on the mask
                        "	if (mask > 0.01 && mask < 0.99) {\n" +
                        "		gl_FragColor = u_borderCol;\n"
                        + "	} else {\n" +
                        "" + "		gl_FragColor = vColor * mix(texColor0, texColor1, mask);\n"
                        + "	}\n" + "}";

        Logger.log("Vertex Shader:\n-------------\n\n" + vertexShader);
        Logger.log("\n");
        Logger.log("Fragment Shader:\n-------------\n\n" + fragmentShader);
        Logger.log("Density=" + Gdx.graphics.getDensity());
        if (shader != null) {
            shader.dispose();
        }
        // Compiles the local copies of the shader sources, which hold the same text as VERT and
        // FRAG. Any previous program is disposed first, because this runs on every resetMask.
        shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled()) {

            Logger.log(shader.getLog());
            System.exit(0);
        }
        if (shader.getLog().length() != 0) {

            Logger.log(shader.getLog());
        }
        // u_texture is left at unit 0, where SpriteBatch binds the texture it draws. The
        // background goes on unit 1 and the mask on unit 2, matching setupShader. The border alpha
        // is forced to 1.
        shader.begin();
        shader.setUniformi("u_texture1", 1);
        shader.setUniformi("u_mask", 2);
        shader.setUniform4fv("u_borderCol", new float[]{borderColor.r, borderColor.g, borderColor.b, 1},
                0, 4);

        shader.end();

        if (defaultShader != null) {
            defaultShader.dispose();
        }
        // Kept so that draw can switch the batch back to normal rendering after the terrain is
        // drawn.
        defaultShader = SpriteBatch.createDefaultShader();
    }

    public void loadTextures(String backTexture, String foreTexture) {
        if (backGround != null) {
            backGround.dispose();
        }
        if (foreGround != null) {
            foreGround.dispose();
        }
        // Both textures use Repeat wrap, because draw requests a source region of textureW by
        // renderedH, which can be larger than the image.
        this.backGround = new Texture(Gdx.files.internal(backTexture));
        this.foreGround = new Texture(Gdx.files.internal(foreTexture));

        this.foreGround.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.backGround.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.foreGround.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        this.backGround.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    }

    /**
     * Mirrors horizontally into a new pixmap of the same size and format; the source is left
     * untouched.
     */
    public Pixmap flipPixmapX(Pixmap src) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        Pixmap flippedPixmap = new Pixmap(width, height, src.getFormat());

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                flippedPixmap.drawPixel(x, y, src.getPixel(width - x - 1, y));
            }
        }
        return flippedPixmap;
    }

    public Pixmap flipPixmapY(Pixmap src) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        Pixmap flippedPixmap = new Pixmap(width, height, src.getFormat());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                flippedPixmap.drawPixel(x, y, src.getPixel(x, height - y - 1));
            }
        }
        return flippedPixmap;
    }

    /**
     * Reads src at (y, width - x - 1) and so expects a square pixmap, as the tileSize stamps are.
     * With width 4, destination row 0 takes source column 0 from y = 3 down to y = 0, a quarter
     * turn.
     */
    public Pixmap rotatePixmap(Pixmap src) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        Pixmap rotatedPixmap = new Pixmap(width, height, src.getFormat());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                rotatedPixmap.drawPixel(x, y, src.getPixel(y, width - x - 1));
            }
        }
        return rotatedPixmap;
    }

    /**
     * Every pixel whose low byte (the alpha of libGDX's RGBA8888 pixel value) is non-zero becomes
     * Color.alpha(0.05f). That alpha falls inside the shader's 0.01 to 0.99 border band. Without
     * HTML5 the pixmap is rewritten in place with blending off; with HTML5 the faint pixels go
     * onto a fresh blank pixmap.
     */
    private Pixmap setupOpacity(Pixmap pixmap) {
        final int width = pixmap.getWidth();
        final int height = pixmap.getHeight();
        Pixmap dstPixmap = pixmap;
        if (isHTML5) {
            dstPixmap = new Pixmap(width, height, pixmap.getFormat());
            Pixmap.setBlending(Pixmap.Blending.SourceOver);
        } else {
            Pixmap.setBlending(Pixmap.Blending.None);
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int col = pixmap.getPixel(x, y);
                if ((col & 0xff) != 0) {
                    dstPixmap.drawPixel(x, y, Color.alpha(0.05f));
                }
            }
        }
        return dstPixmap;
    }

    /**
     * Only stores sizes; resetMask must follow to rebuild the textures. Example: maskW 600 and
     * padding 20 give textureW = textureH = 640, and tileSize is maskW divided by the level's tile
     * width, rounded down.
     */
    public void resizeMask(int maskW, int maskH, int padding) {
        tileSize = maskW / Constants.LEVEL_TILES_WIDTH;
        textureW = maskW + padding * 2;
        textureH = textureW;
        this.padding = padding;
    }

    /**
     * Copies a pixmap into the GPU mask at the given offset. On HTML5 it binds the mask and passes
     * the pixel buffer to glTexSubImage2D; elsewhere Texture.draw does the copy.
     */
    private void drawMaskPixmap(Pixmap pixmap, int xOffset, int yOffset) {
        if (isHTML5) {
            mask.bind();
            Gdx.gl.glTexSubImage2D(mask.glTarget, 0, xOffset, yOffset, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE,
                    GL20.GL_ALPHA, GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());

        } else {
            mask.draw(pixmap, xOffset, yOffset);
        }
    }

    /**
     * The old GPU and CPU resources exist only after an earlier call, so they are disposed only
     * when mask is non-null. The fresh maskPixmap is all zeros and is uploaded at once, so the
     * whole terrain starts as foreground.
     */
    public void resetMask() {
        initShaders();
        Pixmap.Format format = Pixmap.Format.Alpha;
        renderedH = tileSize * Constants.LEVEL_TILES_HEIGHT + padding * 2;
        if (isHTML5) {
            format = Pixmap.Format.RGBA8888;
        }
        if (mask != null) {
            mask.dispose();
            maskPixmap.dispose();
            pixmapBuf.dispose();
            for (Pixmap p : holePixels) {
                p.dispose();
            }
        }
        mask = new Texture(textureW, textureH, format);

        maskPixmap = new Pixmap(textureW, textureH, format);
        drawMaskPixmap(maskPixmap, 0, 0);
        Pixmap holePixmap = new Pixmap(Gdx.files.internal("data/hole.png"));
        borderSize = 2;
        diggingOffset = tileSize / 8;

        holePixels[0] = new Pixmap(tileSize, tileSize, format);

        // The hole image is scaled into a full tileSize square and turned into a faint rim by
        // setupOpacity. The image is then drawn again, opaque, inset by borderSize on each side,
        // so each stamp is a solid hole with a thin border-coloured ring.
        Pixmap.setFilter(Pixmap.Filter.BiLinear);
        holePixels[0].drawPixmap(holePixmap, 0, 0, holePixmap.getWidth(), holePixmap.getHeight(), 0, 0, tileSize,
                tileSize);
        holePixels[0] = setupOpacity(holePixels[0]);
        Pixmap.setBlending(Pixmap.Blending.SourceOver);
        holePixels[0].drawPixmap(holePixmap, 0, 0, holePixmap.getWidth(), holePixmap.getHeight(), borderSize,
                borderSize, tileSize - borderSize * 2, tileSize - borderSize * 2);
        holePixmap.dispose();
        holePixels[1] = flipPixmapX(holePixels[0]);
        holePixels[2] = rotatePixmap(holePixels[0]);
        holePixels[3] = flipPixmapY(holePixels[2]);

        pixmapBuf = new Pixmap(tileSize * 2, tileSize * 2, format);

        shader.begin();
        // Horizontal example: draw uses texture coordinates up to textureW / foreGround width.
        // Multiplying by foreGround width / textureW brings them back to 0..1 across the mask.
        float[] scale = {(float) foreGround.getWidth() / (textureW), (float) foreGround.getHeight()
                / (textureH)};
        shader.setUniform2fv("u_tilesScale", scale, 0, 2);
        shader.end();
    }

    public void setupShader(SpriteBatch spriteBatch) {

        // Texture unit 0 is made active again last, so the texture SpriteBatch binds while drawing
        // lands on unit 0 and does not replace the background on unit 1.
        mask.bind(2);
        backGround.bind(1);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        spriteBatch.setShader(shader);

    }

    /**
     * The region starts tileSize/4 up and left of (x, y) and is clamped to lie inside the mask;
     * max is applied last, so the offset never goes below 0. Example: tileSize 32, mask 640 wide,
     * x 600 gives 592, which is clamped to 640 - 64 = 576. Blending is turned off so the copy
     * keeps the exact mask values, zeros included.
     */
    private void updateMaskTexture(int x, int y) {

        int rectXOffset = x - tileSize / 4;
        int rectYOffset = y - tileSize / 4;
        rectXOffset = Math.min(rectXOffset, mask.getWidth() - pixmapBuf.getWidth());
        rectYOffset = Math.min(rectYOffset, mask.getHeight() - pixmapBuf.getHeight());
        rectXOffset = Math.max(rectXOffset, 0);
        rectYOffset = Math.max(rectYOffset, 0);
        Pixmap.setBlending(Pixmap.Blending.None);
        pixmapBuf.drawPixmap(maskPixmap, 0, 0, rectXOffset, rectYOffset, pixmapBuf.getWidth(), pixmapBuf.getHeight());
        drawMaskPixmap(pixmapBuf, rectXOffset, rectYOffset);

    }

    /**
     * exits and islandDirectons are direction bitmasks. With no exits nothing is drawn or
     * uploaded. A cleared direction pushes its exit hole further out, by diggingOffset +
     * tileSize/4: 4 + 8 = 12 px when tileSize is 32.
     */
    public void setupTile(int sx, int sy, int exits, int islandDirectons) {
        if (exits == 0) {
            return;
        }
        int xOffset = tileSize * sx + padding;
        int yOffset = tileSize * sy + padding;

        for (int d = 0; d < Constants.NUM_DIRECTIONS; d++) {
            boolean clearedWay = false;
            int direction = (1 << d);
            if ((direction & islandDirectons) != 0) {
                // d / 2 picks the axis (0 horizontal, 1 vertical); XOR 1 switches to the other
                // axis and the shift gives that axis's first direction index. So d 0 or 1 gives 2,
                // and d 2 or 3 gives 0.
                int neighbourDirections = ((d / 2) ^ 1) << 1; // (1 - d / 2) * 2, integer division
                // Keeps only the island bits of the two perpendicular directions, at their
                // original bit positions. Example: d = 1 and islandDirectons = 0b0110 give 4.
                neighbourDirections = (islandDirectons & (1 << (neighbourDirections))) // First
                        // neighbour
                        | (islandDirectons & (1 << (neighbourDirections + 1))) // Second
                        // neighbour
                ;
                clearWay(d, neighbourDirections, xOffset, yOffset);
                clearedWay = true;
            }
            if ((direction & exits) != 0) {
                drawDirectionedHole(d, clearedWay ? (diggingOffset + tileSize / 4) : diggingOffset,
                        new Point(xOffset, yOffset));

            }
        }
        updateMaskTexture(xOffset, yOffset);
    }

    /**
     * The hole moves diggingOffset + tileSize * progress / 8 along the direction; tileSize 32 and
     * progress 4 give 4 + 16 = 20 px. The moved point then anchors the uploaded region.
     */
    public void digTile(int sx, int sy, int direction, int progress) {

        int xOffset = tileSize * sx + padding;
        int yOffset = tileSize * sy + padding;
        Point circlePoint = new Point(xOffset, yOffset);
        drawDirectionedHole(direction, diggingOffset + tileSize * progress / 8, circlePoint);
        Pixmap.setBlending(Pixmap.Blending.None);
        updateMaskTexture(circlePoint.x, circlePoint.y);

    }

    /**
     * As digStep grows the hole rises by tileSize * digStep / TERRAIN_DIG_STEPS. It is clipped
     * from above to borderSize below the top of alternateTopTile, and from below to the top of
     * alternateBottomTile when that index is 0 or more.
     */
    public void digTileByBag(int sx, int sy, int digStep, int alternateTopTile, int alternateBottomTile) {
        int offset = tileSize * digStep / Constants.TERRAIN_DIG_STEPS;

        int xOffset = tileSize * sx + padding;
        int yOffset = tileSize * sy - offset + diggingOffset + padding;

        int yStart = Math.max(yOffset, tileSize * alternateTopTile + padding + borderSize);
        int yEnd;
        if (alternateBottomTile >= 0) {
            yEnd = Math.min(yOffset + tileSize, tileSize * alternateBottomTile + padding);
        } else {
            yEnd = yOffset + tileSize;
        }
        int h = yEnd - yStart;
        // True when h >= 0. The stamp is drawn as two halves: the top h/2 rows of holePixels[3],
        // then the bottom h/2 rows of holePixels[2] placed under them, so both rounded ends show.
        // Example: yStart 100 and yEnd 125 give h 25; rows 100..123 are drawn and row 124 is left
        // as it was.
        if (yEnd > yStart - 1) {

            Pixmap.setBlending(Pixmap.Blending.SourceOver);

            // At dig step 8 on the top tile the hole also reaches diggingOffset plus the border
            // upward into the tile above.
            if (sy == alternateTopTile && digStep == Constants.TERRAIN_DIG_STEPS) {
                // This strip covers diggingOffset + borderSize rows starting diggingOffset above
                // yStart, so it overlaps the main stamp by borderSize rows.
                int neighbourSize = diggingOffset;
                maskPixmap.drawPixmap(holePixels[2], xOffset, yStart - neighbourSize, 0, 0, tileSize, neighbourSize
                        + borderSize);
            }
            maskPixmap.drawPixmap(holePixels[3], xOffset, yStart, 0, 0, tileSize, h / 2);
            maskPixmap.drawPixmap(holePixels[2], xOffset, yStart + h / 2, 0, tileSize - h / 2, tileSize, h / 2);
            updateMaskTexture(xOffset, yStart);

        }
    }

    /**
     * Fills a 2*borderSize square centred on the corner shared with the tiles to the right and
     * below. Its alpha is 1, so the shader shows the background there instead of a border-coloured
     * dot. Only maskPixmap changes; the GPU mask shows it after a later updateMaskTexture copies a
     * region that contains it.
     */
    public void removeCornerDot(int sx, int sy) {
        int maskX = tileSize * (sx + 1) + padding;
        int maskY = tileSize * (sy + 1) + padding;
        maskX -= borderSize;
        maskY -= borderSize;

        Pixmap.setBlending(Pixmap.Blending.SourceOver);
        maskPixmap.setColor(Color.rgba8888(0, 1, 0, 1));
        maskPixmap.fillRectangle(maskX, maskY, borderSize * 2, borderSize * 2);
    }

    /**
     * Cleans hole in the mask - Ensures path is always visible
     *
     * @param direction                  A single digging direction
     * @param neighbourDirectionsBitmask The neighbours connected to the island
     * @param xOffset                    The offset on x position
     * @param yOffset                    The offset on y position
     */
    private void clearWay(int direction, int neighbourDirectionsBitmask, int xOffset, int yOffset) {

        final int halfSize = tileSize / 2;
        final int halfOffset = tileSize / 6;
        int directionIdx = direction / 2; // 0 - hori 1- vert
        Pixmap.setBlending(Pixmap.Blending.SourceOver);
        // If the direction's X offset is 1, startX is the tile's far edge at xOffset + tileSize;
        // if it is -1, it is xOffset. A strip 2*(tileSize/6) wide, taken from the middle columns
        // of stamp 0, is centred on that edge. The vertical branch does the same with rows of
        // stamp 2.
        if (directionIdx == 0) {

            int startX = xOffset + (Constants.DIRECTIONS_OFFSET[direction][0] * halfSize + halfSize);
            maskPixmap.drawPixmap(holePixels[0], startX - halfOffset, yOffset, tileSize / 2, 0, halfOffset * 2,
                    tileSize);

        } else {
            int startY = yOffset + (Constants.DIRECTIONS_OFFSET[direction][1] * halfSize + halfSize);
            maskPixmap.drawPixmap(holePixels[2], xOffset, startY - halfOffset, 0, tileSize / 2, tileSize, halfOffset
                    * 2);
        }

    }

    /**
     * Draws the hole for the given direction into the mask
     *
     * @param direction  The digging direction
     * @param offset     The distance the hole is moved along the direction
     * @param startPoint The starting point - x and y -, moved to where the hole is drawn
     */
    private void drawDirectionedHole(int direction, int offset, Point startPoint) {
        // startPoint is changed in place, so the caller gets back the position where the stamp was
        // drawn. direction must be a valid index into holePixels, which resetMask fills.
        startPoint.x += Constants.DIRECTIONS_OFFSET[direction][0] * offset;
        startPoint.y += Constants.DIRECTIONS_OFFSET[direction][1] * offset;
        // SourceOver adds the stamp on top of holes already drawn instead of overwriting them with
        // its transparent corners.
        Pixmap.setBlending(Pixmap.Blending.SourceOver);
        maskPixmap.drawPixmap(holePixels[direction], startPoint.x, startPoint.y);


    }

    public void draw(SpriteBatch spriteBatch, float x, float y) {
        setupShader(spriteBatch);
        // Only the top renderedH rows of the square mask area are drawn; the shader then maps
        // those coordinates onto the mask.
        spriteBatch.draw(foreGround, x, y, textureW, renderedH, 0, 0, textureW, renderedH, false, false);
        spriteBatch.setShader(defaultShader);

    }

    /**
     * A mutable pair of coordinates, used as an in-out argument of drawDirectionedHole.
     */
    private static class Point {
        public int x, y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

    }

    public int getTextureW() {
        return textureW;
    }

    public int getTextureH() {
        return textureH;
    }

    public int getRenderedH() {
        return renderedH;
    }

    public int getTileSize() {
        return tileSize;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * The colour is read only when resetMask runs, so it must be set before the first resetMask
     * call.
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }
}

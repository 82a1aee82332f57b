/*
 * Monster reads its position, type, movement range and six lists of byte ids from a level stream,
 * then moves each frame through interact, wander or refresh and draws itself in paint. interact
 * and wander share walkTicks, facing, speedX and speedY and the prevX/prevY anchor. A direction is
 * picked when walkTicks is 0, the sprite steps by its speed, and the step is undone when it lands
 * on a non-zero trigger tile. walkTicks is reset after 16 steps or once the sprite leaves its
 * range box. paint advances effectFrame and flashTimer itself, so how often it is called sets
 * their pace.
 */
package elements;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameFlow;
import game.SpriteSheet;
import tools.Draw;
import tools.SpriteDraw;

/**
 * A map sprite loaded from a level stream; types of 100 and up get a LevelConfig, and movement is
 * driven by interact, wander or refresh each frame.
 */
public final class Monster extends Sprite {

    /**
     * Radius in tiles around prevX/prevY for the range check; 0 or less means wander never picks a
     * direction of its own.
     */
    public int          moveRange;
    public String[]     firstIds;
    public LevelConfig  behavior;
    public String[]     secondIds;
    public String[]     thirdIds;
    public String[]     fourthIds;
    public String[]     fifthIds;
    public String[]     sixthIds;
    public String       lastId;
    public int          monsterType;
    public int          walkTicks;
    public int          extraValue;
    public int          speedX;
    public int          speedY;
    /**
     * Direction index into the frame tables: 0 up, 1 down, 2 left, 3 right, matching the speed
     * signs set for each case.
     */
    public int          facing;
    public boolean      dead;
    public boolean      touched;
    public boolean      blockedUp;
    public boolean      blockedDown;
    public boolean      blockedLeft;
    public boolean      blockedRight;
    public boolean      frozen;
    public boolean      visible;
    public boolean      showEffect;
    public boolean      inPlay;
    public boolean      flagged;
    public boolean      shouldDraw;
    public boolean      simpleDraw;
    public boolean      showMarker;
    /**
     * Counts effect animation steps; once it reaches 4 the body is no longer drawn, so the effect
     * replaces the sprite.
     */
    public int          effectFrame;
    /**
     * -1 means idle; any value of 0 or more is counted up by paint until it passes 6.
     */
    public int          flashTimer;
    public int          lastTarget;
    public static final Image paoSprite;
    public static final Image bingSprite;
    public static final Image missionSprite;

    public Monster(final SpriteSheet sheet, final Image image, final int w, final int h) {
        super(sheet, image, w, h);
        this.moveRange   = 0;
        this.firstIds    = null;
        this.behavior    = null;
        this.secondIds   = null;
        this.thirdIds    = null;
        this.fourthIds   = null;
        this.fifthIds    = null;
        this.sixthIds    = null;
        this.lastId      = null;
        this.monsterType = 0;
        this.walkTicks   = 0;
        this.extraValue  = 0;
        new Vector();
        this.speedX       = 0;
        this.speedY       = 0;
        this.facing             = 1;
        this.dead           = false;
        this.touched         = false;
        this.blockedUp         = false;
        this.blockedDown         = false;
        this.blockedLeft         = false;
        this.blockedRight         = false;
        this.frozen         = false;
        this.visible          = false;
        this.showEffect          = false;
        this.inPlay          = true;
        this.flagged          = false;
        this.shouldDraw          = true;
        this.simpleDraw          = false;
        this.showMarker           = false;
        this.effectFrame          = 0;
        this.flashTimer            = -1;
        this.lastTarget            = -1;
    }

    public final void interact(final TileMap tileMap, final Sprite sprite) {
        // Type 199 never moves here; it only switches animation 5 back to 1.
        if (this.monsterType == 199) {
            if (this.animId == 5) {
                this.animId = 1;
            }
            return;
        }
        // the other sprite is within eight tiles: move away from it
        if (sprite.x + TileMap.pixelOffsetX + TileMap.viewTileX * TileMap.tileDrawSize < this.x + TileMap.tileDrawSize * 8 && sprite.x + TileMap.pixelOffsetX + TileMap.viewTileX * TileMap.tileDrawSize > this.x - TileMap.tileDrawSize * 8 && sprite.y + TileMap.pixelOffsetY + TileMap.viewTileY * TileMap.tileDrawSize < this.y + TileMap.tileDrawSize * 8 && sprite.y + TileMap.pixelOffsetY + TileMap.viewTileY * TileMap.tileDrawSize > this.y - TileMap.tileDrawSize * 8) {
            this.touched = true;
            // Directions are tried in the order right, left, up, down, each moving toward the side
            // the other sprite is on unless that side was blocked last step; if down is also
            // blocked, the speeds from the previous frame are kept.
            if (!this.blockedRight && sprite.x + TileMap.pixelOffsetX + TileMap.viewTileX * TileMap.tileDrawSize > this.x + 13) {
                // The animation is restarted only on a change of facing or when animId is above 3,
                // so a steady chase does not reset its frame every step.
                if (this.facing != 3 || this.animId > 3) {
                    this.facing = 3;
                    this.setAnimation(Sprite.hurtFrameTable[3], 3);
                }
                this.speedX = 4;
                this.speedY = 0;
            }
            else if (!this.blockedLeft && sprite.x + TileMap.pixelOffsetX + TileMap.viewTileX * TileMap.tileDrawSize < this.x + 9) {
                if (this.facing != 2 || this.animId > 3) {
                    this.facing = 2;
                    this.setAnimation(Sprite.hurtFrameTable[2], 2);
                }
                this.speedX = -4;
                this.speedY = 0;
            }
            else if (!this.blockedUp && sprite.y + TileMap.pixelOffsetY + TileMap.viewTileY * TileMap.tileDrawSize < this.y - 12) {
                if (this.facing != 0 || this.animId > 3) {
                    this.facing = 0;
                    this.setAnimation(Sprite.hurtFrameTable[0], 0);
                }
                this.speedX = 0;
                this.speedY = -4;
            }
            else if (!this.blockedDown) {
                if (this.facing != 1 || this.animId > 3) {
                    this.facing = 1;
                    this.setAnimation(Sprite.hurtFrameTable[1], 1);
                }
                this.speedX = 0;
                this.speedY = 4;
            }
            // Clearing every flag before moving makes a block last only one step, so the next call
            // can try the blocked side again after another direction has been tried.
            this.blockedUp = false;
            this.blockedDown = false;
            this.blockedLeft = false;
            this.blockedRight = false;
            this.move(this.speedX, this.speedY);
            if (this.findTileCollision(tileMap.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
                this.move(-this.speedX, -this.speedY);
                // remember the blocked direction for the next step
                switch (this.facing) {
                    case 0: {
                        this.blockedUp = true;
                        this.blockedDown = false;
                        this.blockedLeft = false;
                        this.blockedRight = false;
                        break;
                    }
                    case 1: {
                        this.blockedUp = false;
                        this.blockedDown = true;
                        this.blockedLeft = false;
                        this.blockedRight = false;
                        break;
                    }
                    case 2: {
                        this.blockedUp = false;
                        this.blockedDown = false;
                        this.blockedLeft = true;
                        this.blockedRight = false;
                        break;
                    }
                    case 3: {
                        this.blockedUp = false;
                        this.blockedDown = false;
                        this.blockedLeft = false;
                        this.blockedRight = true;
                        break;
                    }
                }
            }
            this.nextFrame();
        }
        else {
            if (this.touched) {
                // Leaving the chase box makes the current spot the new anchor, so the range check
                // in the walk below measures from here.
                this.prevX = this.x;
                this.prevY = this.y;
                this.touched = false;
            }
            // Same random walk as wander, but with speed 4 and the hurt frame table instead of
            // speed 2 and the walk table.
            if (this.walkTicks == 0) {
                this.facing = Draw.randomInt(0, 3);
                this.setAnimation(Sprite.hurtFrameTable[this.facing], this.facing);
                switch (this.facing) {
                    case 0: {
                        this.speedX = 0;
                        this.speedY = -4;
                        break;
                    }
                    case 1: {
                        this.speedX = 0;
                        this.speedY = 4;
                        break;
                    }
                    case 2: {
                        this.speedX = -4;
                        this.speedY = 0;
                        break;
                    }
                    case 3: {
                        this.speedX = 4;
                        this.speedY = 0;
                        break;
                    }
                }
            }
            this.move(this.speedX, this.speedY);
            if (this.findTileCollision(tileMap.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
                this.move(-this.speedX, -this.speedY);
                // Setting 16 means the increment below makes it 17, which passes the check and
                // resets to 0, so the next call picks a new direction.
                this.walkTicks = 16;
            }
            this.nextFrame();
            ++this.walkTicks;
            // pick a new direction after 16 steps or once outside the range on both axes
            if (this.walkTicks >= 16 || (this.x >= this.prevX + TileMap.tileDrawSize * this.moveRange || this.x <= this.prevX - TileMap.tileDrawSize * this.moveRange) && (this.y >= this.prevY + TileMap.tileDrawSize * this.moveRange || this.y <= this.prevY - TileMap.tileDrawSize * this.moveRange)) {
                this.walkTicks = 0;
            }
        }
    }

    /**
     * Unlike interact, a direction is picked only when moveRange is positive, so standing monsters
     * keep whatever speed they already have, such as the 10, -10 set in load for type 200.
     */
    public final void wander(final TileMap tileMap) {
        if (this.moveRange > 0 && this.walkTicks == 0) {
            this.facing = Draw.randomInt(0, 3);
            this.setAnimation(Sprite.walkFrameTable[this.facing], this.facing);
            switch (this.facing) {
                case 0: {
                    this.speedX = 0;
                    this.speedY = -2;
                    break;
                }
                case 1: {
                    this.speedX = 0;
                    this.speedY = 2;
                    break;
                }
                case 2: {
                    this.speedX = -2;
                    this.speedY = 0;
                    break;
                }
                case 3: {
                    this.speedX = 2;
                    this.speedY = 0;
                    break;
                }
            }
        }
        this.move(this.speedX, this.speedY);
        if (this.findTileCollision(tileMap.triggerMap, TileMap.tileDrawSize, TileMap.tileDrawSize, 0, TileMap.tileDrawSize, 0) != 0) {
            this.move(-this.speedX, -this.speedY);
            this.walkTicks = 16;
        }
        // standing monsters animate only every third frame
        if (this.monsterType != 1 && (this.moveRange == 0 && GameFlow.frameCounter % 3 == 0 ? this.image != null : this.moveRange > 0)) {
            this.nextFrame();
        }
        ++this.walkTicks;
        if (this.walkTicks >= 16 || (this.x >= this.prevX + TileMap.tileDrawSize * this.moveRange || this.x <= this.prevX - TileMap.tileDrawSize * this.moveRange) && (this.y >= this.prevY + TileMap.tileDrawSize * this.moveRange || this.y <= this.prevY - TileMap.tileDrawSize * this.moveRange)) {
            this.walkTicks = 0;
        }
    }

    public final void paint(final Graphics graphics) {
        // A null Graphics throws instead of silently skipping the draw.
        if (graphics != null) {
            if (this.active && this.image != null) {
                // Simple drawing lifts the sprite by height minus one tile so its bottom sits on
                // the tile row, then returns before the marker, effect and timers.
                if (this.simpleDraw) {
                    if (this.frameSet != null) {
                        this.frameSet.drawSprite(graphics, this.x, this.y + TileMap.tileDrawSize - this.height, this.animId, this.frameIndex, this.image);
                    }
                    else {
                        graphics.setClip(this.x, this.y + TileMap.tileDrawSize - this.height, this.frameWidth, this.frameHeight);
                        // Without a frame set, the clip shows one frame cell and the whole strip
                        // is shifted by that frame's offsets; anchor 20 is Graphics.TOP |
                        // Graphics.LEFT.
                        graphics.drawImage(this.image, this.x - this.frameOffsetX[this.frameSequence[this.frameIndex]], this.y + TileMap.tileDrawSize - this.height - this.frameOffsetY[this.frameSequence[this.frameIndex]], 20);
                    }
                    return;
                }
                if (this.effectFrame < 4) {
                    if (this.frameSet != null) {
                        this.frameSet.drawSpriteRaw(graphics, this.x + this.width / 2, this.y + this.height - TileMap.tileDrawSize, this.animId, this.frameIndex, this.image);
                    }
                    else {
                        graphics.setClip(this.x, this.y + TileMap.tileDrawSize - this.height, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.x - this.frameOffsetX[this.frameSequence[this.frameIndex]], this.y + TileMap.tileDrawSize - this.height - this.frameOffsetY[this.frameSequence[this.frameIndex]], 20);
                    }
                }
                // The marker is hidden while GameFlow.state is 1; it sits about 20 pixels above
                // the sprite's top and bobs 0 to 3 pixels with the frame counter.
                if (GameFlow.state != 1 && this.showMarker) {
                    SpriteDraw.drawSpriteRow(graphics, Monster.missionSprite, 0, 6, 22, this.x + this.width / 2 - 3, this.y + TileMap.tileDrawSize - this.height - 20 + GameFlow.frameCounter % 4);
                }
                // effectFrame % 4 picks the column of the 22 by 22 effect strip; types above 200
                // never show the effect.
                if (this.showEffect && Monster.paoSprite != null && this.monsterType <= 200) {
                    SpriteDraw.drawSpriteRow(graphics, Monster.paoSprite, this.effectFrame % 4, 22, 22, this.x, this.y + TileMap.tileDrawSize - this.height + this.height / 2 - 11);
                    // Type 200 has the large 88 by 124 hit box from load, so six more bursts are
                    // spread over its body at fixed offsets.
                    if (this.monsterType == 200) {
                        SpriteDraw.drawSpriteRow(graphics, Monster.paoSprite, this.effectFrame % 4, 22, 22, this.x + 24, this.y + 26 - this.height);
                        SpriteDraw.drawSpriteRow(graphics, Monster.paoSprite, this.effectFrame % 4, 22, 22, this.x + 78, this.y + 26 - this.height);
                        SpriteDraw.drawSpriteRow(graphics, Monster.paoSprite, this.effectFrame % 4, 22, 22, this.x + 24, this.y + 26 - this.height + 50);
                        SpriteDraw.drawSpriteRow(graphics, Monster.paoSprite, this.effectFrame % 4, 22, 22, this.x + 78, this.y + 26 - this.height + 50);
                        SpriteDraw.drawSpriteRow(graphics, Monster.paoSprite, this.effectFrame % 4, 22, 22, this.x + 24, this.y + 26 - this.height + 100);
                        SpriteDraw.drawSpriteRow(graphics, Monster.paoSprite, this.effectFrame % 4, 22, 22, this.x + 48, this.y + 26 - this.height + 100);
                    }
                    // The effect column advances once every three game frames, so the body
                    // vanishes after about twelve frames of effect.
                    if (GameFlow.frameCounter % 3 == 0) {
                        ++this.effectFrame;
                    }
                }
                if (this.flashTimer >= 0) {
                    ++this.flashTimer;
                    // Starting from 0, the timer runs for seven paints before returning to -1.
                    if (this.flashTimer > 6) {
                        this.flashTimer = -1;
                    }
                }
            }
            return;
        }
        throw new NullPointerException();
    }

    public final void refresh() {
        // Moves without a tile collision check, unlike interact and wander.
        this.move(this.speedX, this.speedY);
        this.nextFrame();
    }

    /**
     * Reads x and y in tiles, the type, the range and one extra byte, then six lists each given as
     * a count byte and that many bytes, then one last byte; a negative count byte makes the array
     * allocation throw.
     */
    public final void load(final DataInputStream dataInputStream) throws Exception {
        // Tile coordinates are signed bytes scaled to pixels, so a byte of 3 puts the sprite at 3
        // * tileDrawSize.
        this.setPosition(dataInputStream.readByte() * TileMap.tileDrawSize, dataInputStream.readByte() * TileMap.tileDrawSize);
        this.monsterType = dataInputStream.readByte();
        // the type is stored as an unsigned byte
        if (this.monsterType < 0) {
            // For example a stored byte read as -56 becomes 200.
            this.monsterType += 256;
        }
        this.moveRange = dataInputStream.readByte();
        this.extraValue = dataInputStream.readByte();
        // Type 5 gets neither a hit box nor a LevelConfig.
        if (this.monsterType != 5) {
            if (this.monsterType >= 100) {
                this.behavior = new LevelConfig(this.monsterType);
                if (this.monsterType == 200) {
                    // Only type 200 gets a starting speed; refresh and wander (with no range) move
                    // it by 10, -10 each call unless a collision undoes the step.
                    this.setHitBox(5, -60, 88, 124);
                    this.speedX = 10;
                    this.speedY = -10;
                }
                else if (this.monsterType == 201) {
                    this.setHitBox(6, 26, 22, 18);
                }
                else if (this.monsterType == 202) {
                    this.setHitBox(3, 26, 20, 18);
                }
                else if (this.monsterType == 203) {
                    this.setHitBox(3, 26, 22, 18);
                }
                else {
                    this.setHitBox(10, 26, 30, 22);
                }
            }
            else {
                this.setHitBox(3, 26, 22, 18);
            }
        }
        // Types of 200 and up with no range get a null frame table; other types of 100 and up face
        // down with hurt frames; lower types with a range face down with walk frames; the rest
        // keep the animation from the constructor.
        if (this.moveRange <= 0 && this.monsterType >= 200) {
            this.setAnimation(null, 1);
        }
        else if (this.monsterType >= 100) {
            this.setAnimation(Sprite.hurtFrameTable[1], 1);
        }
        else if (this.moveRange > 0) {
            this.setAnimation(Sprite.walkFrameTable[1], 1);
        }
        this.firstIds = new String[dataInputStream.readByte()];
        for (int i = 0; i < this.firstIds.length; ++i) {
            // Ids are stored as decimal text of the signed byte, so a byte of 7 becomes "7" and
            // bytes above 127 become negative numbers.
            this.firstIds[i] = Integer.toString(dataInputStream.readByte());
        }
        this.secondIds = new String[dataInputStream.readByte()];
        for (int j = 0; j < this.secondIds.length; ++j) {
            this.secondIds[j] = Integer.toString(dataInputStream.readByte());
        }
        this.thirdIds = new String[dataInputStream.readByte()];
        for (int k = 0; k < this.thirdIds.length; ++k) {
            this.thirdIds[k] = Integer.toString(dataInputStream.readByte());
        }
        this.fourthIds = new String[dataInputStream.readByte()];
        for (int l = 0; l < this.fourthIds.length; ++l) {
            this.fourthIds[l] = Integer.toString(dataInputStream.readByte());
        }
        this.fifthIds = new String[dataInputStream.readByte()];
        for (int n = 0; n < this.fifthIds.length; ++n) {
            this.fifthIds[n] = Integer.toString(dataInputStream.readByte());
        }
        this.sixthIds = new String[dataInputStream.readByte()];
        for (int m = 0; m < this.sixthIds.length; ++m) {
            this.sixthIds[m] = Integer.toString(dataInputStream.readByte());
        }
        this.lastId = Integer.toString(dataInputStream.readByte());
    }

    static {
        // Images are loaded once when the class is first used and shared by every Monster; paint
        // checks paoSprite for null before drawing effects.
        paoSprite = Draw.loadImage("/game/pao.png");
        bingSprite = Draw.loadImage("/game/bing.png");
        missionSprite = Draw.loadImage("/game/mission.png");
    }
}

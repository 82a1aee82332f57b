/*
 * Runs scripted dialog scenes: loadDialogs reads tagged lists of entry strings from a stream into
 * a shared static table, and start picks one list by key and loads its first entry. Each entry is
 * either a spoken page (shown through the text box by showStep and layoutText) or a chain of
 * script commands that move actors, change state or grant rewards. paint draws the box, text,
 * speech bubble and portrait and sets the static ready flag; advance acts only after that flag is
 * set, then either skips the text or loads the next entry. update is polled each tick to run walk
 * commands, timed animations, waits and the end marker, and it calls advance itself when a
 * speaker-0 script is waiting on one of them. loadDialogs must have stored a key before start uses
 * it.
 */
package dialog;


import elements.Monster;
import elements.TaskLogPanel;
import elements.GameState;
import elements.TileMap;
import elements.Task;
import elements.Sprite;
import elements.Element;

import game.MessagePanel;
import game.GameFlow;
import game.GameScreen;
import game.ShopScreen;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.Draw;
import tools.Screen;

public final class DialogScript {
    /**
     * Index into pageEntries of the entry now shown; advance raises it and reports the end once it
     * reaches entryCount.
     */
    public int entryIndex = 0;
    /**
     * Set from the size of the chosen entry list in start.
     */
    public int entryCount = 0;
    /**
     * Number before '#' in the current entry: above 0 a spoken page, 0 a command chain that waits,
     * -1 a command chain that runs straight through.
     */
    public int speakerId = 0;
    /**
     * Horizontal room kept for the portrait; start fixes it to 0 when no portrait was given, and
     * it is not changed when loadStep swaps portraits.
     */
    private int textOffset = 0;
    /**
     * Flipped on every showStep; only layout mode 2 reads it, to alternate the text x position
     * between pages.
     */
    private boolean textToggle = false;
    /**
     * Written by paint from the text box draw result and forced to true by commands; advance goes
     * to the next entry only when it is true, otherwise it skips the text.
     */
    public boolean stepDone = false;
    private int boxX = 0;
    private int boxY = 0;
    private int boxMaxWidth = 0;
    private int boxHeight = 0;
    private int textX = 0;
    private int textY = 0;
    private int textWidth = 0;
    private int textHeight = 0;
    /**
     * Holds the current page text and draws it; setText, draw and skip are its only uses here.
     */
    private ResourceLoader textBox = null;
    /**
     * Raw entry strings of the current dialog, taken from dialogTable by start.
     */
    private Vector pageEntries = null;
    private Image backImage = null;
    private GameFlow game = null;
    /**
     * Passed unchanged to the text box on every page.
     */
    private int textOption = 0;
    private int boxType = 0;
    private int layoutMode = 0;
    private Image popImage = null;
    /**
     * Bubble position in screen pixels, set by loadStep from the speaking NPC or the hero.
     */
    public int spriteX = 0;
    public int spriteY = 0;
    /**
     * Column of the 24-pixel-wide bubble strip that paint shows; command 17 sets it.
     */
    public int spriteFrame = 0;
    /**
     * Queue of walk commands built by command 11; update moves them all in parallel and replaces
     * the queue when all are done.
     */
    public Vector commands = null;
    public boolean hasNpcCommand = false;
    /**
     * Static, so it is shared by every instance: start clears it, paint sets it, and commands set
     * it before calling advance so the call is not ignored.
     */
    public static boolean ready = false;
    public boolean showSprite = false;
    /**
     * Last actor looked up by name in commands 10 and 12; a null lookup makes those commands act
     * on the hero instead.
     */
    public Monster targetElement = null;
    public boolean shakeActive = false;
    public boolean shakeView = false;
    /**
     * Shake size and duration from command 1; shakeView is true only when the command came from a
     * speaker-0 chain.
     */
    public int shakeAmount = 0;
    public int shakeCounter = 0;
    /**
     * True for spoken pages, false while a speaker-0 chain runs; when false, the end of a walk,
     * timed animation or wait moves the script on by itself.
     */
    public boolean autoAdvance = true;
    /**
     * True while the walk queue holds commands.
     */
    public boolean hasCommands;
    /**
     * Timed animation from command 7: the actor name, the current frame, the frame it restarts
     * from, the bound or animation index, and the passes left.
     */
    public boolean timedCommand = false;
    public String timedTarget = null;
    /**
     * Text argument of command 5.
     */
    public String endText = null;
    public int timedCounter = 0;
    public int timedStart = 0;
    public int timedEnd = 0;
    public int timedRepeat = 0;
    /**
     * Wait from command 4; update counts waitCounter down each tick.
     */
    public boolean waitFlag = false;
    public int waitCounter = 0;
    /**
     * Raised by command 5 and turned into refreshFlag by update one tick later.
     */
    public boolean endFlag = false;
    public boolean refreshFlag = false;
    /**
     * Reward or cost from commands 3 and 9: type 0 is experience (command 9 only), 1 is gold and
     * any other value is an item id.
     */
    public int rewardType = 0;
    public int rewardAmount = 0;
    /**
     * Set by commands 3 and 9 after they queue their messages.
     */
    public boolean isLoaded = false;
    /**
     * Maps the decimal string of a tag byte to the Vector of entry strings read for it; created in
     * the static initializer so loadDialogs works before any instance exists.
     */
    private static Hashtable dialogTable = null;

    /**
     * The type, mode and option values only shape the text layout: mode chooses the layoutText case
     * and option is handed on to the text box on every page.
     */
    public DialogScript(GameFlow flow, Image portrait, int type, int mode, int option) {
        game = flow;
        backImage = portrait;
        // Bubble strip of 24-pixel frames, loaded once and kept until dispose.
        popImage = Draw.loadImage("/intro/popo0.png");
        spriteFrame = 0;

        boxType = type;
        layoutMode = mode;
        textOption = option;
        // Starts empty so update can read its size before the first walk command.
        commands = new Vector();
        textBox = new ResourceLoader(Draw.font);

    }

    public synchronized final void start(String key, int x, int y, int h, int offsetX, int extra) {
        // Keeps advance inert until paint has drawn the first page of this dialog.
        ready = false;
        boxX = x;
        // Text may use the screen width less 10 pixels; layoutText takes the portrait room and 4
        // more pixels off this.
        boxMaxWidth = Screen.width - 10;
        boxY = y;
        boxHeight = h;
        // The key must have been stored by loadDialogs, e.g. tag 3 under "3"; an unknown key
        // leaves pageEntries null and the size call below throws NullPointerException.
        pageEntries = (Vector) dialogTable.get(key);
        entryIndex = 0;
        entryCount = pageEntries.size();
        // Text is indented only when a portrait was passed in, so text and picture do not overlap.
        textOffset = this.backImage == null ? 0 : offsetX;
        textToggle = false;
        showSprite = false;
        // loadStep returns true only for a spoken entry; command chains run inside it and may
        // already have advanced through later entries.
        if (loadStep()) {
            showStep();
        }
    }

    public synchronized final void paint(Graphics g) {
        // The clip is saved because the bubble and portrait change it, and restored at the end so
        // later painting is not cut.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        Draw.drawBox(g, Screen.width, 0x3c, 0, boxY, 0);
        // The draw result tells whether the page text is fully shown; advance uses it to choose
        // between skip and the next entry.
        stepDone = textBox.draw(g, 0xffffffff);
        if (showSprite && popImage != null) {
            // The clip is one 24x24 bubble cell; frameCounter % 4 bobs it 0 to 3 pixels down.
            // Shifting the image by spriteFrame * 24 brings that column into the cell, e.g. frame
            // 2 draws the strip 48 pixels left.
            g.setClip(spriteX, spriteY + GameFlow.frameCounter % 4, 24, 24);
            g.drawImage(popImage, spriteX - spriteFrame * 24, spriteY + GameFlow.frameCounter % 4, 0);
        }

        if (backImage != null) {
            // The clip is widened to the whole screen first, since it was left at the bubble cell.
            g.setClip(0, 0, Screen.width, Screen.height);
            // The portrait stands on top of the box: its bottom edge lands on boxY.
            g.drawImage(backImage, 0, boxY - backImage.getHeight(), 0);
        }

        g.setClip(clipX, clipY, clipW, clipH);
        // Once a page has been painted, advance may act on input.
        ready = true;
    }

    /**
     * Called once per tick; returns true only when an advance it triggers passes the last entry,
     * otherwise false.
     */
    public final boolean update(GameFlow flow) {
        if (hasCommands) {
            // finished counts the commands done during this pass; the queue is cleared only
            // when every command has counted itself, so walkers with different lengths all finish.
            int finished = 0;
            for (int i = 0; i < commands.size(); i++) {
                Inventory command = (Inventory) commands.elementAt(i);
                // target "0" is the player, anything else names an actor of the scene
                if (command.target.equals("0")) {
                    // On a command's first tick remaining still equals total, so the facing
                    // animation is set once; directions are 0 up, 1 down, 2 left and 3 right, as
                    // the moves below show.
                    if (command.remaining == command.total) {
                        switch (command.direction) {
                            case 0:
                                game.hero.setAnimation(Sprite.deathFrameTable[0], 0);
                                break;
                            case 1:
                                game.hero.setAnimation(Sprite.deathFrameTable[1], 1);
                                break;
                            case 2:
                                game.hero.setAnimation(Sprite.deathFrameTable[2], 2);
                                break;
                            case 3:
                                game.hero.setAnimation(Sprite.deathFrameTable[3], 3);
                        }
                    }
                    // A command of total 8 moves on 8 ticks (remaining 7 to 0); on the ninth it
                    // reaches -1 and counts as finished.
                    command.remaining--;
                    if (command.remaining >= 0) {
                        switch (command.direction) {
                            case 0:
                                if (game.hero.y > Screen.centerY - 16) {
                                    game.hero.move(0, -game.hero.defaultSpeed);
                                    // The first argument of checkHeroCollision is 1 when the sprite itself
                                    // moved and 0 when the map scrolled instead.
                                    GameFlow.lastHit = game.checkHeroCollision(1, 0, -game.hero.defaultSpeed);
                                } else if (game.map.scroll(0, -game.hero.defaultSpeed, 0, game.graphics)) {
                                    GameFlow.lastHit = game.checkHeroCollision(0, 0, -game.hero.defaultSpeed);
                                } else {
                                    game.hero.move(0, -game.hero.defaultSpeed);
                                    GameFlow.lastHit = game.checkHeroCollision(1, 0, -game.hero.defaultSpeed);
                                }
                                break;
                            case 1:
                                if (game.hero.y < Screen.centerY - 16) {
                                    game.hero.move(0, game.hero.defaultSpeed);
                                    GameFlow.lastHit = game.checkHeroCollision(1, 0, game.hero.defaultSpeed);
                                } else if (game.map.scroll(0, game.hero.defaultSpeed, 0, game.graphics)) {
                                    GameFlow.lastHit = game.checkHeroCollision(0, 0, game.hero.defaultSpeed);
                                } else {
                                    game.hero.move(0, game.hero.defaultSpeed);
                                    GameFlow.lastHit = game.checkHeroCollision(1, 0, game.hero.defaultSpeed);
                                }
                                break;
                            case 2:
                                // Going left, the hero walks until it is 6 pixels left of centre,
                                // then the map scrolls, falling back to walking when scroll fails.
                                if (game.hero.x > Screen.centerX - 6) {
                                    game.hero.move(-game.hero.defaultSpeed, 0);
                                    GameFlow.lastHit = game.checkHeroCollision(1, -game.hero.defaultSpeed, 0);
                                } else if (game.map.scroll(-game.hero.defaultSpeed, 0, 0, game.graphics)) {
                                    GameFlow.lastHit = game.checkHeroCollision(0, -game.hero.defaultSpeed, 0);
                                } else {
                                    game.hero.move(-game.hero.defaultSpeed, 0);
                                    GameFlow.lastHit = game.checkHeroCollision(1, -game.hero.defaultSpeed, 0);
                                }
                                break;
                            case 3:
                                // Right is checked in one test: the map scrolls only when the
                                // player is at or past the centre and scroll succeeds,
                                // otherwise the player moves.
                                if (game.hero.x >= Screen.centerX - 6 && game.map.scroll(game.hero.defaultSpeed, 0, 0, game.graphics)) {
                                    GameFlow.lastHit = game.checkHeroCollision(0, game.hero.defaultSpeed, 0);
                                } else {
                                    game.hero.move(game.hero.defaultSpeed, 0);
                                    GameFlow.lastHit = game.checkHeroCollision(1, game.hero.defaultSpeed, 0);
                                }
                        }
                        // Steps the walk cycle once per tick of movement.
                        game.hero.nextFrame();
                    } else {
                        // A finished command stays in the queue with a negative remaining value
                        // and is counted again on each later pass, until finished reaches the queue size.
                        if (++finished >= commands.size()) {
                            commands.removeAllElements();
                            commands = null;
                            commands = new Vector();
                            hasCommands = false;
                            if (!autoAdvance) {
                                stepDone = true;
                                ready = true;
                                // Once the queue is replaced, the loop condition fails on the
                                // empty Vector, so returning here skips nothing left in the old
                                // queue.
                                return advance();
                            }
                        }
                    }
                } else {
                    // The target must be an actor of the scene; an unknown name gives null and the
                    // calls below throw NullPointerException.
                    Monster actor = (Monster) flow.sceneData.npcsByName.get(command.target);
                    if (command.total == command.remaining) {
                        actor.setAnimation(Sprite.walkFrameTable[command.direction], command.direction);
                    }
                    command.remaining--;
                    if (command.remaining >= 0) {
                        switch (command.direction) {
                            case 0:
                                // Actors move a fixed 4 pixels per tick whatever their speed; a
                                // step count n from a speaker-0 chain gives n * 4 ticks, so 16
                                // pixels per step, and from a -1 chain n * 8 ticks, so 32 pixels.
                                actor.move(0, -4);
                                break;
                            case 1:
                                actor.move(0, 4);
                                break;
                            case 2:
                                actor.move(-4, 0);
                                break;
                            case 3:
                                actor.move(4, 0);
                        }
                        actor.nextFrame();
                    } else {
                        if (++finished >= commands.size()) {
                            commands.removeAllElements();
                            commands = null;
                            commands = new Vector();
                            hasCommands = false;
                            if (!autoAdvance) {
                                stepDone = true;
                                ready = true;
                                return advance();
                            }
                        }
                    }
                }
            }
        }
        if (timedCommand) {
            // Without a frame set, timedCounter is used both as animation and frame and runs from
            // timedStart up to timedEnd - 1; e.g. start 2, end 5, repeat 2 shows 2, 3, 4, 2, 3, 4
            // and stops after six ticks.
            Monster m = (Monster) flow.sceneData.npcsByName.get(timedTarget);
            if (m.frameSet == null) {
                m.setAnimation(null, timedCounter);
                m.setFrame(timedCounter);
                if (++timedCounter >= timedEnd) {
                    timedCounter = timedStart;
                    if (--timedRepeat == 0) {
                        timedCommand = false;
                        if (!autoAdvance) {
                            stepDone = true;
                            ready = true;
                            return advance();
                        }

                    }
                }
            } else {
                // With a frame set, timedEnd picks the animation and the counter runs through its
                // frames up to frameCount before wrapping to timedStart.
                m.setAnimation(null, timedEnd);
                m.setFrame(timedCounter);
                if (++timedCounter >= m.frameCount) {
                    timedCounter = timedStart;
                    if (--timedRepeat == 0) {
                        timedCommand = false;
                        if (!autoAdvance) {
                            stepDone = true;
                            ready = true;
                            return advance();
                        }

                    }
                }
            }
        }
        if (waitFlag) {
            // The post-decrement test lets the wait run two ticks past its value: wait(2) sees 2,
            // 1, 0 and ends on the fourth call when it reads -1.
            if (waitCounter-- < 0) {
                waitFlag = false;
                if (!autoAdvance) {
                    stepDone = true;
                    ready = true;
                    return advance();
                }
            }
        }
        // The end marker from command 5 lasts one tick: it raises refreshFlag, so MessagePanel
        // shows the queued messages and advances the script once they are through.
        if (endFlag) {
            endFlag = false;
            refreshFlag = true;
        }
        return false;
    }

    public synchronized final boolean advance() {
        // When tools.GameScreen.verifyHash0 reports true, advance does nothing and reports that
        // the dialog goes on.
        if (tools.GameScreen.verifyHash0()) {
            return false;
        }
        // Before the page has been painted, input is ignored.
        if (ready) {
            if (stepDone) {
                // Returning true tells the caller the dialog is over; entryIndex is left equal to
                // entryCount.
                if (++entryIndex >= entryCount) {
                    return true;
                }
                // The bubble is cleared so it shows only if the next entry's loadStep sets it
                // again.
                showSprite = false;
                if (loadStep()) {
                    showStep();
                }
            } else {
                // A page still being drawn is completed at once instead of being left.
                textBox.skip();
            }
        }
        return false;
    }

    // An entry is "speaker#text" for a spoken page; speaker 0 runs script commands and waits,
    // speaker -1 runs them all and advances. Commands look like "code(args)" and are chained with '<' ... '>'.
    private synchronized boolean loadStep() {
        String content = (String) pageEntries.elementAt(entryIndex);
        // Every entry needs a '#'; without it indexOf gives -1 and substring throws.
        speakerId = Integer.parseInt(content.substring(0, content.indexOf('#')));
        int taskId = -1;
        // A positive id is a speaker: the NPC whose extraValue matches it gets a bubble above its
        // head, converted from map pixels to screen pixels by taking away the scroll offsets, 20
        // pixels up and to the left.
        if (speakerId > 0) {
            for (int k = 0; k < game.visibleActors.size(); k++) {
                Monster npc = (Monster) game.visibleActors.elementAt(k);
                if (npc.extraValue == speakerId) {
                    // The matched NPC's lastId must hold a number, and a task status of 5 for it
                    // suppresses the bubble; when several NPCs match, the last one sets the
                    // position.
                    taskId = Integer.parseInt(npc.lastId);
                    if (5 != Draw.getTaskStatus(taskId)) {
                        spriteX = npc.x - TileMap.pixelOffsetX - TileMap.viewTileX * TileMap.tileDrawSize + npc.width / 2 - 20;
                        spriteY = npc.y - TileMap.pixelOffsetY - TileMap.viewTileY * TileMap.tileDrawSize + (TileMap.tileDrawSize - npc.height) - 20;
                        showSprite = true;
                    }
                }
            }
            // When no visible NPC matched, speaker 1 falls back to a bubble 20 pixels above the
            // hero.
            if (!showSprite && speakerId == 1) {
                spriteX = game.hero.x;
                spriteY = game.hero.y - 20;
                showSprite = true;
            }
            // Portraits are loaded only for speakers 1 to 4, 7, 8 and 10 to 14, and only when
            // abcd.GameState.hasUnderscoreTag is set; every other speaker clears the portrait.
            backImage = ((abcd.GameState.hasUnderscoreTag & ((speakerId >= 1 && speakerId <= 4) || (speakerId >= 10 && speakerId <= 14) || speakerId == 7 || speakerId == 8)) ? Draw.loadImage(new StringBuffer().append("/intro/").append(speakerId).append(".png").toString()) : null);
            // Returning true makes the caller show this entry's text with showStep.
            autoAdvance = true;
            return true;
        }
        if (speakerId == 0) {
            // Commands that finish later (walk, timed animation, wait) will call advance
            // themselves because this is false.
            autoAdvance = false;
            do {
                // The code sits between '#' and '('. After a chain step the remaining text holds
                // no '#', so indexOf returns -1 and parsing starts at index 0.
                switch (Integer.parseInt(content.substring(content.indexOf('#') + 1, content.indexOf('(')))) {
                    case 0:
                        // Both arguments must still be numbers, or parseInt throws
                        // NumberFormatException; only hasNpcCommand is kept.
                        Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        hasNpcCommand = true;
                        break;
                    case 1:
                        shakeAmount = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        shakeCounter = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        shakeView = true;
                        shakeActive = true;
                        break;
                    case 2:
                        // The key must name a task in GameScreen.mission.scenes, or the cast
                        // result is null and the status write throws.
                        String taskKey = content.substring(content.indexOf('(') + 1, content.indexOf(','));
                        ((Task) GameScreen.mission.scenes.get(taskKey)).status = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        break;
                    case 3:
                        // Gold is taken only when the player has enough, with no message
                        // otherwise; item costs always call consume and queue a loss message with
                        // the amount.
                        rewardType = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        rewardAmount = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        if (rewardType == 1) {
                            if (GameState.gold >= rewardAmount) {
                                GameState.gold -= rewardAmount;
                                MessagePanel.queuedMessages.addElement(new StringBuffer().append("失去金钱x").append(rewardAmount).toString());
                            }
                        } else {
                            game.engine.menuScreen.inventory.consume(rewardType, rewardAmount);
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("失去").append(GameScreen.registry.getName(rewardType)).append("x").append(rewardAmount).toString());
                        }
                        // Both reward commands reset the shared frame counter, which paint also
                        // uses for the bubble bob.
                        GameFlow.frameCounter = 0;
                        isLoaded = true;
                        break;
                    case 4:
                        waitCounter = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(')')));
                        waitFlag = true;
                        break;
                    case 5:
                        endText = content.substring(content.indexOf('(') + 1, content.indexOf(')'));
                        endFlag = true;
                        break;
                    case 6:
                        // advance is called from inside this loop, so the next entry is loaded and
                        // run before the rest of this chain; the loop then goes on with the local
                        // content string.
                        refreshFlag = false;
                        stepDone = true;
                        ready = true;
                        advance();
                        break;
                    case 7:
                        // Arguments are "name,start,end,repeat"; e.g. (guard,0,4,3) sets
                        // timedTarget guard, timedCounter and timedStart 0, timedEnd 4 and
                        // timedRepeat 3.
                        timedTarget = content.substring(content.indexOf('(') + 1, content.indexOf(','));
                        String rest = content.substring(content.indexOf(',') + 1, content.length());
                        timedCounter = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        timedStart = timedCounter;
                        rest = rest.substring(rest.indexOf(',') + 1, rest.length());
                        timedEnd = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        timedRepeat = Integer.parseInt(content.substring(content.lastIndexOf(',') + 1, content.indexOf(')')));
                        timedCommand = true;
                        break;
                    case 9:
                        rewardType = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        rewardAmount = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        if (rewardType == 0) {
                            // Type 0 adds experience and type 1 gold; any other type adds that
                            // item, and in this chain the item message names the item without the
                            // amount.
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("获得经验x").append(rewardAmount).toString());
                            GameState.addExperience(rewardAmount);
                        } else if (rewardType == 1) {
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("获得金钱x").append(rewardAmount).toString());
                            GameState.gold += rewardAmount;
                        } else {
                            game.engine.menuScreen.inventory.addItem(rewardType, rewardAmount);
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("获得").append(GameScreen.registry.getName(rewardType)).toString());
                        }
                        GameFlow.frameCounter = 0;
                        isLoaded = true;
                        break;
                    case 10:
                        // Argument n after the comma: an actor without a frame set gets animation
                        // 0 and frame n, one with a frame set gets animation n and frame 0, and an
                        // unknown name applies frame n to the hero.
                        targetElement = (Monster) game.sceneData.npcsByName.get(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        if (targetElement != null) {
                            if (targetElement.frameSet == null) {
                                targetElement.setAnimation(null, 0);
                                targetElement.setFrame(Integer.parseInt(content.substring(content.indexOf(',') + 1, content.length() - 1)));
                            } else {
                                targetElement.setAnimation(null, Integer.parseInt(content.substring(content.indexOf(',') + 1, content.length() - 1)));
                                targetElement.setFrame(0);
                            }
                        } else {
                            game.hero.setAnimation(null, 0);
                            game.hero.setFrame(Integer.parseInt(content.substring(content.indexOf(',') + 1, content.length() - 1)));
                        }
                        stepDone = true;
                        ready = true;
                        advance();
                        break;
                    case 11:
                        // Arguments are target, direction and steps; e.g. (0,3,2) walks the hero
                        // right for 2 * 4 = 8 ticks.
                        Inventory walk = new Inventory();
                        walk.target = content.substring(content.indexOf('(') + 1, content.indexOf(','));
                        rest = content.substring(content.indexOf(',') + 1, content.length());
                        walk.direction = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        walk.remaining = Integer.parseInt(rest.substring(rest.indexOf(',') + 1, rest.length() - 1)) * 4;
                        walk.total = walk.remaining;
                        commands.addElement(walk);
                        hasCommands = true;
                        break;
                    case 12:
                        // Arguments are name, tile x, tile y and facing. An unknown name moves the
                        // hero: the view is centred on the tile, the tile is turned into screen
                        // pixels by taking off the scroll and adding 24 to x, and the map is
                        // repainted with its scroll state reset.
                        targetElement = (Monster) game.sceneData.npcsByName.get(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        rest = content.substring(content.indexOf(',') + 1, content.length());
                        int x = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        rest = rest.substring(rest.indexOf(',') + 1, rest.length());
                        int y = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        int direction = Integer.parseInt(content.substring(content.lastIndexOf(',') + 1, content.indexOf(')')));
                        if (targetElement == null) {
                            TileMap.pixelOffsetX = 0;
                            TileMap.pixelOffsetY = 0;
                            game.map.centerView(x, y);
                            x = x * game.map.tileWidth - game.map.getScrollPixelX() + 24;
                            y = y * game.map.tileHeight - game.map.getScrollPixelY();
                            game.hero.setPosition(x, y);
                            game.hero.setAnimation(null, 0);
                            game.hero.setFrame(direction);
                            game.map.scrollColumn = 0;
                            game.map.scrollRow = 0;
                            game.map.paintStatic(game.graphics);
                        } else {
                            // An actor is placed in map pixels (tile times tileDrawSize) and faces
                            // through animation direction + 4 and frame direction.
                            targetElement.setPosition(x * TileMap.tileDrawSize, y * TileMap.tileDrawSize);
                            targetElement.setAnimation(null, direction + 4);
                            targetElement.setFrame(direction);
                        }
                        stepDone = true;
                        ready = true;
                        advance();
                        break;
                    case 13:
                        abcd.GameState.previousMapId = abcd.GameState.mapId;
                        abcd.GameState.mapId = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        abcd.GameState.entryPoint = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        // Command 13 stores the previous map before setting the new map and entry
                        // point, then calls startStage(0) to leave the dialog.
                        game.engine.startStage(0);
                        break;
                    case 14:
                        // Restores the player's state, then moves straight on.
                        GameState.restoreAll();
                        stepDone = true;
                        ready = true;
                        advance();
                        break;
                    case 15:
                        // Opens a fresh shop and switches the screen state to 3; this command does
                        // not call advance.
                        GameScreen.frame = 0;
                        game.engine.shop = null;
                        game.engine.shop = new ShopScreen(game.owner, game.engine);
                        game.engine.shop.enter();
                        GameScreen.state = 3;
                        break;
                    case 16:
                        // Command 16 moves straight on to the next entry.
                        content.substring(content.indexOf('(') + 1, content.indexOf(')'));
                        stepDone = true;
                        ready = true;
                        advance();
                        break;
                    case 17:
                        // Picks which 24-pixel column of the bubble strip paint shows.
                        spriteFrame = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(')')));
                        stepDone = true;
                        ready = true;
                        advance();
                        break;
                    case 18:
                        // State 1 raises the HUD message flag; taskIndex must lie within
                        // taskStates or the write throws ArrayIndexOutOfBoundsException.
                        int taskIndex = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        int taskState = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));

                        if (taskState == 1) {
                            game.engine.hudPanel.showMessage = true;
                        }
                        TaskLogPanel.taskStates[taskIndex] = taskState;
                        TaskLogPanel.countCompleted();
                        stepDone = true;
                        ready = true;
                        advance();
                        break;

                }
                // A chain without '<' has one command; returning false means there is no page text
                // to show.
                if (content.indexOf('<') == -1) {
                    return false;
                }
                // The chain continues with the text after the first '>'.
                content = content.substring(content.indexOf('>') + 1, content.length());
            } while (true);

        }
        // autoAdvance is not touched here, so it keeps the value left by the previous entry.
        if (speakerId == -1) {
            do {
                switch (Integer.parseInt(content.substring(content.indexOf('#') + 1, content.indexOf('(')))) {
                    case 0:
                        Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        break;
                    case 1:
                        shakeAmount = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        shakeCounter = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        // Same as the speaker-0 shake, except shakeView stays false.
                        shakeView = false;
                        shakeActive = true;
                        break;
                    case 2:
                        String taskKey = content.substring(content.indexOf('(') + 1, content.indexOf(','));
                        ((Task) GameScreen.mission.scenes.get(taskKey)).status = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        break;
                    case 3:
                        rewardType = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        rewardAmount = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        if (rewardType == 1) {
                            if (GameState.gold >= rewardAmount) {
                                GameState.gold -= rewardAmount;
                                MessagePanel.queuedMessages.addElement(new StringBuffer().append("失去金钱x").append(rewardAmount).toString());
                            }
                        } else {
                            game.engine.menuScreen.inventory.consume(rewardType, rewardAmount);
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("失去").append(GameScreen.registry.getName(rewardType)).append("x").append(rewardAmount).toString());
                        }
                        GameFlow.frameCounter = 0;
                        isLoaded = true;
                        break;
                    case 4:
                        waitCounter = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(')')));
                        waitFlag = true;
                        break;
                    case 5:
                        endText = content.substring(content.indexOf('(') + 1, content.indexOf(')'));
                        endFlag = true;
                        break;
                    case 6:
                        // Unlike the speaker-0 case, this only clears refreshFlag and does not
                        // advance.
                        refreshFlag = false;
                        break;
                    case 7:
                        timedTarget = content.substring(content.indexOf('(') + 1, content.indexOf(','));
                        String rest = content.substring(content.indexOf(',') + 1, content.length());
                        timedCounter = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        timedStart = timedCounter;
                        rest = rest.substring(rest.indexOf(',') + 1, rest.length());
                        timedEnd = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        timedRepeat = Integer.parseInt(content.substring(content.lastIndexOf(',') + 1, content.indexOf(')')));
                        timedCommand = true;
                        break;
                    case 9:
                        rewardType = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        rewardAmount = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        if (rewardType == 0) {
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("获得经验x").append(rewardAmount).toString());
                            GameState.addExperience(rewardAmount);
                        } else if (rewardType == 1) {
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("获得金钱x").append(rewardAmount).toString());
                            GameState.gold += rewardAmount;
                        } else {
                            game.engine.menuScreen.inventory.addItem(rewardType, rewardAmount);
                            MessagePanel.queuedMessages.addElement(new StringBuffer().append("获得").append(GameScreen.registry.getName(rewardType)).append("x").append(rewardAmount).toString());
                        }
                        GameFlow.frameCounter = 0;
                        isLoaded = true;
                        break;
                    case 10:
                        targetElement = (Monster) game.sceneData.npcsByName.get(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        // Here the actor must exist: it gets animation n + 4 and frame n, with no
                        // hero fallback.
                        targetElement.setAnimation(null, Integer.parseInt(content.substring(content.indexOf(',') + 1, content.length() - 1)) + 4);
                        targetElement.setFrame(Integer.parseInt(content.substring(content.indexOf(',') + 1, content.length() - 1)));
                        break;
                    case 11:
                        Inventory walk = new Inventory();
                        walk.target = content.substring(content.indexOf('(') + 1, content.indexOf(','));
                        rest = content.substring(content.indexOf(',') + 1, content.length());
                        walk.direction = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        // Steps last 8 ticks each here, twice the speaker-0 length.
                        walk.remaining = Integer.parseInt(rest.substring(rest.indexOf(',') + 1, rest.length() - 1)) * 8;
                        walk.total = walk.remaining;
                        commands.addElement(walk);
                        hasCommands = true;
                        break;
                    case 12:
                        targetElement = (Monster) game.sceneData.npcsByName.get(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        rest = content.substring(content.indexOf(',') + 1, content.length());
                        int x = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        rest = rest.substring(rest.indexOf(',') + 1, rest.length());
                        int y = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
                        int dir = Integer.parseInt(content.substring(content.lastIndexOf(',') + 1, content.indexOf(')')));
                        if (targetElement == null) {
                            TileMap.pixelOffsetX = 0;
                            TileMap.pixelOffsetY = 0;
                            game.map.centerView(x, y);
                            x = x * game.map.tileWidth - game.map.getScrollPixelX() + 24;
                            y = y * game.map.tileHeight - game.map.getScrollPixelY();
                            game.hero.setPosition(x, y);
                            game.hero.setAnimation(null, 0);
                            game.hero.setFrame(dir);
                            game.map.scrollColumn = 0;
                            game.map.scrollRow = 0;
                            game.map.paintStatic(game.graphics);
                        } else {
                            targetElement.setPosition(x * TileMap.tileDrawSize, y * TileMap.tileDrawSize);
                            targetElement.setAnimation(null, dir + 4);
                            targetElement.setFrame(dir);
                        }
                        break;
                    case 13:
                        abcd.GameState.previousMapId = abcd.GameState.mapId;
                        abcd.GameState.mapId = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        abcd.GameState.entryPoint = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));
                        // GameFlow.state is set to 0 and that value is passed to startStage.
                        game.engine.startStage(GameFlow.state = 0);
                        break;
                    case 14:
                        GameState.restoreAll();
                        // Besides restoring the player, this turns on the HUD buff display with a
                        // new 30-slot particle array.
                        game.engine.hudPanel.hasBuff = true;
                        game.engine.hudPanel.particles = new Element[30];
                        game.engine.hudPanel.canSpawn = true;
                        break;
                    case 15:
                        GameScreen.frame = 0;
                        game.engine.shop = null;
                        game.engine.shop = new ShopScreen(game.owner, game.engine);
                        game.engine.shop.enter();
                        GameScreen.state = 3;
                        break;
                    case 16:
                        content.substring(content.indexOf('(') + 1, content.indexOf(')'));
                        break;
                    case 17:
                        spriteFrame = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(')')));
                        break;
                    case 18:
                        int taskIndex = Integer.parseInt(content.substring(content.indexOf('(') + 1, content.indexOf(',')));
                        int taskState = Integer.parseInt(content.substring(content.indexOf(',') + 1, content.indexOf(')')));

                        if (taskState == 1) {
                            game.engine.hudPanel.showMessage = true;
                        }
                        // Same task log update as the speaker-0 case, without advancing.
                        TaskLogPanel.taskStates[taskIndex] = taskState;
                        TaskLogPanel.countCompleted();
                        break;
                }
                if (content.indexOf('<') == -1) {
                    // When the chain ends, the next entry is loaded at once and advance's result
                    // is passed back.
                    stepDone = true;
                    ready = true;
                    return advance();
                }
                content = content.substring(content.indexOf('>') + 1, content.length());
            } while (true);
        }
        // Speaker ids below -1 do nothing and show no text.
        return false;
    }

    private synchronized void showStep() {
        // Flipped before layout so layout mode 2 alternates the text indent from one page to the
        // next.
        textToggle = !textToggle;
        layoutText();
        String content = (String) pageEntries.elementAt(entryIndex);
        speakerId = Integer.parseInt(content.substring(0, content.indexOf('#')));
        // Only the text after '#' is shown, e.g. "3#Hello" shows "Hello".
        content = content.substring(content.indexOf('#') + 1, content.length());
        textBox.setText(content, textX, textY, textWidth, textHeight, textOption);
    }

    private final synchronized void layoutText() {
        // Layout modes other than 0, 1 and 2 leave the box and text positions from the previous
        // page.
        switch (layoutMode) {
            case 0:
                // textX reads boxX before it is set to 0, so the first page uses the x passed to
                // start; e.g. x 5 and offset 40 give textX 49.
                textX = boxX + textOffset + 4;
                // e.g. Screen.height 320 and boxHeight 60 put the box at 260 and the text at 266.
                textY = Screen.height - boxHeight + 6;
                boxX = 0;
                boxY = Screen.height - boxHeight;
                break;
            case 1:
                boxY = Screen.height - boxHeight;
                // Mode 1 keeps boxX and indents the text 10 pixels and 7 down.
                textX = boxX + textOffset + 10;
                textY = boxY + 7;
                break;
            case 2:
                // Even pages (toggle true) are indented past the portrait, odd pages start 2
                // pixels from the left edge.
                textX = textToggle ? (boxX + textOffset + 4) : 2;
                textY = Screen.height - boxHeight + 6;
                boxY = Screen.height - boxHeight;
        }
        // e.g. a 240-pixel screen gives boxMaxWidth 230, and an offset of 40 leaves 186 for text.
        textWidth = boxMaxWidth - textOffset - 4;
        textHeight = boxHeight - 4;
    }

    public static synchronized void loadDialogs(DataInputStream input) {
        try {
            // The tag is a signed byte, so byte 0xC8 is stored under "-56".
            int tag = input.readByte();
            Vector entries = new Vector();
            String dialog = null;
            // The marker string ending the list is read but not stored.
            while (!(dialog = input.readUTF()).startsWith("DialogE")) {
                entries.addElement(dialog);
            }
            entries.trimToSize();
            // A tag read again replaces the list stored for it.
            dialogTable.put(Integer.toString(tag), entries);
        } catch (Exception e) {
            // If the stream ends or fails before the marker, the exception is printed and nothing
            // is stored for this tag.
            e.printStackTrace();
        }
    }

    public final void dispose() {
        // When tools.GameScreen.verifyHash1 reports true, the references are kept.
        if (tools.GameScreen.verifyHash1()) {
            return;
        }
        // paint and advance use textBox, so this object must not be painted or advanced after
        // dispose.
        textBox = null;
        pageEntries = null;
        backImage = null;
        popImage = null;
        game = null;
        commands = null;
        // Only a request; the runtime decides when to collect.
        System.gc();
    }
    static {
        dialogTable = new Hashtable();
    }
}

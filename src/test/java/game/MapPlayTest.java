package game;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import abcd.GameCanvas;
import abcd.GameTestBase;
import elements.TileMap;

/** Issue 4, jobs 2-4: walking and scrolling, HUD, exits and music, regeneration. */
class MapPlayTest extends GameTestBase {

    /**
     * Read on every call, because a map load replaces the current screen.
     */
    private GameScreen game() {
        return (GameScreen) GameCanvas.currentScreen;
    }

    /** Runs the loading view between maps (painting it) until the new map plays. */
    private GameFlow loaded() {
        loadStage();
        return game().subScreen;
    }

    private void closeDialog() {
        // Bounded at 100 turns. Each turn paints, plays a frame and presses select until the
        // dialog state (1) ends.
        for (int i = 0; i < 100 && GameFlow.state == 1; i++) {
            paint();
            frames(1);
            key(-5);
        }
        assertEquals(0, GameFlow.state);
    }

    @Test
    void keysWalkTheHeroWithWalkFramesWallsBlockAndTheViewScrollsNearTheEdge() throws Exception {
        GameFlow f = newGame().subScreen; // cell (5,10) of a 14x14 map, view rows 2..
        int viewRow = TileMap.viewTileY;
        key(50); // 2: up
        Set<Integer> steps = new HashSet<Integer>();
        // Eight frames of walking. The frame indices seen must cover the four steps of the cycle.
        for (int i = 0; i < 8; i++) {
            frames(1);
            steps.add(f.hero.frameIndex);
            assertEquals(0, f.hero.getCurrentRow());
        }
        assertEquals(4, steps.size(), "the four-step walk cycle of the up row");
        assertTrue(TileMap.viewTileY < viewRow, "the map scrolls once the hero reaches the middle band");
        keyUp(50);
        assertEquals(0, f.hero.frameIndex, "standing frame facing up");
        key(-3); // arrow left: the map cannot scroll left of column 0, so the hero walks to the wall
        frames(12);
        int x = f.hero.x + f.map.getScrollPixelX();
        // Three more frames with the key still held. An unchanged map x means the wall stopped the
        // hero.
        frames(3);
        assertEquals(x, f.hero.x + f.map.getScrollPixelX());
        assertEquals(1, GameFlow.lastHit, "the wall's trigger code stops the hero");
        // (x + 3) / 24 - 1 is 1 for any x from 45 to 68, e.g. (45 + 3) / 24 - 1 = 1.
        assertEquals(1, (x + 3) / 24 - 1, "stopped on the first floor column");
        keyUp(-3);
        assertEquals(10, f.hero.frameIndex, "standing frame facing left");
        paint();
    }

    @Test
    void hudShowsThePlaceNameAndKeySevenTogglesItsPanel() throws Exception {
        GameFlow f = newGame().subScreen;
        int widest = 0;
        for (int i = 0; i < 80; i++) {
            frames(1);
            paint();
            // Keeps the largest slide offset seen. The name opens to half its width and then
            // closes.
            widest = Math.max(widest, f.textOffset);
        }
        assertEquals(tools.Draw.font.stringWidth("拉尼安村") / 2, widest, "the place name slides fully open");
        assertEquals(3, f.fadeStage, "and closes again");
        assertTrue(game().hudPanel.showRightPanel);
        key(55);
        assertFalse(game().hudPanel.showRightPanel);
        paint();
        key(55);
        assertTrue(game().hudPanel.showRightPanel);
    }

    @Test
    void exitsLeadThroughTheLoadingViewAndMusicChangesOnlyWithTheGroup() throws Exception {
        newGame();
        enter(11, 0); // tutorial map: music group of maps 8, 9, 11
        // Music is compared by object identity: a new sound manager means the music changed.
        Object music = abcd.GameState.soundManager;
        walk(-1, 20); // up to the exit, trigger 11 → OInterfaceB row 0 → map 0 entry 0
        assertEquals(1, GameScreen.state, "the loading view");
        GameFlow f = loaded();
        assertEquals(0, abcd.GameState.mapId);
        assertEquals(0, abcd.GameState.entryPoint);
        assertNotSame(music, abcd.GameState.soundManager, "village music");
        music = abcd.GameState.soundManager;
        assertEquals(2, (f.hero.x + f.map.getScrollPixelX()) / 24 - 1);
        walk(-1, 20); // trigger 11 of map 0 → map 1 entry 0, same music group
        loaded();
        assertEquals(1, abcd.GameState.mapId);
        assertEquals(0, abcd.GameState.entryPoint);
        assertSame(music, abcd.GameState.soundManager);
        closeDialog(); // map 1's entry dialog
        walk(-2, 20); // back through its bottom exit → map 0 entry 1
        loaded();
        assertEquals(0, abcd.GameState.mapId);
        assertEquals(1, abcd.GameState.entryPoint);
    }

    @Test
    void aFrameOutsideTheSheetShowsTheFirstFrame() throws Exception {
        GameFlow f = newGame().subScreen;
        // A frame out of range falls back to frame 0.
        f.hero.setFrame(-1);
        assertEquals(0, f.hero.frameIndex);
        paint();
        // A sprite with no images still clamps an out-of-range frame to 0.
        elements.Sprite unloaded = new elements.Sprite(null, null, 24, 24);
        unloaded.setFrame(3);
        assertEquals(0, unloaded.frameIndex);
    }

    @Test
    void exitMarkerPaintsOverThePlayAndAnyOfItsKeysClosesIt() throws Exception {
        GameFlow f = newGame().subScreen;
        elements.ExitMarker marker = new elements.ExitMarker();
        marker.visible = true;
        marker.gameScreen = game();
        f.pendingMenu = marker;
        // State 6 puts the marker over play. Any of its keys returns to state 0 and clears
        // pendingMenu.
        GameFlow.state = 6;
        paint(); // layout 0: the icon and label, with no base size to scale by
        key(-5);
        assertEquals(0, GameFlow.state);
        assertNull(f.pendingMenu);
    }

    @Test
    void aQuestGatedExitStaysShutUntilItsQuestOpensIt() throws Exception {
        newGame();
        elements.Task quest = (elements.Task) GameScreen.mission.scenes.get("1");
        enter(0, 2); // cell (9,9)
        walk(-3, 4); // two cells left: below trigger 16, row 5 → map 1 entry 1, gated by quest 1
        // The hero reaches trigger 16 but stays on map 0 while quest 1 has not opened the exit.
        walk(-1, 30);
        assertEquals(16, GameFlow.lastHit);
        assertEquals(0, GameScreen.state);
        assertEquals(0, abcd.GameState.mapId);
        enter(1, 0); // entering map 1 while quest 1 is active runs its dialog, which opens the quest
        assertEquals(1, GameFlow.state);
        closeDialog();
        assertEquals(2, quest.status);
        enter(1, 0);
        assertEquals(0, GameFlow.state, "the entry dialog runs only while its quest is active");
        enter(0, 2);
        walk(-3, 4);
        walk(-1, 30);
        GameFlow f = loaded();
        assertEquals(1, abcd.GameState.mapId);
        assertEquals(1, abcd.GameState.entryPoint);
        assertEquals(3, (f.hero.x + f.map.getScrollPixelX()) / 24 - 1);
    }

    @Test
    void healthAndManaComeBackOnePerSecondHealthOnlyOnRestingMaps() throws Exception {
        newGame();
        enter(11, 0); // magic costs mana here
        frames(3);
        key(48);
        keyUp(48);
        // A cast costs 6 mana on this map.
        assertEquals(elements.GameState.maxMana - 6, elements.GameState.currentMana);
        elements.GameState.currentHealth -= 10; // as a hit would
        int hp = elements.GameState.currentHealth;
        int mp = elements.GameState.currentMana;
        paint(); // bars with part cells
        // Just over one second, so exactly one regeneration tick is due on the next frame.
        Thread.sleep(1100);
        frames(1);
        assertEquals(hp, elements.GameState.currentHealth, "no health back on the tutorial map");
        assertEquals(mp + 1, elements.GameState.currentMana);
        // Map 0 is a resting map, so health comes back here.
        enter(0, 0);
        key(-2);
        keyUp(-2); // releasing a walk key starts the health timer
        Thread.sleep(1100);
        frames(1);
        assertEquals(hp + 1, elements.GameState.currentHealth);
        assertEquals(mp + 2, elements.GameState.currentMana);
    }

    @Test
    void levelUpSparksRiseUnderTheHeroAndEndAfterThirtyOneFrames() throws Exception {
        GameFlow f = newGame().subScreen;
        // Exactly the experience to the next level, so the level goes from 1 to 2.
        elements.GameState.addExperience(elements.GameState.nextLevelExp); // as a kill would
        assertEquals(2, elements.GameState.level);
        assertTrue(elements.GameState.levelUpFlag);
        frames(1);
        assertNotNull(game().hudPanel.sparks[0], "GameFlow.update spawns the sparks");
        paint();
        // Frames 1 to 30 keep the flash on. The 31st frame ends it and clears the sparks.
        frames(29);
        assertTrue(elements.GameState.levelUpFlag);
        frames(1);
        assertFalse(elements.GameState.levelUpFlag, "HudPanel.updateSparks ends the flash");
        assertNull(game().hudPanel.sparks[0]);
        assertNotNull(f.hero);
    }
}

/*
 * Drives the title menu's new game entry through the story intro to its lesson prompt, then checks
 * both ways out. Declining the lessons loads map 0 at entry 3 with reset stats and the starter
 * kit. Taking them waits for each asked direction key, tries a potion and magic, and then loads
 * tutorial map 11 at entry 0. Both tests start with storyThenLessonPrompt, which leaves the intro
 * at state 10.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import abcd.GameTestBase;

/** Title menu "new game" → game.IntroScreen → game.GameScreen.load (issue 4, job 1). */
class NewGameTest extends GameTestBase {
    /** Title menu → new game → story text → any key → "进入操作说明". */
    private IntroScreen storyThenLessonPrompt() throws Exception {
        start();
        // Screen code 3 is the title menu, and the select key then takes its first row.
        switchTo(3);
        frames(5);
        key(-5); // the first row of the title menu: new game
        IntroScreen intro = (IntroScreen) finishLoading();
        assertEquals(0, intro.state);
        frames(3);
        paint();
        // Key 50 (digit '2') moves the intro from the story (state 0) to the lesson prompt (state
        // 10).
        key(50);
        assertEquals(10, intro.state);
        paint();
        return intro;
    }

    @Test
    void skippingTheLessonsLoadsMapZeroAtEntryThreeWithTheStarterKit() throws Exception {
        storyThenLessonPrompt();
        // The right soft key declines the lessons; the other test takes them with -6, which moves
        // to state 20.
        key(-7);
        GameScreen game = (GameScreen) finishLoading();
        assertEquals(0, abcd.GameState.mapId);
        assertEquals(3, abcd.GameState.entryPoint);
        assertEquals(0, GameScreen.state);
        assertEquals(0, GameFlow.state);
        // stats reset and the starter kit
        assertEquals(1, elements.GameState.level);
        assertEquals(elements.GameState.maxHealth, elements.GameState.currentHealth);
        assertEquals(elements.GameState.maxMana, elements.GameState.currentMana);
        assertEquals(10, elements.GameState.equippedItems[0]);
        assertEquals(25, elements.GameState.equippedItems[1]);
        // Scans every inventory row for item id 67 and keeps the count from column 1, so the kit
        // must hold ten potions.
        int potions = 0;
        for (int i = 0; i < game.menuScreen.inventory.items.length; i++) {
            if (game.menuScreen.inventory.items[i][0] == 67) potions = game.menuScreen.inventory.items[i][1];
        }
        assertEquals(10, potions);
        // HUD, in-game menu, mission table, flow, map and scene
        assertNotNull(game.hudPanel);
        assertNotNull(GameScreen.registry);
        assertEquals(76, GameScreen.mission.sceneCount);
        GameFlow flow = game.subScreen;
        assertEquals(18, flow.map.triggerMap.length);
        // the hero's hit box stands on entry 3, cell (5,10) of the file, facing up
        assertEquals(5, (flow.hero.x + flow.map.getScrollPixelX()) / 24 - 1);
        assertEquals(10, (flow.hero.y + flow.map.getScrollPixelY() + 30) / 24 - 1);
        assertEquals(0, flow.heroFacing);
        paint();
    }

    @Test
    void lessonsWaitForTheirKeysThenTheTutorialMapLoadsAtEntryZero() throws Exception {
        IntroScreen intro = storyThenLessonPrompt();
        key(-6);
        assertEquals(20, intro.state);
        // Only the asked key counts: '8' while '2' is awaited leaves pendingAction at 0.
        key(56); // 8 while 2 is asked for: ignored
        keyUp(56);
        assertEquals(0, intro.pendingAction);
        int[] directions = {50, 56, 52, 54}; // 2, 8, 4, 6
        // While an asked key is held, pendingAction is minus its lesson number; releasing it moves
        // to the next lesson and wraps the fourth to 0, so '6' at i = 3 gives -4, then (3 + 1) % 4
        // = 0.
        for (int i = 0; i < 4; i++) {
            key(directions[i]);
            assertEquals(-(i + 1), intro.pendingAction);
            frames(2);
            paint();
            keyUp(directions[i]);
            assertEquals((i + 1) % 4, intro.pendingAction);
        }
        key(-6);
        assertEquals(30, intro.state);
        frames(2);
        assertFalse(intro.world.hudPanel.hasEffect);
        // Key 49 (digit '1') uses a potion, which starts the HUD's effect.
        key(49); // potion
        assertTrue(intro.world.hudPanel.hasEffect);
        frames(5);
        paint();
        key(-6);
        assertEquals(40, intro.state);
        key(48); // magic
        frames(3);
        paint();
        frames(6);
        key(-6); // leave the lessons
        // The last left soft key leaves the lessons, and the loading view brings in map 11
        // unpaused.
        GameScreen game = (GameScreen) finishLoading();
        assertEquals(11, abcd.GameState.mapId);
        assertEquals(0, abcd.GameState.entryPoint);
        assertFalse(abcd.GameState.paused);
        assertEquals(0, GameScreen.state);
        assertNotNull(game.subScreen.hero);
        paint();
    }
}

package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import elements.GameState;
import elements.Monster;

/** Issue 6: the bosses of maps 10, 12, 15 and 21, reached from the fight map, and the ending. */
class BossTest extends FightTestBase {

    /** Fires magic upward (the hero enters facing up) until the boss is hurt, then until it falls. */
    void hurtThenKill(Monster boss) {
        // Without this, a boss's touch could end the run before the boss is hurt, and the test
        // would check a game over instead.
        GameState.defence = 300; // as in strong armour: a boss's touch (attack 140-200) no longer kills at once
        fireUntil(boss, false);
        assertTrue(boss.behavior.cost < boss.behavior.maxCost, "hurt");
        boss.behavior.cost = 1; // as after a long fight
        fireUntil(boss, true);
        assertEquals(1, GameFlow.state, "its fall runs dialog \"1\"");
        paint();
        closeDialog();
    }

    void fireUntil(Monster boss, boolean fallen) {
        // Stops once the boss is hurt (cost below maxCost), or once it has fallen (showEffect
        // set), and never runs more than 60 rounds.
        for (int i = 0; i < 60 && (fallen ? !boss.showEffect : boss.behavior.cost == boss.behavior.maxCost); i++) {
            // Mana is refilled every round, so a cast is never turned down for lack of mana.
            GameState.currentMana = GameState.maxMana;
            // Each round releases key 48, waits three frames and presses it again, so every round
            // starts with a fresh press.
            keyUp(48);
            frame();
            frame();
            frame();
            key(48);
        }
    }

    /** The beaten boss's label quest is set to 5: it is skipped from then on and does not come back. */
    void staysBeaten(Monster boss, int quest) {
        frames(10); // the dialog's wait
        assertEquals(0, GameFlow.state);
        assertEquals(5, tools.Draw.getTaskStatus(quest));
        // The boss's lastId is the quest number written as text.
        assertEquals(quest, Integer.parseInt(boss.lastId));
    }

    @Test
    void fightMapIsReachedFromMapZeroAndLeadsBackAndToTheBossMaps() throws Exception {
        newGame(); // map 0, entry 3 (5,10); its exit row 1 is the top wall cell (3,0)
        walk(-3, 4);
        walk(-1, 40);
        loadStage();
        assertEquals(2, abcd.GameState.mapId);
        assertEquals(0, abcd.GameState.entryPoint);
        walk(-2, 10); // the bottom exit, right below entry 0
        loadStage();
        assertEquals(0, abcd.GameState.mapId);
        assertEquals(0, abcd.GameState.entryPoint);
        enter(2, 1); // where the boss maps lead back to: (6,2), below the exits of the top wall
        walk(-3, 2);
        walk(-1, 10);
        loadStage();
        assertEquals(12, abcd.GameState.mapId);
        walk(-2, 40);
        loadStage();
        assertEquals(2, abcd.GameState.mapId);
        assertEquals(1, abcd.GameState.entryPoint);
    }

    @Test
    void cannonOnMapTenBouncesFiresHomingBurstsAndFallsOnlyToMagicFiredUp() throws Exception {
        newGame();
        enter(2, 0);
        enter(10, 0);
        Monster cannon = npc(51);
        assertEquals(200, cannon.monsterType);
        int x = cannon.x;
        frames(1);
        assertEquals(5, game.subScreen.bulletGrid.length);
        Monster[] group = game.subScreen.bulletGrid[0];
        assertTrue(group[0].inPlay || group[1].inPlay && group[2].inPlay, "group 0 homes on the hero, there bursts in four");
        assertNotEquals(x, cannon.x);
        paint();
        // Ends at the first hit on the hero. The frame is set back every step, so the hurt pose
        // checked below comes from the row facing down.
        for (int i = 0; i < 40 && GameState.currentHealth == GameState.maxHealth; i++) {
            game.subScreen.hero.setFrame(8); // a step of the row facing down
            frames(1);
        }
        // Each bullet takes 51 - 26 = 25, so health drops from 50 to 25 and then to 0.
        assertEquals(0, (50 - GameState.currentHealth) % (51 - 26), "bullets: attack 51 against defence 26 each");
        assertEquals(9, game.subScreen.hero.frameIndex, "hurt pose of the row facing down (5 frames a row)");
        key(49); // a burst can take all 50: a potion at once
        hurtThenKill(cannon);
        assertNull(game.subScreen.bulletGrid, "its bullets are released");
        staysBeaten(cannon, 30);
    }

    @Test
    void bearOnMapTwelveWandersChargesRestsAndSlams() throws Exception {
        newGame();
        enter(12, 0);
        Monster bear = npc(51);
        assertEquals(201, bear.monsterType);
        GameFlow flow = game.subScreen;
        int[] seen = new int[4];
        // Stops at the first slam (hitTimer set) or after 120 frames. seen counts the frames spent
        // in each bossPhase, which must be 0 to 3 to fit the array.
        for (int i = 0; i < 120 && flow.hitTimer == 0; i++) {
            seen[flow.bossPhase]++;
            frame();
        }
        assertTrue(seen[0] > 0 && seen[1] > 0 && seen[2] > 0 && seen[3] > 0, "all four phases");
        assertNotNull(flow.minions[0], "the slam's hit area");
        for (int i = 0; i < 20; i++) {
            frame();
            paint();
        }
        assertEquals(0, flow.hitTimer, "the slam ends");
        hurtThenKill(bear);
        staysBeaten(bear, 31);
    }

    @Test
    void bullOnMapFifteenFiresBulletWavesAndFalls() throws Exception {
        newGame();
        enter(15, 0);
        Monster bull = npc(51);
        assertEquals(202, bull.monsterType);
        assertEquals(1, game.subScreen.bossPhase);
        // The bull enters in phase 1, and 8 frames fire the first wave and take it back to phase
        // 0.
        frames(8);
        assertNotNull(game.subScreen.bulletGrid, "a wave after 8 frames");
        assertEquals(0, game.subScreen.bossPhase);
        paint();
        hurtThenKill(bull);
        staysBeaten(bull, 32);
    }

    @Test
    void heartBossFallOnMapTwentyOneEndsTheGameStoryScrollsThenTitleMenu() throws Exception {
        newGame();
        enter(21, 0);
        Monster heart = npc(51);
        assertEquals(203, heart.monsterType);
        assertNull(npc(52), "the heart stands alone");
        frames(4);
        assertTrue(game.subScreen.bulletGrid != null || game.subScreen.minions[0] != null, "a wave or a heart");
        paint();
        hurtThenKill(heart);
        assertEquals(0, GameFlow.state);
        assertEquals(2, tools.Draw.getTaskStatus(76));
        frames(20); // the dialog's wait ends, then the next frame leaves for the ending
        intro.StoryIntroScene story = (intro.StoryIntroScene) finishLoading();
        assertTrue(story.lines.size() > 1);
        // textY is private, so it is read by reflection. Over 30 frames it must drop by exactly
        // 30.
        java.lang.reflect.Field textY = intro.StoryIntroScene.class.getDeclaredField("textY");
        textY.setAccessible(true);
        int y = textY.getInt(story);
        paint();
        frames(30);
        paint();
        assertEquals(y - 30, textY.getInt(story), "the text scrolls up a pixel a frame");
        key(-5);
        assertTrue(finishLoading() instanceof menu.MenuScreen);
    }
}

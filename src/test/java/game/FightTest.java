/*
 * Plays fight map 2 through the FightTestBase helpers. newGame and enter(2, 0) place the hero;
 * waitForTouch, meleeKill, the automatic potion in frame() and closeDialog then drive the enemies,
 * the training target and the HUD. Each test asserts the static GameState values and the screen
 * fields that follow from them. Any step that fells the training target opens dialog state 1,
 * which has to be closed before the test goes on.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import elements.GameState;
import elements.Monster;

/** Issue 6: melee, enemies, magic, potion, level up, rage and game over on the fight map 2. */
class FightTest extends FightTestBase {

    @Test
    void enemiesChaseAndHurtMeleeKillGivesExpAndGoldThenTheEnemyComesBack() throws Exception {
        newGame();
        enter(2, 0);
        assertEquals(100, npc(51).monsterType);
        // cost is the enemy's current value against maxCost; it falls as the enemy is hit.
        assertEquals(50, npc(51).behavior.cost);
        int gold = GameState.gold;
        // Returns the first of the two enemies found down.
        Monster enemy = meleeKill(2);
        paint();
        assertEquals(2 + 4, GameState.experience); // speed 2 and 4 at level 1 (below radius 10: not scaled)
        assertEquals(gold + 21 + 24, GameState.gold); // interval 21 and 24
        assertTrue(game.hudPanel.popupGold == 21 || game.hudPanel.popupGold == 24, "HUD popup 获得金钱");
        assertTrue(game.subScreen.effects.head != null, "damage numbers");
        assertTrue(game.effects.head != null, "hit sparkles");
        // One frame past the 500-frame respawn; frame() drinks a potion when an enemy pinning the
        // hero brings health below 10.
        for (int i = 0; i < 501; i++) {
            frame();
        }
        assertFalse(enemy.showEffect, "back after 500 frames");
        assertEquals(enemy.behavior.maxCost, enemy.behavior.cost);
    }

    @Test
    void trainingTargetTakesHitsAndGivesNothingItsFallRunsDialogOne() throws Exception {
        newGame();
        enter(2, 0);
        Monster target = npc(53);
        assertEquals(199, target.monsterType);
        // Holds up into target 53 above until its fall opens a dialog, for at most 80 frames.
        key(-1);
        for (int i = 0; i < 80 && GameFlow.state == 0; i++) {
            frames(1);
        }
        assertTrue(target.showEffect);
        assertEquals(1, GameFlow.state, "dialog \"1\" runs");
        // Experience, the starting 1000 gold and full health are unchanged: the target gives
        // nothing and does not hurt.
        assertEquals(0, GameState.experience);
        assertEquals(1000, GameState.gold);
        assertEquals(GameState.maxHealth, GameState.currentHealth);
        closeDialog();
    }

    @Test
    void magicCostsManaOnTheFightMapAndHurtsOtherwiseTheHudSays() throws Exception {
        newGame();
        frames(5);
        // Key 48 on map 0 casts nothing: mana stays 50 and the HUD shows the not-a-fight-area
        // hint.
        key(48);
        assertEquals("非战斗区域", hint());
        assertEquals(50, GameState.currentMana);
        enter(2, 0);
        frames(5);
        key(48);
        // One cast on map 2 takes 6 mana, from 50 to 44.
        assertEquals(44, GameState.currentMana);
        assertNotNull(game.subScreen.actorList.head, "three projectiles fly");
        frames(3);
        assertTrue(npc(53).behavior.cost < 180, "the target above is hit");
        // Release and press again each round, since a held key does not recast; ten tries use up
        // the mana until it falls below 6 and the hint shows.
        for (int i = 0; i < 10; i++) {
            keyUp(48);
            frames(3);
            key(48);
        }
        assertTrue(GameState.currentMana < 6);
        assertEquals("魔法值不足", hint());
    }

    @Test
    void potionIsUsedUpAndRestoresWithoutOneTheHudSays() throws Exception {
        newGame();
        enter(2, 0);
        waitForTouch();
        // Mana is lowered so the potion's restore can be seen.
        GameState.currentMana = 10; // as after casting
        key(49);
        assertEquals(GameState.maxHealth, GameState.currentHealth);
        assertEquals(GameState.maxMana, GameState.currentMana);
        // Row 2 of the bag is the potion stack: ten at the start, nine after one use, and nine
        // more presses empty it.
        assertEquals(9, game.menuScreen.inventory.items[2][1]);
        for (int i = 0; i < 9; i++) {
            key(49);
        }
        assertFalse(game.menuScreen.inventory.hasItem(67));
        key(49);
        assertEquals("物品不足", hint());
    }

    @Test
    void levelUpAtTheThresholdFlashesAndSparksThenEnds() throws Exception {
        newGame();
        enter(2, 0);
        // 48 plus the next kill's experience passes the threshold of 50, giving level 2 and the
        // next threshold 100.
        GameState.experience = 48; // as after earlier kills; the next kill passes 50
        meleeKill(1);
        assertEquals(2, GameState.level);
        assertEquals(100, GameState.nextLevelExp);
        assertEquals(55, GameState.maxHealth);
        assertEquals(23, GameState.attack);
        assertTrue(GameState.levelUpFlag);
        frames(1);
        int sparks = 0;
        // Counts the spark slots that hold a spark.
        for (int i = 0; i < game.hudPanel.sparks.length; i++) {
            sparks += game.hudPanel.sparks[i] != null ? 1 : 0;
        }
        assertTrue(sparks > 0, "sparks spawn under the hero");
        paint();
        frames(40);
        assertFalse(GameState.levelUpFlag, "the flash ends");
    }

    @Test
    void rageGaugeFillsEveryElevenHitsAndFullItRunsThenDrains() throws Exception {
        newGame();
        enter(2, 0);
        key(-1); // walking into the training target above: one hit a frame
        // The first hit into the target sets rageCount to 1, while rageTimer stays 0.
        for (int i = 0; i < 30 && game.rageCount == 0; i++) {
            frames(1);
        }
        assertEquals(1, game.rageCount);
        assertEquals(0, game.subScreen.rageTimer);
        paint();
        // At 5 the gauge is full, and within 30 frames rage starts.
        game.rageCount = 5; // as after 44 more hits
        for (int i = 0; i < 30 && !game.subScreen.rageActive; i++) {
            frames(1);
        }
        assertTrue(game.subScreen.rageActive);
        paint();
        // Rage drains to inactive within 80 frames, closing the dialog if the target falls to it.
        for (int i = 0; i < 80 && game.subScreen.rageActive; i++) {
            frames(1);
            if (GameFlow.state == 1) {
                closeDialog(); // the target fell to the rage attack
            }
        }
        assertFalse(game.subScreen.rageActive);
        assertEquals(0, game.rageCount);
    }

    @Test
    void healthZeroShowsGameOverThenAnyKeyTitleMenu() throws Exception {
        newGame();
        enter(2, 0);
        // At health 1 the first touch empties it, and the next frame shows game over (state 5).
        GameState.currentHealth = 1;
        waitForTouch();
        frames(1);
        assertEquals(5, GameFlow.state);
        // Thirty frames and a paint before a key is pressed.
        frames(30);
        paint();
        key(-5);
        assertTrue(finishLoading() instanceof menu.MenuScreen);
    }
}

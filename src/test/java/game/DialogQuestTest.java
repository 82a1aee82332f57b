/*
 * Drives map 4 through the frame and key helpers of GameTestBase. enterMapFour starts a new game
 * and walks the hero into the house. walk steers the hero by the cell under its feet (col and row)
 * until that cell is reached or a dialog or message opens, and pageThrough presses fire until the
 * dialog ends. Each test then checks dialog pages, NPC freezing, quest statuses, the chest,
 * scripted commands and the shop. Results are read from static state (GameFlow.state,
 * GameScreen.state, elements.GameState, Draw task statuses), and every test starts with
 * enterMapFour.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import abcd.GameTestBase;
import elements.Monster;
import elements.TaskLogPanel;
import tools.Draw;

/** Map 4 (NPC house, reached from map 0 exit row 3): talk, quests, chest, scripted dialog commands. */
class DialogQuestTest extends GameTestBase {

    /**
     * Set by enterMapFour; its subScreen is the GameFlow of the current map, and it is read again
     * after a map change because loading a stage can give a new one.
     */
    private GameScreen game;

    /** Frames as the loop runs them: paint, then update (the loading view is not painted: see report). */
    private void run(int n) {
        for (int i = 0; i < n; i++) {
            // Paint runs before the update, so each painted frame shows the state left by the
            // previous update.
            if (GameScreen.state != 1) {
                paint();
            }
            frames(1);
        }
    }

    /** New game (map 0 entry 3), then up through map 0's exit row 3 into map 4 entry 0. */
    private GameFlow enterMapFour() throws Exception {
        game = newGame();
        // Holds up for at most 60 frames until mapId leaves 0, and releases the key before
        // loadStage so it is not still held when map 4 starts.
        key(-1);
        for (int i = 0; i < 60 && abcd.GameState.mapId == 0; i++) {
            run(1);
        }
        keyUp(-1);
        loadStage();
        assertEquals(4, abcd.GameState.mapId);
        // State 0 here means entering map 4 at entry 0 opens no dialog; two frames then run before
        // the tests read NPC positions.
        assertEquals(0, GameFlow.state);
        run(2);
        return game.subScreen;
    }

    private int col() {
        // Screen x plus horizontal scroll gives the map pixel, and +3 then /24 gives the 24-pixel
        // cell, less one; for example x 141 with scroll 0 gives 144 / 24 - 1 = 5.
        return (game.subScreen.hero.x + game.subScreen.map.getScrollPixelX() + 3) / 24 - 1;
    }

    private int row() {
        // Same as col, but +30 moves the point down to the feet; y 138 with scroll 0 gives 168 /
        // 24 - 1 = 6.
        return (game.subScreen.hero.y + game.subScreen.map.getScrollPixelY() + 30) / 24 - 1;
    }

    /** Holds a direction key until a dialog/message opens or the hero's feet reach the given cell. */
    private void walk(int k, int c, int r) {
        key(k);
        // Callers pass -1, -1 to keep walking until a dialog or message opens (GameFlow.state
        // leaves 0) or 40 frames pass.
        for (int i = 0; i < 40 && GameFlow.state == 0 && (col() != c || row() != r); i++) {
            run(1);
        }
        // After the release one more frame runs, so the release is processed before the caller
        // asserts.
        keyUp(k);
        run(1);
    }

    /** Pages on with the fire key until the dialog is over. */
    private void pageThrough() {
        // Each round waits 5 frames and then presses fire; a page still being typed takes two
        // presses, one to show it whole and one to page on. It also stops when GameScreen leaves
        // state 0, as when the shop opens.
        for (int i = 0; i < 40 && GameFlow.state == 1 && GameScreen.state == 0; i++) {
            run(5);
            key(-5);
        }
        run(1);
    }

    private static Monster npc(GameFlow f, int key) {
        // NPCs are keyed by their number as a decimal string: 51 elder, 52 walker, 53 chest, 54
        // guide.
        return (Monster) f.sceneData.npcsByName.get(Integer.toString(key));
    }

    @Test
    void bumpingAnNpcOpensTypedPagesThatFireKeySkipsAndPagesOn() throws Exception {
        GameFlow f = enterMapFour();
        Monster elder = npc(f, 51);
        // Walking up from entry 0 bumps the elder, which sets state 1, opens the dialog and
        // freezes the NPC.
        walk(-1, -1, -1);
        assertEquals(1, GameFlow.state);
        assertTrue(f.dialogOpen);
        assertTrue(elder.frozen);
        assertEquals(4, f.dialog.entryCount, "status 0: the quest offer (tag 20)");
        paint();
        assertFalse(f.dialog.stepDone, "the first page is still being typed");
        run(4);
        key(-5);
        paint();
        assertTrue(f.dialog.stepDone, "fire shows the whole page at once");
        // The first fire only finished typing, so the index stays 0; the second fire moves it to
        // 1.
        assertEquals(0, f.dialog.entryIndex);
        run(4);
        key(-5);
        assertEquals(1, f.dialog.entryIndex);
        pageThrough();
        assertEquals(0, GameFlow.state);
        assertFalse(f.dialogOpen);
        assertFalse(elder.frozen);
    }

    @Test
    void dialogPageKeepsItsBoxOverTheHudOnceTheHeroHasExperience() throws Exception {
        enterMapFour();
        elements.GameState.experience = elements.GameState.levelThresholds[0] / 2; // the experience bar leaves its clip on its last cell
        walk(-1, -1, -1);
        assertEquals(1, GameFlow.state);
        int[] px = new int[1];
        paint().getRGB(px, 0, 1, 2, 290, 1, 1); // the box, 240x60 at the bottom, has its frame at x = 2
        assertEquals(0x9D8364, px[0] & 0xFFFFFF);
    }

    @Test
    void walkerWandersStopsWhileTalkingThroughItsTriggerAndWandersAgain() throws Exception {
        GameFlow f = enterMapFour();
        Monster walker = npc(f, 52);
        int x = walker.x, y = walker.y;
        // Ten frames are enough for a moveRange 1 NPC to leave its start.
        run(10);
        assertTrue(walker.x != x || walker.y != y, "moveRange 1: it wanders");
        walk(-1, 6, 6);
        walk(-3, 2, 6);
        walk(-1, -1, -1); // into the pen's fence, trigger 52
        assertEquals(1, GameFlow.state);
        assertTrue(walker.frozen);
        assertTrue(f.dialog.entryCount >= 1, "idle chatter, tag 24 or 25");
        // Its position is recorded after the dialog freezes it; 15 more frames must leave it
        // unchanged.
        x = walker.x;
        y = walker.y;
        run(15);
        assertEquals(x, walker.x);
        assertEquals(y, walker.y);
        pageThrough();
        assertFalse(walker.frozen, "5.15: closing by key unfreezes");
        run(10);
        assertTrue(walker.x != x || walker.y != y);
    }

    @Test
    void chestOpensOnceGivesItsRewardAndKeepsTheOpenFrame() throws Exception {
        GameFlow f = enterMapFour();
        Monster chest = npc(f, 53);
        // Gold before the chest, to check it grows by exactly 100 once.
        int gold = elements.GameState.gold;
        walk(-4, -1, -1);
        assertEquals(2, GameFlow.state, "reward messages");
        assertEquals(7, Draw.getTaskStatus(12));
        assertEquals(gold + 100, elements.GameState.gold);
        assertTrue(game.menuScreen.inventory.hasItem(66));
        // The reward messages (state 2) clear on their own within 60 frames.
        for (int i = 0; i < 60 && GameFlow.state == 2; i++) {
            run(1);
        }
        assertEquals(0, GameFlow.state);
        assertEquals(1, chest.frameIndex, "status 7 draws the open frame");
        // Steps left back to (6,11) and bumps the chest again; status 7 means nothing further
        // happens.
        walk(-3, 6, 11);
        walk(-4, -1, -1);
        assertEquals(0, GameFlow.state, "opened once");
        assertEquals(gold + 100, elements.GameState.gold);
        assertEquals(1, chest.frameIndex);
    }

    @Test
    void questIsOfferedRemindedAndHandedInForItsRewards() throws Exception {
        GameFlow f = enterMapFour();
        Monster elder = npc(f, 51);
        assertTrue(elder.showMarker, "status 0: '!' over the quest giver");
        walk(-1, -1, -1);
        pageThrough();
        assertEquals(1, Draw.getTaskStatus(10), "the offer sets the status");
        // Quest 10 is shown in slot 5 of the task log.
        assertEquals(1, TaskLogPanel.taskStates[5]);
        assertTrue(game.hudPanel.showMessage, "task log banner");
        // One frame so the marker reflects the new status.
        run(1);
        assertFalse(elder.showMarker);
        walk(-1, -1, -1);
        assertEquals(1, f.dialog.entryCount, "conditions not met: the reminder (tag 22)");
        pageThrough();
        assertEquals(1, Draw.getTaskStatus(10));
        // Down to (6,11), then right into the chest for gem 66.
        walk(-2, 6, 11);
        walk(-4, -1, -1); // the chest holds the gem
        for (int i = 0; i < 60 && GameFlow.state == 2; i++) {
            run(1);
        }
        walk(-3, 6, 11);
        assertTrue(elder.showMarker, "gem and 500 gold held: ready to hand in");
        int gold = elements.GameState.gold;
        walk(-1, -1, -1);
        assertEquals(4, f.dialog.entryCount, "hand-in (tag 21)");
        // Two waits and presses per page: the first finishes the typing, the second pages on to
        // entry 1, which queues the rewards.
        run(5);
        key(-5);
        run(5);
        key(-5);
        run(2);
        assertTrue(f.dialog.refreshFlag, "the reward messages are on screen");
        assertEquals(1, f.dialog.entryIndex);
        assertEquals(5, MessagePanel.queuedMessages.size());
        // Waits up to 100 frames for the queue of five messages to drain, after which the script
        // jumps to entry 3.
        for (int i = 0; i < 100 && f.dialog.refreshFlag; i++) {
            run(1);
        }
        assertEquals(0, MessagePanel.queuedMessages.size());
        assertEquals(3, f.dialog.entryIndex, "the script goes on once they are through");
        pageThrough();
        assertFalse(game.menuScreen.inventory.hasItem(66));
        assertTrue(game.menuScreen.inventory.hasItem(60));
        // Hand-in takes the 500 gold the condition needs and gives back 20.
        assertEquals(gold - 500 + 20, elements.GameState.gold);
        assertEquals(50, elements.GameState.experience);
        assertEquals(2, Draw.getTaskStatus(10));
        assertEquals(2, TaskLogPanel.taskStates[5]);
        assertFalse(elder.showMarker);
        walk(-1, -1, -1);
        assertEquals(1, f.dialog.entryCount, "done: idle chatter (tag 23)");
    }

    @Test
    void unmetQuestWithoutReminderTagsTalksIdleLine() throws Exception {
        GameFlow f = enterMapFour();
        // Up to (6,8), then left into the NPC whose quest 11 has no reminder tags.
        walk(-1, 6, 8);
        walk(-3, -1, -1);
        assertEquals(1, GameFlow.state, "5.12: a random line of the idle list, in range");
        assertEquals(1, f.dialog.entryCount);
        assertEquals(1, Draw.getTaskStatus(11));
        pageThrough();
        assertEquals(0, GameFlow.state);
    }

    @Test
    void scriptedCommandsRunInOrderAndWaitWhereTheyShould() throws Exception {
        GameFlow f = enterMapFour();
        Monster guide = npc(f, 54);
        // Health is lowered to 5 so the heal command can be seen, and gold and the guide's cell
        // are recorded to check the commands afterwards.
        int gx = guide.x, gy = guide.y, gold = elements.GameState.gold;
        elements.GameState.currentHealth = 5;
        walk(-3, -1, -1);
        assertEquals(12, f.dialog.entryCount);
        int heroCol = col();
        boolean walked = false, queued = false;
        // Runs up to 300 frames of the 12-entry script, recording whether rewards were queued and
        // whether the guide moved up.
        for (int i = 0; i < 300 && GameFlow.state == 1; i++) {
            run(1);
            queued |= f.dialog != null && f.dialog.refreshFlag && MessagePanel.queuedMessages.size() > 0;
            walked |= guide.y < gy;
            // Pages that wait for a key get fire on every eighth frame (i % 8 == 7).
            if (f.dialog != null && f.dialog.autoAdvance && i % 8 == 7) {
                key(-5);
            }
            // At entry 11 the bubble frame is shown and the guide is back on its starting cell.
            if (f.dialog != null && f.dialog.entryIndex == 11) {
                assertEquals(2, f.dialog.spriteFrame, "17: bubble frame");
                assertEquals(gx, guide.x, "12: placed back");
                assertEquals(gy, guide.y);
            }
        }
        assertEquals(0, GameFlow.state);
        assertTrue(queued, "9/3 + 5: reward messages shown");
        assertTrue(walked, "11: the guide walked up");
        assertEquals(heroCol + 2, col(), "11: the hero walked right");
        assertEquals(1, Draw.getTaskStatus(13), "2: quest status");
        assertEquals(1, TaskLogPanel.taskStates[6], "18: task log");
        assertEquals(gold + 30 - 10, elements.GameState.gold, "9 gives, 3 takes");
        assertEquals(20, elements.GameState.experience);
        assertEquals(elements.GameState.maxHealth, elements.GameState.currentHealth, "14: heal");
        assertFalse(guide.frozen);
    }

    @Test
    void shopCommandOpensTheShopThenMapChangeStartsTheStageEntryDialog() throws Exception {
        GameFlow f = enterMapFour();
        // Up to (6,7), then right into the shop NPC.
        walk(-1, 6, 7);
        walk(-4, -1, -1);
        assertEquals(5, f.dialog.entryCount);
        run(5);
        key(-5);
        assertEquals(3, GameScreen.state, "15: the shop is open");
        assertNotNull(game.shop);
        run(6);
        // The right soft key leaves the shop.
        key(-7);
        assertEquals(0, GameScreen.state);
        assertEquals(3, f.dialog.entryIndex, "leaving the shop resumes the script");
        assertEquals(1, Draw.getTaskStatus(14));
        run(5);
        key(-5);
        // The next fire runs command 13, the map change, which loadStage completes.
        loadStage();
        assertEquals(4, abcd.GameState.mapId, "13: map change");
        assertEquals(1, abcd.GameState.entryPoint);
        // Loading the stage can replace the GameFlow, so it is read again from game.
        f = game.subScreen;
        assertEquals(1, GameFlow.state, "entry 1 starts tag 40 for active quest 14");
        assertEquals(2, Draw.getTaskStatus(14));
        pageThrough();
        assertEquals(0, GameFlow.state);
    }
}

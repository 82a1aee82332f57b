/*
 * Shows a centred message box and runs NPC and scene dialogs, deciding from task states what to
 * show, what to grant and whether an exit may be used. The scan methods look up Task objects in
 * GameScreen.mission.scenes by id. When a task has the wanted status, they replace flow.dialog
 * with a new DialogScript, set dialogOpen, freeze currentEvent and set GameFlow.state to 1.
 * claimRewards and useExit fill messages and set state 2 instead. paint picks what to draw from
 * flow.dialog's flags, and update or keyPressed end a finished dialog and set state back to 0.
 * State is shared through static fields: GameFlow.state, GameFlow.frameCounter, the abcd.GameState
 * map fields and queuedMessages.
 */
package game;

import dialog.DialogScript;
import elements.GameState;
import elements.ItemTable;
import elements.Monster;
import elements.Task;
import elements.Sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.Draw;
import tools.Screen;
import tools.SpriteDraw;

/**
 * Each instance is tied to one GameScreen and one GameFlow. currentElement and requiredElement are
 * scratch fields that every scan overwrites, so after a scan they hold the last Task it looked at.
 */
public final class MessagePanel
{

    private GameScreen context = null;
    private GameFlow flow = null;
    /**
     * Set by each scan to the Task last looked up; only valid right after that scan.
     */
    public Task currentElement = null;
    public Task requiredElement = null;
    /**
     * Shared index into both messages and queuedMessages. It counts up as messages time out and
     * goes back to 0 when a list ends.
     */
    public int messageIndex = 0;
    public String[] messages = null;
    /**
     * Static, so every panel shares it. paintQueuedMessage replaces it with a new empty Vector
     * once all its entries have been shown.
     */
    public static Vector queuedMessages = new Vector();
    /**
     * Loaded from /ui/ui13.png on first use. It is set back to null whenever a message advances,
     * so the image is loaded again for the next message that needs it.
     */
    public Image rewardIcon = null;
    /**
     * Values 10 to 84 switch the box to the icon layout. claimRewards sets it to the id of the
     * last item reward, and every advance clears it to 0.
     */
    public int rewardType = 0;
    /**
     * Width kept free for the 24 by 24 reward icon. When the font is shorter than this, it is also
     * the box height.
     */
    private int padding = 24;
    /**
     * The event being talked to. Most methods dereference it without a null check, so a caller
     * must set it before showPendingNote, tryExtraDialog, showIdleDialog, handleApproach or
     * claimRewards.
     */
    public Monster currentEvent = null;
    /**
     * Frame that showIdleDialog gives the event when it has no idle lines.
     */
    public int resultCode = 0;
    private int frameCount = 0;

    public MessagePanel(GameScreen gamecontext, GameFlow gameflow)
    {
        context = gamecontext;
        flow = gameflow;
    }

    /**
     * Draws messages[messageIndex] in a box centred on the screen and moves to the next message
     * once GameFlow.frameCounter passes 15. After the last message it sets GameFlow.state to 0.
     * messages must be non-null and messageIndex must be in range.
     */
    public final void paintMessage(Graphics g)
    {
        if(tools.GameScreen.verifyHash1())
            return;
        g.setFont(Draw.font);
        int boxWidth = 0;
        int boxHeight = 0;
        int textOffset = 0;
        int textWidth = Draw.font.stringWidth(messages[messageIndex]);
        int fontHeight = Draw.font.getHeight();
        // The clip is widened to the full screen first, so the box and its border can be drawn
        // outside any clip left from an earlier paint.
        g.setClip(0, 0, Screen.width, Screen.height);
        if(rewardType < 10 || rewardType > 84)
        {
            boxWidth = Draw.font.stringWidth(messages[messageIndex]);
            boxHeight = Draw.font.getHeight();
        } else
        {
            // Item rewards leave room for the icon on the left
            boxWidth = textWidth + padding;
            if(fontHeight <= padding)
            {
                // Subtraction binds tighter than the shift, so this is (padding - fontHeight) / 2,
                // which centres the text vertically. For example, a 16 pixel font gives (24 - 16)
                // >> 1 = 4, and the box height becomes 24.
                textOffset = padding - fontHeight >> 1;
                boxHeight = padding;
            } else
            {
                boxHeight = Draw.font.getHeight();
            }
        }
        // For example, with centerX 120 and a 100 pixel item message, boxWidth is 124, boxX is 120
        // - 62 = 58 and the text starts at 58 + 24 = 82.
        int boxX = Screen.centerX - boxWidth / 2;
        int boxY = Screen.centerY - boxHeight / 2;
        // The frame is 20 pixels wider and 8 pixels taller than the text area, so it has a 10
        // pixel margin left and right and 4 pixels above and below.
        Draw.drawBox(g, boxWidth + 20, boxHeight + 8, boxX - 10, boxY - 4, 0);
        g.setColor(0xffffff);
        // From here on the drawing is clipped to the text area.
        g.setClip(Screen.centerX - boxWidth / 2, boxY, boxWidth, boxHeight);
        // The anchor 20 equals the MIDP sum TOP|LEFT, and 17 equals TOP|HCENTER. Item lines are
        // left aligned after the icon space, and all other lines are centred.
        if(rewardType >= 10 && rewardType <= 84)
            Draw.drawText(g, messages[messageIndex], boxX + padding, boxY + textOffset, 20);
        else
            Draw.drawText(g, messages[messageIndex], Screen.centerX, boxY + textOffset, 17);
        paintRewardIcon(g, boxY, boxX - 6);
        // The frame counter is shared and is not increased here. Once it reaches 16, the message
        // advances and the counter restarts at 0.
        if(GameFlow.frameCounter > 15)
        {
            messageIndex++;
            GameFlow.frameCounter = 0;
            rewardIcon = null;
            rewardType = 0;
            // The HUD mode is reset on every advance, not only after the last message.
            context.hudPanel.resetMode();
            // Only an exact match ends the list, which relies on messageIndex going up by one at a
            // time from a valid index.
            if(messageIndex == messages.length)
            {
                messageIndex = 0;
                GameFlow.state = 0;
            }
        }
    }

    /**
     * Moves to the next message at once, the same way the timed advance in paintMessage does, but
     * it leaves the HUD mode alone.
     */
    public final void nextMessage() {
        messageIndex++;
        GameFlow.frameCounter = 0;
        rewardIcon = null;
        rewardType = 0;
        if(messageIndex == messages.length)
        {
            messageIndex = 0;
            GameFlow.state = 0;
        }
    }

    /**
     * Same box layout as paintMessage, but it draws entries of the shared queuedMessages Vector.
     * It takes rewardType from flow.dialog on every frame, so the script decides which layout is
     * used.
     */
    private void paintQueuedMessage(Graphics g)
    {
        g.setFont(Draw.font);
        int boxWidth = 0;
        int boxHeight = 0;
        int textOffset = 0;
        int textWidth = Draw.font.stringWidth((String)queuedMessages.elementAt(messageIndex));
        int fontHeight = Draw.font.getHeight();
        g.setClip(0, 0, Screen.width, Screen.height);
        rewardType = flow.dialog.rewardType;
        if(rewardType < 10 || rewardType > 84)
        {
            boxWidth = Draw.font.stringWidth((String)queuedMessages.elementAt(messageIndex));
            boxHeight = Draw.font.getHeight();
        } else
        {
            boxWidth = textWidth + padding;
            if(fontHeight <= padding)
            {
                textOffset = padding - fontHeight >> 1;
                boxHeight = padding;
            } else
            {
                boxHeight = Draw.font.getHeight();
            }
        }
        int boxX = Screen.centerX - boxWidth / 2;
        int boxY = Screen.centerY - boxHeight / 2;
        Draw.drawBox(g, boxWidth + 20, boxHeight + 8, boxX - 10, boxY - 4, 0);
        g.setColor(0xffffff);
        g.setClip(Screen.centerX - boxWidth / 2, boxY, boxWidth, boxHeight);
        if(rewardType >= 10 && rewardType <= 84)
            Draw.drawText(g, (String)queuedMessages.elementAt(messageIndex), boxX + padding, boxY + textOffset, 20);
        else
            Draw.drawText(g, (String)queuedMessages.elementAt(messageIndex), Screen.centerX, boxY + textOffset, 17);
        paintRewardIcon(g, boxY, boxX - 6);
        if(GameFlow.frameCounter > 15)
        {
            messageIndex++;
            GameFlow.frameCounter = 0;
            rewardIcon = null;
            rewardType = 0;
            context.hudPanel.resetMode();
            // After the last queued entry the queue is emptied and refreshFlag is cleared, so
            // paint stops routing here. The dialog script is then marked done and advanced, which
            // lets the script continue past the messages it queued.
            if(messageIndex == queuedMessages.size())
            {
                queuedMessages.removeAllElements();
                queuedMessages = null;
                queuedMessages = new Vector();
                messageIndex = 0;
                flow.dialog.refreshFlag = false;
                flow.dialog.stepDone = true;
                flow.dialog.advance();
            }
        }
    }

    /**
     * Opens the note dialog for the first not-yet-started note of currentEvent. If no note has
     * status 0, nothing changes and GameFlow.state is left as it was.
     */
    public final void showPendingNote()
    {
        // firstIds and secondIds are parallel arrays. Only the first note whose element has status 0 opens
        // a dialog, and the method returns right after.
        if(currentEvent.firstIds.length != 0)
        {
            for(int i = 0; i < currentEvent.firstIds.length; i++)
            {
                currentElement = (Task)GameScreen.mission.scenes.get(currentEvent.firstIds[i]);
                if(currentElement.status == 0)
                {
                    // Any previous dialog is dropped and a fresh DialogScript is built. Every
                    // dialog opened in this class uses the same constructor and start arguments;
                    // only the script id differs.
                    flow.dialog = null;
                    flow.dialog = new DialogScript(flow, null, 2, 1, 10);
                    flow.dialog.start(currentEvent.secondIds[i], 0, 0, 60, 28, 33);
                    flow.dialogOpen = true;
                    // Freezing the event keeps it still while the dialog runs. update or
                    // keyPressed unfreeze it when the dialog ends.
                    if(currentEvent != null)
                        currentEvent.frozen = true;
                    GameFlow.state = 1;
                    return;
                }
            }

        }
    }

    /**
     * Runs the same scan as showPendingNote without opening anything. It returns true if any
     * firstIds task has status 0, and false for an empty list. As a side effect, currentElement is
     * left at the last task checked.
     */
    public final boolean hasPendingNote(Monster eventobject)
    {
        if(eventobject.firstIds.length != 0)
        {
            for(int i = 0; i < eventobject.firstIds.length; i++)
            {
                currentElement = (Task)GameScreen.mission.scenes.get(eventobject.firstIds[i]);
                if(currentElement.status == 0)
                    return true;
            }

        }
        return false;
    }

    /**
     * Answers, without opening a dialog, the question tryExtraDialog uses to choose fourthIds. It
     * returns true when some thirdIds task with status 1 has all of its requirements met. Only row
     * 2 of requiredIds and requiredStates is checked.
     */
    public final boolean hasCompletableExtra(Monster eventobject)
    {
        if(eventobject.thirdIds.length != 0)
        {
            for(int i = 0; i < eventobject.thirdIds.length; i++)
            {
                currentElement = (Task)GameScreen.mission.scenes.get(eventobject.thirdIds[i]);
                if(currentElement.status == 1)
                {
                    // matched counts the requirements that hold. It must equal the total number of
                    // requirements. For example, with two required tasks and a gold condition of
                    // 100, having 150 gold and both task states matching gives 3 == 2 + 1, so the
                    // result is true. A task with no requirements at all passes, since 0 == 0.
                    int matched = 0;
                    int requiredCount = currentElement.requiredIds[2].length;
                    int conditionCount = currentElement.conditions.length;
                    if(requiredCount != 0)
                    {
                        for(int n = 0; n < requiredCount; n++)
                        {
                            requiredElement = (Task)GameScreen.mission.scenes.get(currentElement.requiredIds[2][n]);
                            if(requiredElement.status == currentElement.requiredStates[2][n])
                                matched++;
                        }

                    }
                    if(conditionCount != 0)
                    {
                        // Condition type 1 is a gold amount, any other type is an item id
                        for(int n = 0; n < conditionCount; n++)
                            if(currentElement.conditions[n][0] == 1)
                            {
                                if(GameState.gold >= currentElement.conditions[n][1])
                                    matched++;
                            } else
                            if(context.menuScreen.inventory.hasItem(currentElement.conditions[n][0]))
                                matched++;

                    }
                    if(matched == requiredCount + conditionCount)
                        return true;
                }
            }

        }
        return false;
    }

    /**
     * Draws the reward icon only for rewardType values from 10 to 82. The icon's cell comes from
     * ItemTable.getGroup, and -1 means no icon.
     */
    private final void paintRewardIcon(Graphics g, int y, int x)
    {
        if(rewardType >= 10 && rewardType <= 82)
        {
            if(rewardIcon == null)
                rewardIcon = Draw.loadImage("/ui/ui13.png");
            int group;
            // The group is split by 5 into a remainder and a quotient, which act as a cell
            // position in a grid of 24 by 24 cells that is five cells wide. For example, group 7
            // gives cell 2 of row 1.
            if((group = ItemTable.getGroup(rewardType)) != -1 && rewardIcon != null)
                SpriteDraw.drawSpriteFrame(g, rewardIcon, group % 5, group / 5, 24, 24, x, y);
        }
    }

    /**
     * Checks currentEvent's thirdIds tasks and opens a dialog for the first one with status 1. It
     * returns false once a dialog has been opened. It returns true only when no thirdIds task has
     * status 1, so the caller can fall back to another dialog.
     */
    public final boolean tryExtraDialog()
    {
        if(currentEvent.thirdIds.length != 0)
        {
            for(int i = 0; i < currentEvent.thirdIds.length; i++)
            {
                currentElement = (Task)GameScreen.mission.scenes.get(currentEvent.thirdIds[i]);
                if(currentElement.status == 1)
                {
                    // The requirement count is the same one hasCompletableExtra uses; the two
                    // copies must stay the same for the two methods to agree.
                    int matched = 0;
                    int requiredCount = currentElement.requiredIds[2].length;
                    int conditionCount = currentElement.conditions.length;
                    if(requiredCount != 0)
                    {
                        for(int n = 0; n < requiredCount; n++)
                        {
                            requiredElement = (Task)GameScreen.mission.scenes.get(currentElement.requiredIds[2][n]);
                            if(requiredElement.status == currentElement.requiredStates[2][n])
                                matched++;
                        }

                    }
                    if(conditionCount != 0)
                    {
                        for(int n = 0; n < conditionCount; n++)
                            if(currentElement.conditions[n][0] == 1)
                            {
                                if(GameState.gold >= currentElement.conditions[n][1])
                                    matched++;
                            } else
                            if(context.menuScreen.inventory.hasItem(currentElement.conditions[n][0]))
                                matched++;

                    }
                    if(matched == requiredCount + conditionCount)
                    {
                        flow.dialog = null;
                        flow.dialog = new DialogScript(flow, null, 2, 1, 10);
                        // fourthIds, fifthIds and thirdIds are indexed together. A fully met extra uses
                        // fourthIds[i], otherwise fifthIds[i].
                        flow.dialog.start(currentEvent.fourthIds[i], 0, 0, 60, 28, 33);
                        flow.dialogOpen = true;
                        if(currentEvent != null)
                            currentEvent.frozen = true;
                        GameFlow.state = 1;
                        return false;
                    }
                    // With no fifthIds, a random line from sixthIds is shown instead.
                    if(currentEvent.fifthIds.length == 0)
                    {
                        flow.dialog = null;
                        flow.dialog = new DialogScript(flow, null, 2, 1, 10);
                        // The bounds 0 and length - 1 select an index within sixthIds.
                        int pick = Draw.randomInt(0, currentEvent.sixthIds.length - 1);
                        flow.dialog.start(currentEvent.sixthIds[pick], 0, 0, 60, 28, 33);
                        flow.dialogOpen = true;
                        if(currentEvent != null)
                            currentEvent.frozen = true;
                        GameFlow.state = 1;
                        return false;
                    }
                    flow.dialog = null;
                    flow.dialog = new DialogScript(flow, null, 2, 1, 10);
                    flow.dialog.start(currentEvent.fifthIds[i], 0, 0, 60, 28, 33);
                    flow.dialogOpen = true;
                    if(currentEvent != null)
                        currentEvent.frozen = true;
                    GameFlow.state = 1;
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Opens a random idle line from sixthIds. If there are none, an event with an image goes back
     * to its walk animation (when it can move) and to frame resultCode, and currentEvent is
     * released.
     */
    public final void showIdleDialog()
    {
        if(currentEvent.sixthIds.length != 0)
        {
            flow.dialog = null;
            flow.dialog = new DialogScript(flow, null, 2, 1, 10);
            // A line is picked at random from sixthIds to start the dialog.
            int pick = Draw.randomInt(0, currentEvent.sixthIds.length - 1);
            flow.dialog.start(currentEvent.sixthIds[pick], 0, 0, 60, 28, 33);
            flow.dialogOpen = true;
            if(currentEvent != null)
                currentEvent.frozen = true;
            GameFlow.state = 1;
        } else
        if(currentEvent != null && currentEvent.image != null)
        {
            if(currentEvent.moveRange > 0)
                currentEvent.setAnimation(Sprite.walkFrameTable[currentEvent.facing], currentEvent.facing);
            currentEvent.setFrame(resultCode);
            currentEvent = null;
        }
    }

    /**
     * Turns a sprite to match GameFlow.pendingAction: -1, -2, -3 and -4 select frames 0, 5, 10 and
     * 15, five frames per direction. Any other value leaves the sprite unchanged.
     */
    public static void faceByAction(Sprite npcsprite)
    {
        switch(GameFlow.pendingAction)
        {
        case -4:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(15);
            break;

        case -3:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(10);
            break;

        case -2:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(5);
            break;

        case -1:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(0);
            break;

        default:
            return;
        }
    }

    /**
     * Like faceByAction, but the sprite also moves one defaultSpeed step. -4 moves by negative x,
     * -3 by positive x, -2 by negative y and -1 by positive y.
     */
    private void stepByAction(Sprite npcsprite)
    {
        switch(GameFlow.pendingAction)
        {
        case -4:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(15);
            npcsprite.move(-npcsprite.defaultSpeed, 0);
            break;

        case -3:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(10);
            npcsprite.move(npcsprite.defaultSpeed, 0);
            break;

        case -2:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(5);
            npcsprite.move(0, -npcsprite.defaultSpeed);
            break;

        case -1:
            npcsprite.setAnimation(null, 0);
            npcsprite.setFrame(0);
            npcsprite.move(0, npcsprite.defaultSpeed);
            break;

        // Hero facing 0 to 3 maps to the same frame and move as pendingAction -1, -2, -3 and -4.
        // For example, facing 2 gives frame 10 and a step of positive x.
        case 0:
            // No pending action: step according to the hero's facing
            switch(flow.heroFacing)
            {
            case 0:
                npcsprite.setAnimation(null, 0);
                npcsprite.setFrame(0);
                npcsprite.move(0, npcsprite.defaultSpeed);
                break;

            case 1:
                npcsprite.setAnimation(null, 0);
                npcsprite.setFrame(5);
                npcsprite.move(0, -npcsprite.defaultSpeed);
                break;

            case 2:
                npcsprite.setAnimation(null, 0);
                npcsprite.setFrame(10);
                npcsprite.move(npcsprite.defaultSpeed, 0);
                break;

            case 3:
                npcsprite.setAnimation(null, 0);
                npcsprite.setFrame(15);
                npcsprite.move(-npcsprite.defaultSpeed, 0);
                break;

            default:
                return;
            }
            break;

        default:
            return;
        }
    }

    /**
     * Steps the NPC unless currentEvent has monsterType 2 or flag is set. It returns true only for
     * monsterType 1.
     */
    public final boolean handleApproach(Sprite npcsprite, boolean flag)
    {
        if(tools.GameScreen.verifyHash1())
            return false;
        if(currentEvent.monsterType != 2 && !flag)
            stepByAction(npcsprite);
        if(currentEvent.monsterType == 1)
            return true;
        return false;
    }

    /**
     * Grants the rewards of the task named by currentEvent.lastId, where "0" means none. It acts
     * only when that task has status 6.
     */
    public final void claimRewards()
    {
        if(!currentEvent.lastId.equals("0"))
        {
            Task npcstate;
            if((npcstate = (Task)GameScreen.mission.scenes.get(currentEvent.lastId)).status == 6)
            {
                currentEvent.setFrame(1);
                // Moving the status to 7 makes the grant happen once, because a second call no
                // longer sees status 6.
                if(npcstate.status == 6)
                    npcstate.status = 7;
                int count = 0;
                // One message is built per reward row. Row [0] is the reward type and row [1] is
                // the amount. For example, a row of {1, 50} adds 50 gold, and a row of {id, 2}
                // adds two of item id to the inventory.
                if((count = npcstate.rewards.length) != 0)
                {
                    messages = null;
                    messages = new String[count];
                    // Reward type 1 is gold, any other type is an item id
                    for(int n = 0; n < count; n++)
                        if(npcstate.rewards[n][0] == 1)
                        {
                            messages[n] = (new StringBuffer()).append("\u83B7\u5F97\u91D1\u94B1x").append(npcstate.rewards[n][1]).toString();
                            GameState.addGold(npcstate.rewards[n][1]);
                        } else
                        {
                            context.menuScreen.inventory.addItem(npcstate.rewards[n][0], npcstate.rewards[n][1]);
                            // With several item rewards, rewardType ends up as the id of the last
                            // one.
                            rewardType = npcstate.rewards[n][0];
                            messages[n] = (new StringBuffer()).append("\u83B7\u5F97").append(GameScreen.registry.getName(npcstate.rewards[n][0])).toString();
                        }

                }
                GameFlow.frameCounter = 0;
                // With no rewards, the task still moves to 7, but currentEvent and GameFlow.state
                // are left unchanged and no message is shown.
                if(count != 0)
                {
                    currentEvent = null;
                    GameFlow.state = 2;
                }
            }
        }
    }

    /**
     * Uses exit row exitId - 11 of sceneData.outputs. Column [0] is the target map, [1] is the
     * entry point and [2] is the id of a gating task, where 0 means the exit is open. A gated exit
     * opens only when that task has status 2, and status 8 shows the task's text instead.
     */
    public final void useExit(int exitId)
    {
        // Exit ids start at 11
        if(flow.sceneData.outputs[exitId - 11][2] == 0)
        {
            // flow.tick is reset before the map fields change, in the same way for both the open
            // and the gated path.
            flow.tick = 0;
            // The current map and exit row are saved first so they can be restored if map 3 is
            // refused.
            abcd.GameState.previousMapId = abcd.GameState.mapId;
            abcd.GameState.exitRow = exitId - 11;
            abcd.GameState.mapId = flow.sceneData.outputs[exitId - 11][0];
            abcd.GameState.entryPoint = flow.sceneData.outputs[exitId - 11][1];
            // Map 3 needs owner.unlockFlags[1]. Without it the saved values are put back and a
            // waiting text is shown instead of switching scenes.
            if(abcd.GameState.mapId == 3 && !context.owner.unlockFlags[1])
            {
                abcd.GameState.mapId = abcd.GameState.previousMapId;
                // After a refusal, entryPoint holds the exit row index, not the target's entry
                // point.
                abcd.GameState.entryPoint = abcd.GameState.exitRow;
                context.owner.unlockIndex = 1;
                context.owner.verifyPending = true;
                context.owner.showMessage("...\u8bf7\u7a0d\u7b49...", 1, false);
            } else
            {
                // Runs only after mapId and entryPoint hold the target values.
                context.startStage(0);
            }
        } else
        {
            Task npcstate;
            if((npcstate = (Task)GameScreen.mission.scenes.get(Integer.toString(flow.sceneData.outputs[exitId - 11][2]))).status == 2)
            {
                flow.tick = 0;
                abcd.GameState.previousMapId = abcd.GameState.mapId;
                abcd.GameState.exitRow = exitId - 11;
                abcd.GameState.mapId = flow.sceneData.outputs[exitId - 11][0];
                abcd.GameState.entryPoint = flow.sceneData.outputs[exitId - 11][1];
                if(abcd.GameState.mapId == 3 && !context.owner.unlockFlags[1])
                {
                    abcd.GameState.mapId = abcd.GameState.previousMapId;
                    abcd.GameState.entryPoint = abcd.GameState.exitRow;
                    context.owner.unlockIndex = 1;
                    context.owner.verifyPending = true;
                    context.owner.showMessage("...\u8bf7\u7a0d\u7b49...", 1, false);
                } else
                {
                    context.startStage(0);
                }
            } else
            if(npcstate.status == 8)
            {
                // The literal "NULL" marks a task with no text; otherwise the text becomes a
                // one-line message shown in state 2.
                if(!npcstate.text.equals("NULL"))
                {
                    messages = null;
                    messages = new String[1];
                    messages[0] = npcstate.text;
                    GameFlow.frameCounter = 0;
                    GameFlow.state = 2;
                }
            } else
            if(npcstate.status == 1 && npcstate.requiredIds[2].length > 0)
            {
                for(int n = 0; n < npcstate.requiredIds[2].length; n++)
                {
                    GameScreen.mission.scenes.get(Integer.toString(n));
                }

            }
        }
    }

    /**
     * This shakes the view while shakeActive is set.
     */
    private void paintShake(Graphics g)
    {
        // The whole block depends on flow.dialog being non-null, which paint also assumes.
        if(flow.dialog.shakeActive)
        {
            // shakeCounter counts down one per frame, and the offset alternates sign with its parity.
            // Once it drops below zero the shake ends and the script resumes.
            if(flow.dialog.shakeCounter-- < 0)
            {
                // The shake values are zeroed so the next shake starts clean. For example, a
                // counter of 3 with amount 2 gives offsets +2, -2, +2, -2 and then ends, because
                // -1 % 2 is -1 in Java.
                flow.dialog.shakeAmount = flow.dialog.shakeCounter = 0;
                flow.dialog.shakeActive = false;
                flow.dialog.shakeView = false;
                // Translating by the negative of the current translation puts the origin back at
                // 0, 0 for later drawing.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                DialogScript.ready = true;
                flow.dialog.stepDone = true;
                flow.dialog.advance();
            } else
            {
                if(flow.dialog.shakeCounter % 2 == 0)
                    g.translate(0, flow.dialog.shakeAmount);
                else
                    g.translate(0, -flow.dialog.shakeAmount);
            }
        }
    }

    /**
     * Chooses one mode in order. With an NPC command nothing is drawn here. With autoAdvance the
     * dialog paints itself. With refreshFlag the queued message box is drawn, and with endFlag the
     * end screen is drawn.
     */
    public final void paint(Graphics g)
    {
        if(tools.GameScreen.verifyHash0())
            return;
        // While shakeView is set only the shake is painted, and frameCount does not advance.
        if(!flow.dialog.shakeView)
        {
            if(!flow.dialog.hasNpcCommand)
                if(flow.dialog.autoAdvance)
                    flow.dialog.paint(g);
                else
                if(flow.dialog.refreshFlag)
                {
                    paintQueuedMessage(g);
                } else
                if(flow.dialog.endFlag)
                {
                    // The end screen is a full black fill with endText centred on it.
                    g.setClip(0, 0, Screen.width, Screen.height);
                    g.setColor(0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    Draw.drawText(g, flow.dialog.endText, Screen.centerX, Screen.centerY, 17);
                }
            frameCount++;
        } else
        {
            paintShake(g);
        }
    }

    /**
     * Steps a dialog that is not in autoAdvance mode; autoAdvance dialogs are ended by keyPressed
     * instead. When entryIndex reaches entryCount, the dialog is closed, the event with an image
     * is unfrozen and GameFlow.state goes back to 0.
     */
    public final void update()
    {
        if(flow.dialog == null || flow.dialog.autoAdvance)
            return;
        flow.dialog.update(flow);
        if(flow.dialog.entryIndex >= flow.dialog.entryCount)
        {
            if(currentEvent != null && currentEvent.image != null)
            {
                currentEvent.frozen = false;
                currentEvent = null;
            }
            flow.dialogOpen = false;
            context.hudPanel.resetMode();
            GameFlow.state = 0;
            // flow.dialog is checked again because dialog.update may have changed it.
            if(flow.dialog != null)
            {
                flow.dialog.dispose();
                flow.dialog = null;
            }
        }
    }

    /**
     * Key 53 is Canvas.KEY_NUM5, and -5 is handled the same way. The dialog is closed only when it
     * is in autoAdvance mode and advance() returns true. Keys 54 (KEY_NUM6) and 52 (KEY_NUM4) do
     * nothing here.
     */
    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {

        default:
            break;

        case 53:
        case -5:
            if(flow.dialog != null && flow.dialog.autoAdvance && flow.dialog.advance())
            {
                if(currentEvent != null)
                {
                    currentEvent.frozen = false;
                    currentEvent = null;
                }
                flow.dialogOpen = false;
                context.hudPanel.resetMode();
                GameFlow.state = 0;
                // keyDelay is reset together with the close.
                flow.keyDelay = 0;
                if(flow.dialog != null)
                    flow.dialog = null;
            }
            break;

        case 54:
        case -4:
            break;

        case 52:
        case -3:
            break;
        }
    }

    /**
     * Opens a scene dialog chosen by the current abcd.GameState.entryPoint. Ids are turned into
     * strings with Integer.toString because scenes is looked up by string key. currentEvent is not
     * frozen here, and nothing happens if no choice has status 1.
     */
    public final void showSceneDialog()
    {
        // The dialog opens for the first choice whose element has status 1, using the parallel
        // entry in events.
        if(flow.sceneData.conditions[abcd.GameState.entryPoint].length != 0)
        {
            for(int n = 0; n < flow.sceneData.conditions[abcd.GameState.entryPoint].length; n++)
            {
                currentElement = (Task)GameScreen.mission.scenes.get(Integer.toString(flow.sceneData.conditions[abcd.GameState.entryPoint][n]));
                if(currentElement.status == 1)
                {
                    flow.dialog = null;
                    flow.dialog = new DialogScript(flow, null, 2, 1, 10);
                    flow.dialog.start(Integer.toString(flow.sceneData.events[abcd.GameState.entryPoint][n]), 0, 0, 60, 28, 33);
                    flow.dialogOpen = true;
                    GameFlow.state = 1;
                    return;
                }
            }

        }
    }
}

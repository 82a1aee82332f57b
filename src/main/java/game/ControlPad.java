/*
 * Draws a stats panel over a MenuScreen, reusing that menu's image array, row height and panel
 * origin. The constructor fixes the origin of the numbers once. drawControls then paints seven row
 * backgrounds sized for the current screen width and writes level, health, mana, attack, defence,
 * experience and gold into those rows. The wide-layout flag comes from abcd.GameState, while the
 * stats come from elements.GameState, which is a different class.
 */
package game;

import abcd.GameState;
import tools.Draw;
import tools.Screen;
import tools.SpriteDraw;

import javax.microedition.lcdui.Graphics;

public final class ControlPad {

    /**
     * Owning menu; its images, rowHeight, panelX and panelY drive all drawing, so it must be set
     * up before this pad is built.
     */
    private MenuScreen scene = null;

    int panelX = 156;   //控制面板x位置
    int panelY = 48;    //控制面板y位置

    public ControlPad(MenuScreen world) {
        this.scene = world;

        // Wide layouts keep the fixed 156/48 origin; other layouts offset from the menu's panel,
        // e.g. a menu panelX of 20 gives 98 on a 208-wide screen and 82 on other widths.
        if (GameState.isWide) {
            this.panelX = 156;
            this.panelY = 48;
        } else {
            if (Screen.width == 208) {
                this.panelX = this.scene.panelX + 78;
            } else {
                this.panelX = this.scene.panelX + 62;
            }
            this.panelY = this.scene.panelY + 3;
        }
    }

    public final void drawControls(Graphics g) {
        // Widths other than 240, 176 and 208 skip the row backgrounds but still draw every number
        // below.
        if (Screen.width == 240) {
            for (int j = 0; j < 7; j++) {
                SpriteDraw.drawSpriteColumn(g, scene.images[14], j, 40, 20, 56, 45 + j * scene.rowHeight);
                Draw.drawPanel(g, scene.images[0], 0, 96, 40 + j * scene.rowHeight, 7, 28, 17);
            }
        } else if (Screen.width == 176) {
            for (int j = 0; j < 7; j++) {
                // The 176 and 208 branches stack two panel pieces 10 pixels apart in each row and
                // differ only in the last size argument.
                SpriteDraw.drawSpriteColumn(g, scene.images[14], j, 40, 20, scene.panelX - 13, scene.panelY + j * scene.rowHeight);
                Draw.drawPanel(g, scene.images[0], 0, scene.panelX + 26, scene.panelY + j * scene.rowHeight, 7, 10, 12);
                Draw.drawPanel(g, scene.images[0], 0, scene.panelX + 26, scene.panelY + j * scene.rowHeight + 10, 7, 10, 12, 0x12);
            }
        } else if (Screen.width == 208) {
            for (int j = 0; j < 7; j++) {
                SpriteDraw.drawSpriteColumn(g, scene.images[14], j, 40, 20, scene.panelX - 13, scene.panelY + j * scene.rowHeight);
                Draw.drawPanel(g, scene.images[0], 0, scene.panelX + 26, scene.panelY + j * scene.rowHeight, 7, 10, 16);
                Draw.drawPanel(g, scene.images[0], 0, scene.panelX + 26, scene.panelY + j * scene.rowHeight + 10, 7, 10, 16, 0x12);
            }
        }

        Draw.drawNumber(g, scene.images[15], 11, 13, panelX + 11, panelY, elements.GameState.level, 2);
        // Rows 1 and 2 show the current value left of the image-17 separator and the maximum to
        // its right, each 2 digits wide.
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX - 11, panelY + scene.rowHeight, elements.GameState.currentHealth, 2);
        g.drawImage(scene.images[17], panelX, panelY + scene.rowHeight, 0);
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX + 33, panelY + scene.rowHeight, elements.GameState.maxHealth, 2);
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX - 11, panelY + scene.rowHeight * 2, elements.GameState.currentMana, 2);
        g.drawImage(scene.images[17], panelX, panelY + scene.rowHeight * 2, 0);
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX + 33, panelY + scene.rowHeight * 2, elements.GameState.maxMana, 2);
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX + 11, panelY + scene.rowHeight * 3, elements.GameState.attack, 2);
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX + 11, panelY + scene.rowHeight * 4, elements.GameState.defence, 2);
        // Experience and gold get 6-digit fields that start 22 pixels further right than the
        // 2-digit fields.
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX + 11 + 22, panelY + scene.rowHeight * 5, elements.GameState.experience, 6);
        Draw.drawNumber(g, scene.images[15], 11, 13, panelX + 11 + 22, panelY + scene.rowHeight * 6, elements.GameState.gold, 6);
    }// end of drawControls

    /**
     * Only a hint to the VM; a collection is not guaranteed.
     */
    public static void collectGarbage() {
        System.gc();
    }

}// end of ControlPad

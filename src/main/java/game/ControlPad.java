package game;

import abcd.GameState;
import elements.PlayerStats;
import tools.Draw;
import tools.FrameDraw;
import tools.ScreenSize;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the player stats panel. The row layout is chosen by exact screen width (240, 176 or 208);
 * other widths get only the number fields.
 */
public final class ControlPad {

    private GameContext scene = null;

    int panelX = 156;   //控制面板x位置
    int panelY = 48;    //控制面板y位置

    public ControlPad(GameContext world) {
        this.scene = world;

        // Wide layouts use fixed coordinates; otherwise the panel is placed relative to the scene
        // base point, 16 pixels further right on 208-wide screens.
        if (GameState.isWide) {
            this.panelX = 156;
            this.panelY = 48;
        } else {
            if (ScreenSize.width == 208) {
                this.panelX = this.scene.baseX + 78;
            } else {
                this.panelX = this.scene.baseX + 62;
            }
            this.panelY = this.scene.baseY + 3;
        }
    }

    public final void drawControls(Graphics g) {
        if (ScreenSize.width == 240) {
            for (int j = 0; j < 7; j++) {
                FrameDraw.drawSpriteColumn(g, scene.images[14], j, 40, 20, 56, 45 + j * scene.rowSpacing);
                Draw.drawIconRow(g, scene.images[0], 0, 96, 40 + j * scene.rowSpacing, 7, 28, 17);
            }
        } else if (ScreenSize.width == 176) {
            for (int j = 0; j < 7; j++) {
                FrameDraw.drawSpriteColumn(g, scene.images[14], j, 40, 20, scene.baseX - 13, scene.baseY + j * scene.rowSpacing);
                Draw.drawIconRow(g, scene.images[0], 0, scene.baseX + 26, scene.baseY + j * scene.rowSpacing, 7, 10, 12);
                Draw.drawIconRowColored(g, scene.images[0], 0, scene.baseX + 26, scene.baseY + j * scene.rowSpacing + 10, 7, 10, 12, 0x12);
            }
        } else if (ScreenSize.width == 208) {
            for (int j = 0; j < 7; j++) {
                FrameDraw.drawSpriteColumn(g, scene.images[14], j, 40, 20, scene.baseX - 13, scene.baseY + j * scene.rowSpacing);
                Draw.drawIconRow(g, scene.images[0], 0, scene.baseX + 26, scene.baseY + j * scene.rowSpacing, 7, 10, 16);
                Draw.drawIconRowColored(g, scene.images[0], 0, scene.baseX + 26, scene.baseY + j * scene.rowSpacing + 10, 7, 10, 16, 0x12);
            }
        }

        // The last argument appears to be the digit count: 2 for level, health, mana and offsets,
        // 6 for experience and gold.
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX + 11, panelY, PlayerStats.level, 2);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX - 11, panelY + scene.rowSpacing, PlayerStats.currentHealth, 2);
        // Image 17 sits between current and maximum values on the health and mana rows.
        g.drawImage(scene.images[17], panelX, panelY + scene.rowSpacing, 0);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX + 33, panelY + scene.rowSpacing, PlayerStats.maxHealth, 2);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX - 11, panelY + scene.rowSpacing * 2, PlayerStats.currentMana, 2);
        g.drawImage(scene.images[17], panelX, panelY + scene.rowSpacing * 2, 0);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX + 33, panelY + scene.rowSpacing * 2, PlayerStats.maxMana, 2);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX + 11, panelY + scene.rowSpacing * 3, PlayerStats.offsetX, 2);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX + 11, panelY + scene.rowSpacing * 4, PlayerStats.offsetY, 2);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX + 11 + 22, panelY + scene.rowSpacing * 5, PlayerStats.experience, 6);
        Draw.drawImageCell(g, scene.images[15], 11, 13, panelX + 11 + 22, panelY + scene.rowSpacing * 6, PlayerStats.gold, 6);
    }// end of drawControls

    public static void collectGarbage() {
        System.gc();
    }

}// end of ControlPad

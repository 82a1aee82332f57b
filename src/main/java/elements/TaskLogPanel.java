/*
 * Shows a scrollable log of nine tasks and, on confirm, the wrapped description of the selected
 * one, through a two-mode state machine that handleKey drives and paint draws. Progress lives in
 * the static taskStates array, with one entry per row of taskEntries, and every instance shares
 * it. In that array, 0 hides the name behind ???, 1 shows it, and 2 shows it in another color plus
 * an image in the detail view. layout must run before input or painting, because it sets the row
 * count, row height, wrap width and item count that the other methods read. Leaving the list with
 * the back key writes 0 to owner.screen and owner.mode.
 */
package elements;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MainScreen;

public final class TaskLogPanel {

    // ---- 字段 ----
    public MainScreen owner = null;
    String taskLogTitle = "\u4efb\u52a1\u65e5\u5fd7";
    public int selectedIndex = 0;
    private int lineHeight = 0;
    private int panelX = 0;
    private int panelY = 0;
    private int topMargin = 0;
    private int titleY = 0;
    private int itemCount = 0;
    private int scrollOffset = 0;
    private int visibleRows = 0;
    private int wrapWidth = 0;
    private int textOffsetY = 0;
    private int rowInPage = 0;
    private Vector detailLines = null;
    /**
     * Width reserved for the row index; task names start this far plus 4 pixels right of panelX.
     */
    private int numberWidth = tools.Draw.stringWidth("88");
    public boolean detailOpen = false;
    /**
     * Rows of wrapped text per detail page; layout recomputes this from the list height.
     */
    private int linesPerPage = 2;
    /**
     * closeDetail resets this to 1, and loadDetail sets it from the wrapped line count.
     */
    public int pageCount = 1;
    private int detailPage = 0;
    /**
     * Number of non-zero entries in taskStates, shared across instances and refreshed by
     * countCompleted.
     */
    public static int completedCount = 0;

    public final String[][] taskEntries = new String[][]{
        {"\u521d\u5230\u5730\u9762", "\u7ec8\u4e8e\u6765\u5230\u5730\u4e0a\u754c\u4e86\uff0c\u6682\u65f6\u5b89\u7a33\u4e0b\u6765\uff0c\u8be5\u5f00\u59cb\u5de5\u4f5c\u4e86\uff0c\u5feb\u53bb\u6536\u96c6\u827e\u4e1d\u5e93\u5fb7\u5927\u4eba\u7684\u60c5\u62a5\u5427\u3002\u53ef\u662f\u4ece\u54ea\u5f00\u59cb\u5462\uff1f\u5148\u5230\u9644\u8fd1\u8be2\u95ee\u4e00\u4e0b\u5427\uff01"},
        {"\u51fa\u53d1", "\u6253\u542c\u5230\u79bb\u8fd9\u91cc\u4e0d\u8fdc\u6709\u4e00\u4e2a\u4f69\u4ed6\u65af\u6751\u5c31\u5728\u68ee\u6797\u4e1c\u5357\u89d2\uff0c\u5728\u90a3\u5e94\u8be5\u53ef\u4ee5\u5f97\u5230\u4e00\u4e9b\u60c5\u62a5\u5427\uff01\u51fa\u53d1\u5427\u5c0f\u5c0f\u52c7\u58eb\uff01"},
        {"\u51c0\u5316\u6c34\u9053", "\u6ca1\u60f3\u5230\u521a\u5230\u5730\u9762\u5c31\u9047\u5230\u4e86\u68d8\u624b\u7684\u4e8b\u4ef6\uff0c\u89c1\u6b7b\u4e0d\u6551\u53ef\u4e0d\u662f\u5929\u4f7f\u4e00\u65cf\u7684\u4f5c\u4e3a\uff0c\u9a6c\u4e0a\u51fa\u53d1\u524d\u5f80\u6c34\u9053\u4e2d\uff0c\u6d88\u706d\u91cc\u9762\u7684\u602a\u7269\u5427\u3002\u6c34\u9053\u5c31\u5728\u68ee\u6797\u7684\u897f\u5357\u89d2\u3002"},
        {"\u8fd4\u56de\u6751\u5b50", "\u9b54\u7269\u5df2\u7ecf\u6d88\u706d\u6389\u4e86\uff0c\u5f88\u62c5\u5fc3\u8299\u7f57\u7433\uff0c\u4e0d\u77e5\u9053\u5979\u73b0\u5728\u600e\u4e48\u6837\u4e86\uff0c\u662f\u4e0d\u662f\u8fd8\u88ab\u90a3\u4e9b\u4eba\u6b3a\u8d1f\u5462\uff1f\u5feb\u56de\u6751\u5b50\u628a\u6d88\u706d\u9b54\u7269\u7684\u597d\u6d88\u606f\u544a\u8bc9\u5979\u548c\u90a3\u4e9b\u4eba\u5427\u3002"},
        {"\u56de\u5bb6", "\u4e8b\u60c5\u544a\u4e00\u6bb5\u843d\u4e86\uff0c\u8299\u7f57\u7433\u4e5f\u6682\u65f6\u6ca1\u4e8b\u4e86\uff0c\u4e0d\u8fc7\u8fd9\u91cc\u597d\u50cf\u6ca1\u6709\u827e\u4e1d\u5e93\u5fb7\u5927\u4eba\u7684\u60c5\u62a5\uff0c\u5fd9\u4e86\u4e00\u5929\u4e5f\u7d2f\u574f\u4e86\uff0c\u6682\u65f6\u5148\u56de\u5bb6\u4f11\u606f\u4e00\u4e0b\u5427\uff0c\u7136\u540e\u518d\u505a\u6253\u7b97\u3002"},
        {"\u65b0\u7684\u7ebf\u7d22", "\u521a\u5230\u5bb6\uff0c\u857e\u6b27\u7eb3\uff0c\u6538\u6d1b\uff0c\u5df4\u800c\u6ce2\u7b49\u597d\u670b\u53cb\u5c31\u7ed9\u63d0\u4f9b\u4e86\u65b0\u7684\u7ebf\u7d22\uff0c\u539f\u6765\u4f69\u4ed6\u65af\u6751\u7684\u533b\u751f\u89c1\u8fc7\u827e\u4e1d\u5e93\u5fb7\u5927\u4eba\u3002\u597d\uff0c\u9a6c\u4e0a\u53bb\u4f69\u4ed6\u65af\u6751\u53bb\u89c1\u89c1\u533b\u751f\u5427\u3002"},
        {"\u4e09\u59d0\u59b9", "\u521a\u521a\u89c1\u5230\u533b\u751f\u8fd8\u6ca1\u6765\u5f97\u53ca\u8be2\u95ee\uff0c\u53c8\u53d1\u751f\u4e86\u4e8b\u4ef6\uff0c\u4e0d\u660e\u6765\u5386\u7684\u4e09\u59d0\u59b9\u62a2\u8d70\u4e86\u533b\u751f\u975e\u5e38\u73cd\u8d35\u7684\u4e66\u3002\u54ce\uff0c\u52c7\u58eb\u603b\u662f\u4e0d\u80fd\u4f11\u606f\uff0c\u51fa\u53d1\u53bb\u628a\u4e66\u62a2\u56de\u6765\u3002"},
        {"\u7ee7\u7eed\u8ffd\u51fb", "\u867d\u7136\u51fb\u8d25\u4e86\u5979\u4eec\u5176\u4e2d\u7684\u4e00\u4e2a\uff0c\u4e0d\u8fc7\u8fd8\u662f\u88ab\u5979\u8dd1\u4e86\u3002\u7ee7\u7eed\u8ffd\u4e0b\u53bb\uff0c\u4e00\u5b9a\u8981\u628a\u4e66\u62a2\u56de\u6765\u3002"},
        {"\u8fea\u7eb3\u516c\u9986", "\u6700\u540e\u5979\u4eec\u5077\u8d70\u65f6\u4e66\u7559\u4e0b\u4e86\u4e00\u53e5\u8bdd\uff0c\u90a3\u5c31\u662f\u8981\u4e66\u5c31\u6765\u8fea\u7eb3\u516c\u9986\u3002\u9a6c\u4e0a\u524d\u5f80\u8fea\u7eb3\u516c\u9986\u4e00\u63a2\u7a76\u7adf\u5427\uff0c\u516c\u9986\u5c31\u5728\u5916\u9762\u68ee\u6797\u7684\u4e1c\u9762\u3002"}
    };

    /**
     * Length 9 matches taskEntries. The list and detail code index both arrays with the same
     * index.
     */
    public static int[] taskStates = new int[9];
    /**
     * 0 while browsing the list and 1 while a detail is open. detailOpen is set and cleared
     * together with it.
     */
    public int mode = 0;
    private Image arrowImage = null;

    // ---- 生命周期 ----
    public TaskLogPanel(MainScreen owner) {
        this.owner = owner;
    }

    // ---- 渲染 ----
    public final void paint(Graphics g) {
        // The tile background is drawn first so the title, list and detail text paint over it.
        tools.Draw.drawTileMap(g, owner.host.gameScreen.mapTiles, owner.host.images[2], 16, 16, 0, owner.host.yOffset, 6);
        drawTaskTitle(g);
        // Detail text is layered over the title drawing only in mode 1.
        if (mode == 1) {
            drawDetail(g);
        }
    }

    // ---- 输入 ----
    public final void handleKey(int key) {
        switch (tools.KeyState.normalizeKey(key)) {
            case -7: // 返回
                // In the list, back drops any loaded detail lines and hands control to the owner
                // by zeroing its screen and mode.
                if (mode == 0) {
                    detailOpen = false;
                    detailLines = null;
                    owner.screen = 0;
                    owner.mode = 0;
                } else if (mode == 1) {
                    closeDetail();
                }
                break;
            case -6:
            case -5: // 打开详情 / 翻页
                if (mode == 0) {
                    // Lines are wrapped before the mode switches, so the first paint in mode 1
                    // already has detailLines and pageCount.
                    loadDetail();
                    detailOpen = true;
                    mode = 1;
                } else if (mode == 1) {
                    // Confirm flips pages cyclically only for a revealed task with several pages:
                    // with pageCount 3, detailPage goes 0, 1, 2, 0. A hidden task or a single page
                    // closes the detail instead.
                    if (taskStates[selectedIndex] != 0 && pageCount != 1) {
                        detailPage = ++detailPage > pageCount - 1 ? 0 : detailPage;
                    } else {
                        closeDetail();
                    }
                }
                break;
            case -4:
            case -2: // 选中下一项
                if (mode == 0) {
                    // The selection wraps from the last item to 0. The branches below keep
                    // selectedIndex equal to scrollOffset plus rowInPage.
                    selectedIndex = ++selectedIndex > itemCount - 1 ? 0 : selectedIndex;
                    // With 9 items and 4 rows, the largest scrollOffset is 9 - 1 - 3 = 5. On row 3
                    // of that window (item 8), moving down resets window and cursor to the top.
                    // Otherwise the cursor moves down to the last visible row, and then the window
                    // scrolls by one.
                    if (rowInPage == visibleRows - 1 && scrollOffset == itemCount - 1 - (visibleRows - 1)) {
                        rowInPage = 0;
                        scrollOffset = 0;
                    } else if (rowInPage == visibleRows - 1 && scrollOffset < itemCount - 1 - (visibleRows - 1)) {
                        ++scrollOffset;
                    } else if (rowInPage < visibleRows - 1) {
                        ++rowInPage;
                    }
                }
                break;
            case -3:
            case -1: // 选中上一项
                if (mode == 0) {
                    // Mirrors the down key. From item 0 the selection goes to the last item, and
                    // with 9 items and 4 rows the window jumps to scrollOffset 5 with the cursor
                    // on row 3.
                    selectedIndex = --selectedIndex < 0 ? itemCount - 1 : selectedIndex;
                    if (rowInPage == 0 && scrollOffset == 0) {
                        rowInPage = visibleRows - 1;
                        scrollOffset = itemCount - 1 - (visibleRows - 1);
                    } else if (rowInPage > 0) {
                        --rowInPage;
                    } else if (rowInPage == 0 && scrollOffset > 0) {
                        --scrollOffset;
                    }
                }
                break;
        }
    }

    /**
     * Returns to list mode and resets paging. detailLines stays until the next loadDetail or until
     * the list is left.
     */
    private void closeDetail() {
        detailOpen = false;
        mode = 0;
        detailPage = 0;
        pageCount = 1;
    }

    private void drawTaskList(Graphics g) {
        // The cursor image sits 20 pixels left of the panel, on the row given by rowInPage. It is
        // offset by topMargin rather than the textOffsetY used for the text.
        g.drawImage(owner.host.images[5], panelX - 20, panelY + topMargin + rowInPage * lineHeight, 0);
        // Only the visibleRows entries from scrollOffset are drawn. A row's y is panelY plus
        // textOffsetY plus its distance from scrollOffset times lineHeight. Anchor 20 is TOP|LEFT.
        for (int i = scrollOffset; i < visibleRows + scrollOffset; ++i) {
            g.setColor(0xD2B182);
            g.drawString("" + (i + 1), panelX + 2,
                    panelY + textOffsetY + (i - scrollOffset) * lineHeight, 20);
            // State 0 hides the name. States 1 and 2 show it, with 2 in a grey tone. Any other
            // value draws only the number.
            switch (taskStates[i]) {
                case 0: g.setColor(0xD2B182);
                        g.drawString("???", panelX + numberWidth + 4,
                                panelY + textOffsetY + (i - scrollOffset) * lineHeight, 20);
                        break;
                case 1: g.setColor(0xD2B182);
                        g.drawString(taskEntries[i][0], panelX + numberWidth + 4,
                                panelY + textOffsetY + (i - scrollOffset) * lineHeight, 20);
                        break;
                case 2: g.setColor(0x737373);
                        g.drawString(taskEntries[i][0], panelX + numberWidth + 4,
                                panelY + textOffsetY + (i - scrollOffset) * lineHeight, 20);
                        break;
            }
        }
    }

    private void drawTaskTitle(Graphics g) {
        if (detailOpen) {
            g.setColor(0xFFFFFF);
            g.setFont(tools.Draw.font);
            // A revealed task puts its own name in place of the counter as the title. A hidden
            // task keeps the list and counter visible under the text box from drawDetail.
            if (taskStates[selectedIndex] != 0) {
                g.setColor(0xFFF);
                g.drawString(taskEntries[selectedIndex][0], tools.Screen.centerX, titleY, 17);
                // Anchor 40 is BOTTOM|RIGHT, so the image's lower-right corner sits 32 pixels from
                // the right edge and 64 from the bottom. It is drawn only for state 2, and only
                // once layout has loaded it.
                if (taskStates[selectedIndex] == 2 && arrowImage != null) {
                    g.drawImage(arrowImage, tools.Screen.width - 32, tools.Screen.height - 64, 40);
                }
            } else {
                drawTaskList(g);
                g.setColor(0xFFF);
                // Counts below 10 get a leading zero, and so does the total: with 3 of 9 the title
                // ends in 03/09.
                if (completedCount < 10) {
                    g.drawString(taskLogTitle + " 0" + completedCount + "/0" + taskStates.length,
                            tools.Screen.centerX, titleY, 17);
                } else {
                    g.drawString(taskLogTitle + " " + completedCount + "/" + taskStates.length,
                            tools.Screen.centerX, titleY, 17);
                }
            }
        } else {
            drawTaskList(g);
            g.setColor(0xFFF);
            g.setFont(tools.Draw.font);
            if (completedCount < 10) {
                g.drawString(taskLogTitle + " 0" + completedCount + "/0" + taskStates.length,
                        tools.Screen.centerX, titleY, 17);
            } else {
                g.drawString(taskLogTitle + " " + completedCount + "/" + taskStates.length,
                        tools.Screen.centerX, titleY, 17);
            }
        }
    }

    private void drawDetail(Graphics g) {
        if (detailOpen) {
            // A hidden task shows a fixed notice in a text box instead of its description. States
            // 1 and 2 show the current page of the wrapped lines.
            switch (taskStates[selectedIndex]) {
                case 0:
                    tools.Draw.drawTextBox(g, "\u5c1a\u672a\u63a5\u53d7", tools.Screen.centerX,
                            panelY + textOffsetY + lineHeight, 0, -1, 0, -1, 0, 0);
                    break;
                case 1:
                case 2:
                    if (detailLines != null) {
                        tools.Draw.drawPagedText(g, detailLines, panelX, panelY + 5,
                                linesPerPage, detailPage, 1, 0xCCCCCC);
                    }
                    break;
            }
        }
    }

    private void loadDetail() {
        // Dropping the old Vector and calling gc before the new allocation gives the collector a
        // chance to reclaim the previous lines first.
        detailLines = null;
        System.gc();
        detailLines = new Vector();
        // Wraps the selected entry's description 4 pixels narrower than wrapWidth.
        tools.Draw.wrapText(detailLines, taskEntries[selectedIndex][1], wrapWidth - 4, 0);
        // When there are more lines than one page holds, pageCount exceeds 1 and confirm starts
        // flipping pages.
        pageCount = tools.Draw.countPages(detailLines.size(), linesPerPage);
    }

    public static final void countCompleted() {
        // States 1 and 2 both count, so the result is the number of tasks no longer hidden. The
        // cap keeps it at or below the table length.
        completedCount = 0;
        for (int i = 0; i < taskStates.length; ++i) {
            if (taskStates[i] != 0) {
                ++completedCount;
                if (completedCount > taskStates.length) {
                    completedCount = taskStates.length;
                }
            }
        }
    }

    // ---- 布局 ----
    public final void layout() {
        // Four list rows on every screen size.
        visibleRows = 4;
        // Widths 176 and 208 get tighter 30-pixel rows with the title near the top. Other widths
        // use 40-pixel rows and place the title one font line plus 20 pixels down.
        if (tools.Screen.width == 176 || tools.Screen.width == 208) {
            topMargin = 5;
            lineHeight = 30;
            titleY = 2;
            wrapWidth = tools.Screen.width - 60;
        } else {
            topMargin = 10;
            lineHeight = 40;
            titleY = tools.Draw.lineHeight + 20;
            // Wider screens also subtract the index column from the wrap width.
            wrapWidth = tools.Screen.width - 80 - numberWidth;
        }
        panelX = 48;
        panelY = titleY + tools.Draw.lineHeight + 5;
        // A 220-pixel tall screen shifts the title and the panel down 12 pixels together.
        if (tools.Screen.height == 220) {
            panelY += 12;
            titleY += 12;
        }
        itemCount = taskEntries.length;
        // Centers text vertically in its row. A font taller than the row would give a negative
        // offset, so it is clamped to 0.
        textOffsetY = (lineHeight - tools.Draw.lineHeight) >> 1;
        if (textOffsetY < 0) {
            textOffsetY = 0;
        }
        // Detail pages fill the same height as the list. For example, with 30-pixel rows and a
        // 15-pixel font line, 120 / 15 gives 8 lines per page.
        linesPerPage = (lineHeight * visibleRows) / tools.Draw.lineHeight;
        // The image is loaded again on every layout call.
        arrowImage = tools.Draw.loadImage("/ui/chuo.png");
        // Recounts so the header reflects taskStates as it stands when the panel is laid out.
        countCompleted();
    }
}

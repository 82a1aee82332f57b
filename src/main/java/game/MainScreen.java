/*
 * Drives a seven-entry main menu and the sub-screens it opens, using the MenuScreen host for
 * images, layout values and footer painting. Keys arrive through onKey, which normalizes them and
 * routes by mode: menu mode moves the cursor or picks an entry, screen mode forwards to the
 * handler for the current screen number, and dialog mode drops them. update advances the shared
 * tick, returns from dialog mode after 20 ticks and steps the save or help sub-screen, while
 * render paints whichever screen is current. The task log and save panels are created on first use
 * and reused, while the help panel is rebuilt on each entry.
 */
package game;

import elements.SaveScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.Draw;
import tools.KeyState;
import tools.Screen;
import tools.SpriteDraw;

public final class MainScreen
  {
    private static final int MENU_SIZE = 7;
    private static final int MODE_MENU = 0;
    private static final int MODE_SCREEN = 1;
    private static final int MODE_DIALOG = 2;
    public MenuScreen host = null;
    public SaveScreen subScreen = null;
    private elements.HelpPanel listPanel = null;
    /**
     * Holds one of the MODE_ constants; only MODE_DIALOG ends by itself, through the tick check in
     * update.
     */
    public int mode = 0;
    /**
     * Screen numbers used here: 0 menu, 1 task log, 2 save, 3 load, 4 help list, 5 sound toggle.
     */
    public int screen = 0;
    public int cursor = 0;
    public elements.TaskLogPanel selectPanel = null;
    /**
     * Frame counter, reset to 0 whenever a menu entry is chosen so that dialog timing starts
     * fresh.
     */
    public int tick = 0;
    private Vector items = null;
    /**
     * Help category, kept in 0..2 by the wrapping in handleListKey.
     */
    private int category = 0;
    private int textX = 0;
    private int textY = 0;
    private int wrapWidth = 0;
    private int listHeight = 0;
    private int visibleRows = 0;
    /**
     * pageCursor wraps within 0..pageCount-1, so pageCount must stay at least 1.
     */
    private int pageCount = 1;
    private int pageCursor = 0;

    public MainScreen(MenuScreen host)
    {
      this.host = host;
      mode = MODE_MENU;
      screen = 0;
    }

    public final void update()
    {
      // a pending request from the app opens the save screen directly
      if (host.app.unlockLevel == 10)
      {
        mode = MODE_SCREEN;
        if (subScreen == null)
          subScreen = new SaveScreen(this);
        screen = 2;
        host.app.unlockLevel = 0;
      }
      if (mode == MODE_DIALOG)
      {
        if (tick >= 20)
        {
          tick = 0;
          mode = MODE_MENU;
        }
      }
      switch (screen)
      {
        case 2:
          if (subScreen != null)
            subScreen.update();
          break;
        case 4:
          if (listPanel != null)
            listPanel.swayArrows();
          break;
      }
      tick += 1;
      // Wrapping keeps the counter far from int overflow; tick only matters up to 20 here.
      if (tick > 100000)
        tick = 0;
    }

    public final void render(Graphics graphics)
    {
      switch (screen)
      {
        case 0:
          // Only the 240-wide layout gets the background image and side sprite strips; other
          // widths paint the menu alone.
          if (Screen.width == 240)
          {
            graphics.drawImage(host.images[1], 0, 0, 0);
            SpriteDraw.drawSpriteRow(graphics, host.images[7], 0, 16, 208, 0, 32);
            SpriteDraw.drawSpriteRow(graphics, host.images[7], 1, 16, 208, Screen.width - 16, 32);
            SpriteDraw.drawSpriteRow(graphics, host.images[3], 0, 16, 23, 0, 240);
            SpriteDraw.drawSpriteRow(graphics, host.images[3], 1, 16, 23, Screen.width - 16, 240);
          }
          drawMenu(graphics);
          host.paintFooter(graphics);
          return;

        case 1:
          selectPanel.paint(graphics);
          host.paintFooter(graphics);
          // The page hint appears only for a task log in mode 1 whose selected task has a nonzero
          // state and more than one page.
          if (selectPanel.mode == 1)
          {
            if (elements.TaskLogPanel.taskStates[selectPanel.selectedIndex] != 0)
            {
              if (selectPanel.pageCount > 1)
                SpriteDraw.drawSpriteRow(graphics, host.images[20], 2, 17, 34, 0, Screen.height - 34);
            }
          }
          return;

        case 2:
          if (subScreen != null)
            subScreen.paintSave(graphics);
          host.paintFooter(graphics);
          return;

        case 3:
          if (subScreen != null)
            subScreen.paintLoad(graphics);
          host.paintFooter(graphics);
          return;

        case 4:
          if (listPanel != null)
            listPanel.drawMenu(graphics, category, items, textX, textY, wrapWidth, visibleRows, pageCursor);
          // The left hint sprite shows only when there is more than one page; the right one is
          // always drawn.
          if (pageCount > 1)
            SpriteDraw.drawSpriteColumn(graphics, host.images[21], 6, 29, 15, 0, Screen.height - 15);
          SpriteDraw.drawSpriteColumn(graphics, host.images[21], 4, 29, 15, Screen.width - 29, Screen.height - 15);
          return;

        case 5:
          Draw.drawTileMap(graphics, host.gameScreen.mapTiles, host.images[2], 16, 16, 0, host.yOffset, 6);
          graphics.setColor(13421772);
          graphics.setFont(Draw.font);
          graphics.drawString(tools.GameScreen.menuItems[1], Screen.centerX - 20, Screen.centerY - 30, 24);
          // When hasDashTag is set, no on/off text is drawn, matching the menu, which shows
          // soundLabel for entry 4 instead.
          if (!abcd.GameState.hasDashTag)
            if (abcd.GameState.soundEnabled)
              graphics.drawString(tools.GameScreen.toggleOptions[0], Screen.centerX + 35, Screen.centerY - 30, 20);
            else
              graphics.drawString(tools.GameScreen.toggleOptions[1], Screen.centerX + 35, Screen.centerY - 30, 20);
          host.paintFooter(graphics);
          return;
      }
    }

    private final void drawMenu(Graphics graphics)
    {
      graphics.setColor(-1);
      graphics.setFont(Draw.font);
      if (abcd.GameState.isWide)
      {
        // Wide layout: one 28-high panel per row, spaced by host.rowHeight.
        for (int i = 0; i < MENU_SIZE; i++)
        {
          Draw.drawPanel(graphics, host.images[0], 0, host.panelX - 32, host.panelY + i * host.rowHeight, 7, 28, host.frameBase);
          if (abcd.GameState.hasDashTag && i == 4)
            graphics.drawString(host.soundLabel, host.labelX, host.panelY + i * host.rowHeight + host.labelOffsetY, 0);
          else
            graphics.drawString(host.menuLabels[i], host.labelX, host.panelY + i * host.rowHeight + host.labelOffsetY, 0);
        }
      }
      else
      {
        // Narrow layout: each row stacks a 10-high and a 12-high panel; labels use a fixed
        // 27-pixel stride while the cursor still uses rowHeight.
        for (int i = 0; i < MENU_SIZE; i++)
        {
          Draw.drawPanel(graphics, host.images[0], 0, host.panelX, host.panelY + i * host.rowHeight, 7, 10, host.frameBase);
          Draw.drawPanel(graphics, host.images[0], 0, host.panelX, host.panelY + i * host.rowHeight + 10, 7, 12, host.frameBase, 16);
          if (abcd.GameState.hasDashTag && i == 4)
            graphics.drawString(host.soundLabel, host.labelX, host.panelY + i * 27 + host.labelOffsetY, 0);
          else
            graphics.drawString(host.menuLabels[i], host.labelX, host.panelY + i * 27 + host.labelOffsetY, 0);
        }
      }
      // the cursor blinks off every 20th frame
      if (GameScreen.frame % 20 != 0)
      {
        if (abcd.GameState.isWide)
          graphics.drawImage(host.images[5], host.panelX - 24, host.panelY + 5 + cursor * host.rowHeight, 0);
        else
          graphics.drawImage(host.images[5], host.panelX - 14, host.panelY + 3 + cursor * host.rowHeight, 0);
      }
    }

    private void handleScreenKey(int keyCode)
    {
      // While verifyHash1 returns true, every key in screen mode is ignored.
      if (tools.GameScreen.verifyHash1())
      {
        return;
      }
      switch (screen)
      {
        case 1:
          selectPanel.handleKey(keyCode);
          return;
        case 2:
          subScreen.handleSaveKey(keyCode);
          return;
        case 3:
          subScreen.handleLoadKey(keyCode);
          return;
        case 4:
          handleListKey(keyCode);
          return;
        case 5:
          switch (KeyState.normalizeKey(keyCode))
          {
            case -6:
            case -5:
              // Both keys flip the flag and then start or stop the sound manager so playback
              // matches it; the manager may be null.
              abcd.GameState.soundEnabled = !abcd.GameState.soundEnabled;
              if (abcd.GameState.soundManager != null)
              {
                if (abcd.GameState.soundEnabled)
                  abcd.GameState.soundManager.play();
                else
                  abcd.GameState.soundManager.stop();
              }
              break;
            case -7:
              mode = MODE_MENU;
              screen = 0;
              break;
          }
      }
    }

    private final void handleMenuKey(int keyCode)
    {
      switch (keyCode)
      {
        case -1:
          // Cursor wraps both ways: 0 with key -1 becomes 6, and 6 with key -2 becomes 0.
          cursor = --cursor < 0 ? MENU_SIZE - 1 : cursor;
          return;
        case -2:
          cursor = ++cursor > MENU_SIZE - 1 ? 0 : cursor;
          return;
        case -6:
        case -5:
          // Screen mode is set before choosing the entry; entries that stay on the menu switch the
          // mode back themselves.
          tick = 0;
          mode = MODE_SCREEN;
          switch (cursor)
          {
            case 0:
              if (selectPanel == null)
              {
                selectPanel = new elements.TaskLogPanel(this);
                selectPanel.layout();
              }
              screen = 1;
              break;
            case 1:
              // Saving needs unlockFlags[0]; without it the app is asked to verify and shows a
              // wait message. If unlockLevel is still 0 the menu stays active; update later opens
              // the save screen once unlockLevel reaches 10.
              if (!host.app.unlockFlags[0])
              {
                host.app.unlockIndex = 0;
                host.app.verifyPending = true;
                host.app.showMessage("...请稍等...", 2, false);
                if (host.app.unlockLevel == 0)
                  mode = MODE_MENU;
                return;
              }
              if (subScreen == null)
                subScreen = new SaveScreen(this);
              screen = 2;
              break;
            case 2:
              if (subScreen == null)
                subScreen = new SaveScreen(this);
              screen = 3;
              break;
            case 3:
              // Items are loaded with the current category before the panel is built; leaving the
              // list resets category to 0.
              loadItems();
              listPanel = new elements.HelpPanel();
              screen = 4;
              break;
            case 4:
              // With hasDashTag set, entry 4 does nothing except return to menu mode.
              if (abcd.GameState.hasDashTag)
              {
                tick = 0;
                mode = MODE_MENU;
              }
              else
              {
                tick = 0;
                mode = MODE_SCREEN;
                screen = 5;
              }
              break;
            case 5:
              // Entries 5 and 6 both reset the menu and host state; 5 then asks the app to switch
              // to screen 3, and 6 clears GameScreen.state.
              cursor = 0;
              host.selectedTab = 0;
              host.tickCount = 0;
              mode = MODE_MENU;
              screen = 0;
              host.screenState = 0;
              host.app.switchScreen(3);
              break;
            case 6:
              cursor = 0;
              host.selectedTab = 0;
              host.tickCount = 0;
              mode = MODE_MENU;
              screen = 0;
              host.screenState = 0;
              GameScreen.state = 0;
              break;
          }
          return;
        case -4:
        case -3:
          return;
        case -7:
          // Back key returns to the menu with the cursor at the first entry.
          mode = MODE_MENU;
          screen = 0;
          cursor = 0;
          host.screenState = 0;
          break;
      }
    }

    public final void onKey(int keyCode)
    {
      int key = KeyState.normalizeKey(keyCode);
      // Dialog mode drops every key until update times it out.
      if (mode == MODE_DIALOG)
      {
        return;
      }
      if (mode == MODE_SCREEN)
      {
        handleScreenKey(key);
        return;
      }
      if (mode == MODE_MENU)
      {
        handleMenuKey(key);
      }
    }

    private void handleListKey(int keyCode)
    {
      switch (KeyState.normalizeKey(keyCode))
      {
        case -4:
          // Keys -4 and -3 cycle the category forward (0, 1, 2, 0) or backward, and each change
          // reloads the text from page 0.
          category = ++category > 2 ? 0 : category;
          pageCursor = 0;
          if (category <= 2)
          {
            pageCount = 1;
            loadItems();
          }
          break;
        case -3:
          category = --category < 0 ? 2 : category;
          pageCursor = 0;
          if (category <= 2)
          {
            pageCount = 1;
            loadItems();
          }
          break;
        case -7:
          category = 0;
          pageCursor = 0;
          pageCount = 1;
          mode = MODE_MENU;
          screen = 0;
          break;
        case -6:
        case -5:
          // Paging wraps: with pageCount 3, pageCursor 2 goes back to 0; with one page it stays at
          // 0.
          pageCursor = ++pageCursor > pageCount - 1 ? 0 : pageCursor;
          break;
      }
    }

    private void loadItems()
    {
      // The old list is released and a collection is requested before the new list is built.
      items = null;
      System.gc();
      items = new Vector();
      // Layout must run before wrapping, since wrapText uses wrapWidth as the width and
      // countPages uses visibleRows.
      layout(0);
      switch (category)
      {
        case 0:
          // Category 0 wraps every help text except the last two, which are categories 1 and 2.
          // With 5 texts, indices 0 to 2 go to category 0, index 3 to category 1 and index 4 to
          // category 2.
          for (int i = 0; i < tools.GameScreen.helpTexts.length - 2; i += 1)
          {
            Draw.wrapText(items, tools.GameScreen.helpTexts[i], wrapWidth, 0);
          }
          break;
        case 1:
          Draw.wrapText(items, tools.GameScreen.helpTexts[tools.GameScreen.helpTexts.length - 2], wrapWidth, 0);
          break;
        case 2:
          Draw.wrapText(items, tools.GameScreen.helpTexts[tools.GameScreen.helpTexts.length - 1], wrapWidth, 0);
          break;
      }
      // Page count comes from the number of wrapped lines and the rows that fit, so it must follow
      // the wrapping above.
      pageCount = Draw.countPages(items.size(), visibleRows);
    }

    private static int divide(int a, int b)
    {
      // Truncating integer division; a zero divisor throws ArithmeticException, so Draw.lineHeight
      // must be nonzero.
      return a / b;
    }

    private void layout(int variant)
    {
      textX = 10;
      // Text starts two line heights plus 7 pixels down, leaving room for the header, with a
      // 10-pixel margin on both sides.
      textY = Draw.lineHeight * 2 + 7;
      wrapWidth = Screen.width - 20;
      // Example: height 320 with lineHeight 16 gives listHeight 320 - 14 - 48 = 258, so
      // visibleRows = 258 / 16 = 16.
      listHeight = Screen.height - 14 - Draw.lineHeight * 3;
      // visibleRows is recomputed only for variant 0; any other variant keeps the previous value.
      if (variant == 0)
        visibleRows = MainScreen.divide(listHeight, Draw.lineHeight);
    }

    public static void collectGarbage()
    {
      // Only requests a collection; the VM decides whether to run one.
      System.gc();
    }
  }

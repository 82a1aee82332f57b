/*
 * Loads a tile map from a binary resource into a pass layer, up to three static layers and a
 * trigger layer, each padded with a one-tile border. It then builds a table that maps each tile id
 * to the pixel position of that tile in the tileset. paintStatic draws the visible window of the
 * static layers, and paintPassLayer draws the pass layer shifted by the current pixel scroll
 * offsets. scroll adds up pixel offsets; once a whole tile is reached it moves the view origin and
 * repaints the newly exposed row or column into a wrapping ring of screen cells tracked by
 * scrollColumn and scrollRow. The view origin and pixel offsets are static, so every TileMap
 * instance shares them, and loadMap must run before any painting because drawing reads the layers
 * and the clip tables.
 */
package elements;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 瓦片地图管理类。
 *
 * 地图文件格式:
 * - ElementB: tileWidth, tileHeight, mapWidth, mapHeight, tilesetImagePath
 * - PassMapB/StaticMapB/TriggerMapB: short[mapHeight][mapWidth] 图层数据
 *
 * 图层:
 * - PassMapB: 通行层
 * - StaticMapB (最多3层): 静态瓦片层
 * - TriggerMapB: 触发层 (边缘为-1)
 */
public final class TileMap {
    /** 瓦片图素材 */
    public Image tileset = null;
    /** 当前已加载的静态层数量 */
    private int layerCount = 0;

    // ===== 地图数据 =====
    /** 触发层 (TriggerMapB): 边缘为-1 */
    public short[][] triggerMap = null;
    /** 静态层 0~2 */
    public short[][][] staticLayers = null;
    /** 通行层 (PassMapB): 边缘为0 */
    public short[][] passLayer = null;

    // ===== 瓦片属性 =====
    /** 每个瓦片的像素宽度 */
    public int tileWidth = 0;
    /** 每个瓦片的像素高度 */
    public int tileHeight = 0;
    /** 瓦片ID → 图集X偏移 */
    private int[] tileClipX = null;
    /** 瓦片ID → 图集Y偏移 */
    private int[] tileClipY = null;

    // ===== 地图尺寸 =====
    /** 地图列数(含2列缓冲) */
    public int mapWidth = 0;
    /** 地图行数(含2行缓冲) */
    public int mapHeight = 0;
    /** 视口左上角瓦片列 */
    public static int viewTileX = 0;
    /** 视口左上角瓦片行 */
    public static int viewTileY = 0;
    /** 视口可见列数 */
    public int viewWidth = 0;
    /** 视口可见行数 */
    public int viewHeight = 0;
    /** 像素偏移 X (滚动动画中) */
    public static int pixelOffsetX = 0;
    /** 像素偏移 Y (滚动动画中) */
    public static int pixelOffsetY = 0;
    /** 瓦片绘制尺寸 (固定24像素) */
    public static int tileDrawSize = 24;
    /** 当前绘制的列指针 */
    public int scrollColumn = 0;
    /** 当前绘制的行指针 */
    public int scrollRow = 0;

    /**
     * viewWidth and viewHeight are counted in tiles, not pixels; only the three layer slots are
     * allocated here, and loadMap fills them.
     */
    public TileMap(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.staticLayers = new short[3][][];
    }

    /**
     * The +1 skips the padding column added at load. With viewTileX 3, tileWidth 24 and
     * pixelOffsetX 6, this gives 4*24+6 = 102.
     */
    public final int getScrollPixelX() {
        return (viewTileX + 1) * this.tileWidth + pixelOffsetX;
    }

    /**
     * Same as the horizontal case; the +1 skips the padding row.
     */
    public final int getScrollPixelY() {
        return (viewTileY + 1) * this.tileHeight + pixelOffsetY;
    }

    /**
     * 将视口居中到指定瓦片坐标
     * 边界保护：不超出地图四边
     */
    public final void centerView(int tileX, int tileY) {
        // 水平居中
        if (tileX < (viewWidth >> 1) + 0) {
            // With viewWidth 10 the half width is 5, so any tileX below 5 pins the view to column
            // 0.
            viewTileX = 0;
        } else if (tileX + (viewWidth >> 1) + 1 < mapWidth) {
            // The horizontal branch adds 1 and the vertical one does not. For example, with
            // viewWidth 10, mapWidth 30 and tileX 8, the test is 8+5+1 = 14 < 30, so viewTileX =
            // 8-5+1 = 4.
            viewTileX = tileX - (viewWidth >> 1) + 1;
        } else if (mapWidth - viewWidth >= 0) {
            // Near the right edge the view is pinned so its last column is mapWidth-1; if the map
            // is narrower than the view, viewTileX keeps its previous value.
            viewTileX = mapWidth - viewWidth;
        }
        // 垂直居中
        if (tileY < (viewHeight >> 1) + 0) {
            // With viewHeight 8, any tileY below 4 pins the view to row 0.
            viewTileY = 0;
        } else if (tileY + ((viewHeight >> 1) + 0) < mapHeight) {
            viewTileY = tileY - ((viewHeight >> 1) + 0);
        } else if (mapHeight - viewHeight > 0) {
            // This test is strictly greater than 0, so when the map height equals the view height,
            // viewTileY keeps its previous value.
            viewTileY = mapHeight - viewHeight;
        }
    }

    /**
     * 平滑滚动视角
     * 像素偏移逐步累积，达到一个瓦片尺寸后更新视口
     *
     * @param dx X方向位移量
     * @param dy Y方向位移量
     * @param forceScroll 为0时, 地图在边缘则禁止滚动
     * @param graphics 绘图上下文(用于逐行/列重绘填充)
     * @return 是否滚动(false=到达边界)
     */
    public final boolean scroll(int dx, int dy, int forceScroll, Graphics graphics) {
        // 边界检查: forceScroll为0时, 地图在最边缘则禁止滚动
        if (forceScroll == 0 && (pixelOffsetX == 0 || pixelOffsetY == 0)
                && ((dx < 0 && viewTileX == 0)
                    || (dx > 0 && viewTileX + viewWidth >= mapWidth)
                    || (dy < 0 && viewTileY == 0)
                    || (dy > 0 && viewTileY + viewHeight >= mapHeight))) {
            // The call is refused only when forceScroll is 0, at least one pixel offset is 0, and
            // the move heads toward an edge. Nothing is changed before returning.
            return false;
        }

        // 累加像素偏移
        pixelOffsetX += dx;
        // The offsets are static and shared, and paintPassLayer reads them to shift the pass layer
        // between whole-tile steps.
        pixelOffsetY += dy;

        // 水平滚动
        if (Math.abs(pixelOffsetX) >= this.tileWidth) {
            // At most one tile step is taken per call, and the offset is then zeroed, so any
            // remainder is dropped. For example, with tileWidth 24, an offset of 20 plus dx 8
            // gives 28, so viewTileX rises by one and the leftover 4 pixels are lost.
            viewTileX += (pixelOffsetX > 0) ? 1 : -1;
            if (pixelOffsetX > 0) {
                // Layers are drawn from the highest index down, so the black fill done for the
                // first layer drawn comes before the other layers paint over it.
                for (int i = this.layerCount - 1; i >= 0; i--) {
                    drawRightColumn(graphics, staticLayers[i], i);
                }
                // When moving right, the new column is drawn into the current ring slot before the
                // pointer advances. When moving left, the pointer steps back first and the column
                // is drawn into that slot.
                scrollColumn++;
                if (scrollColumn > viewWidth - 1) {
                    scrollColumn = 0;
                }
            } else {
                scrollColumn--;
                if (scrollColumn < 0) {
                    scrollColumn = viewWidth - 1;
                }
                for (int i = this.layerCount - 1; i >= 0; i--) {
                    drawLeftColumn(graphics, staticLayers[i], i);
                }
            }
            pixelOffsetX = 0;
        }
        // 垂直滚动
        if (Math.abs(pixelOffsetY) >= this.tileHeight) {
            viewTileY += (pixelOffsetY > 0) ? 1 : -1;
            // Vertical stepping mirrors the horizontal case: moving down draws into the current
            // scrollRow and then advances it, and moving up steps scrollRow back first.
            if (pixelOffsetY > 0) {
                for (int i = this.layerCount - 1; i >= 0; i--) {
                    drawBottomRow(graphics, staticLayers[i], i);
                }
                scrollRow++;
                if (scrollRow > viewHeight - 1) {
                    scrollRow = 0;
                }
            } else {
                scrollRow--;
                if (scrollRow < 0) {
                    scrollRow = viewHeight - 1;
                }
                for (int i = this.layerCount - 1; i >= 0; i--) {
                    drawTopRow(graphics, staticLayers[i], i);
                }
            }
            pixelOffsetY = 0;
        }
        return true;
    }

    /**
     * 绘制静态层 (全屏背景)
     * 按逆序绘制，只绘制视口可见的瓦片
     */
    public final void paintStatic(Graphics graphics) {
        int tileId = 0;
        int screenX = 0;
        int screenY = 0;
        int row = 0;
        int col = 0;

        // Drawing starts from the last-loaded layer, so layer 0 is painted last and ends up on
        // top.
        for (int layer = this.layerCount - 1; layer >= 0; layer--) {
            screenY = 0;
            row = 0;
            while (row < viewHeight && row < mapHeight) {
                screenX = 0;
                col = 0;
                while (col < viewWidth && col < mapWidth) {
                    // The row and column are offset by the static view origin. Tile id 0 means
                    // empty and is skipped.
                    tileId = this.staticLayers[layer][row + viewTileY][col + viewTileX];
                    if (tileId != 0) {
                        // The clip limits output to one cell, so only that tile's rectangle of the
                        // tileset shows. The anchor 20 is Graphics.TOP|Graphics.LEFT.
                        graphics.setClip(screenX, screenY, this.tileWidth, this.tileHeight);
                        graphics.drawImage(this.tileset, screenX - this.tileClipX[tileId], screenY - this.tileClipY[tileId], 20);
                    }
                    col++;
                    screenX += this.tileWidth;
                }
                row++;
                screenY += this.tileHeight;
            }
        }
    }

    /**
     * 绘制通行层 (按像素偏移平移)
     */
    public final void paintPassLayer(Graphics graphics) {
        // A map loaded without a PassMapB section draws no pass layer.
        if (this.passLayer == null) {
            return;
        }
        // Shifting by the negative pixel offsets makes the pass layer follow sub-tile scrolling.
        // The translation is undone at the end so later drawing on this Graphics is not shifted.
        graphics.translate(-TileMap.pixelOffsetX, -TileMap.pixelOffsetY);
        int tileId = 0;
        int screenX = 0;
        int screenY = 0;
        int row = 0;
        int col = 0;
        // Starting one tile up and to the left matches the +1 padding used by getScrollPixelX and
        // getScrollPixelY.
        screenY = -this.tileHeight;
        row = 0;
        while (row < viewHeight && row < mapHeight) {
            screenX = -this.tileWidth;
            col = 0;
            while (col < viewWidth && col < mapWidth) {
                tileId = this.passLayer[row + viewTileY][col + viewTileX];
                if (tileId != 0) {
                    graphics.setClip(screenX, screenY, this.tileWidth, this.tileHeight);
                    graphics.drawImage(this.tileset, screenX - this.tileClipX[tileId], screenY - this.tileClipY[tileId], 20);
                }
                col++;
                screenX += this.tileWidth;
            }
            row++;
            screenY += this.tileHeight;
        }
        graphics.translate(TileMap.pixelOffsetX, TileMap.pixelOffsetY);
    }

    // ==================== 辅助绘制方法 ====================

    private void drawBottomRow(Graphics graphics, short[][] layer, int layerIdx) {
        // Cell positions are ring-slot indices times tileDrawSize (24), not view-relative pixels.
        // The map row read is viewTileY+viewHeight-1, the row exposed after viewTileY has grown.
        int screenX = this.scrollColumn;
        int screenY = this.scrollRow;
        int tileId = 0;
        for (int col = 0; col < viewWidth && col < mapWidth; col++) {
            tileId = layer[viewTileY + viewHeight - 1][col + viewTileX];
            // Only the layer drawn first clears its cell to black, so stale pixels are wiped once
            // and the remaining layers stack on top.
            if (layerIdx == this.layerCount - 1) {
                graphics.setColor(0);
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.fillRect(screenX * tileDrawSize, screenY * tileDrawSize, tileWidth, tileHeight);
            }
            if (tileId != 0) {
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.drawImage(this.tileset, screenX * tileDrawSize - this.tileClipX[tileId], screenY * tileDrawSize - this.tileClipY[tileId], 20);
            }
            // screenX wraps modulo viewWidth, so the row fills the whole ring starting at
            // scrollColumn.
            screenX = (screenX + 1) % viewWidth;
        }
    }

    /**
     * Reads map row viewTileY, which is already decremented, and draws it into the already
     * decremented scrollRow slot.
     */
    private void drawTopRow(Graphics graphics, short[][] layer, int layerIdx) {
        int screenX = this.scrollColumn;
        int screenY = this.scrollRow;
        int tileId = 0;
        for (int col = 0; col < viewWidth && col < mapWidth; col++) {
            tileId = layer[viewTileY][col + viewTileX];
            if (layerIdx == this.layerCount - 1) {
                graphics.setColor(0);
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.fillRect(screenX * tileDrawSize, screenY * tileDrawSize, tileWidth, tileHeight);
            }
            if (tileId != 0) {
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.drawImage(this.tileset, screenX * tileDrawSize - this.tileClipX[tileId], screenY * tileDrawSize - this.tileClipY[tileId], 20);
            }
            screenX = (screenX + 1) % viewWidth;
        }
    }

    /**
     * Reads the rightmost visible column, viewTileX+viewWidth-1. screenY wraps modulo viewHeight,
     * starting at scrollRow.
     */
    private void drawRightColumn(Graphics graphics, short[][] layer, int layerIdx) {
        int screenX = this.scrollColumn;
        int screenY = this.scrollRow;
        int tileId = 0;
        for (int row = 0; row < viewHeight && row < mapHeight; row++) {
            tileId = layer[viewTileY + row][viewTileX + viewWidth - 1];
            if (layerIdx == this.layerCount - 1) {
                graphics.setColor(0);
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.fillRect(screenX * tileDrawSize, screenY * tileDrawSize, tileWidth, tileHeight);
            }
            if (tileId != 0) {
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.drawImage(this.tileset, screenX * tileDrawSize - this.tileClipX[tileId], screenY * tileDrawSize - this.tileClipY[tileId], 20);
            }
            screenY = (screenY + 1) % viewHeight;
        }
    }

    /**
     * Reads column viewTileX, which is already decremented, and draws it into the scrollColumn
     * slot that scroll stepped back first.
     */
    private void drawLeftColumn(Graphics graphics, short[][] layer, int layerIdx) {
        int screenX = this.scrollColumn;
        int screenY = this.scrollRow;
        int tileId = 0;
        for (int row = 0; row < viewHeight && row < mapHeight; row++) {
            tileId = layer[row + viewTileY][viewTileX];
            if (layerIdx == this.layerCount - 1) {
                graphics.setColor(0);
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.fillRect(screenX * tileDrawSize, screenY * tileDrawSize, tileWidth, tileHeight);
            }
            if (tileId != 0) {
                graphics.setClip(screenX * tileDrawSize, screenY * tileDrawSize, this.tileWidth, this.tileHeight);
                graphics.drawImage(this.tileset, screenX * tileDrawSize - this.tileClipX[tileId], screenY * tileDrawSize - this.tileClipY[tileId], 20);
            }
            screenY = (screenY + 1) % viewHeight;
        }
    }

    /**
     * 重置地图状态
     * 清空所有图素材、坐标、地图尺寸
     */
    public final void reset() {
        scrollColumn = 0;
        scrollRow = 0;
        tileWidth = 0;
        tileHeight = 0;
        mapWidth = 0;
        mapHeight = 0;
        tileset = null;
        // These fields are static, so clearing them here also resets the view for every other
        // TileMap. viewWidth, viewHeight and the three-slot staticLayers array are kept.
        viewTileX = 0;
        viewTileY = 0;
        pixelOffsetX = 0;
        pixelOffsetY = 0;
        layerCount = 0;
        triggerMap = null;
        passLayer = null;
        staticLayers[0] = null;
        staticLayers[1] = null;
        staticLayers[2] = null;
        tileClipX = null;
        tileClipY = null;
    }

    /**
     * 加载地图文件
     *  - ElementB: tileWidth, tileHeight, mapWidth, mapHeight, tilesetImagePath
     *  - PassMapB: 通行层
     *  - TriggerMapB: 触发层 (边缘为-1)
     *  - StaticMapB: 静态层
     *
     * @param path 地图文件资源路径
     */
    public final void loadMap(String path) throws Exception {
        InputStream inputStream = tools.GameScreen.getResourceStream(this.getClass(), path);
        DataInputStream dataInput = null;
        int tilesetWidth = 0;
        int tilesetHeight = 0;
        dataInput = new DataInputStream(inputStream);
        String marker = dataInput.readUTF();
        // The first string must start with "MapB"; anything else stops loading with
        // IllegalStateException.
        if (!marker.startsWith("MapB")) {
            throw new IllegalStateException("Map file error");
        }
        // Markers are read until one starts with "MapE". A marker that matches no section reads no
        // data, so the next readUTF treats the following bytes as another marker.
        while (!(marker = dataInput.readUTF()).startsWith("MapE")) {
            if (marker.startsWith("ElementB")) {
                // 原始瓦片尺寸
                tilesetWidth = dataInput.readByte();
                this.tileHeight = dataInput.readByte();
                // 统一为24像素
                this.tileWidth = 24;
                this.tileHeight = 24;
                // 原始地图尺寸
                tilesetWidth = dataInput.readByte();
                this.mapHeight = dataInput.readByte();
                // 加2列缓冲区(左右)和2行缓冲区(上下)
                this.mapWidth = tilesetWidth + 2;
                this.mapHeight += 2;
                String imagePath = dataInput.readUTF();
                this.tileset = tools.Draw.loadImage("/game/" + imagePath);
            } else {
                if (marker.startsWith("PassMapB")) {
                    this.readLayer(dataInput, 1);
                    continue;
                }
                if (marker.startsWith("StaticMapB")) {
                    // Each StaticMapB section fills the next slot, and the array holds at most
                    // three.
                    this.readLayer(dataInput, 0);
                    continue;
                }
                if (marker.startsWith("TriggerMapB")) {
                    this.readLayer(dataInput, 2);
                }
            }
        }
        // The stream is closed only when the MapE marker is reached.
        dataInput.close();
        // 计算瓦片在图集中的位置
        tilesetWidth = this.tileset.getWidth() / this.tileWidth;
        tilesetHeight = this.tileset.getHeight() / this.tileHeight;
        // The arrays have one extra entry because ids start at 1 and id 0 means empty. For
        // example, a 96x48 tileset gives 4*2 = 8 tiles and arrays of length 9.
        this.tileClipX = new int[tilesetWidth * tilesetHeight + 1];
        this.tileClipY = new int[tilesetWidth * tilesetHeight + 1];
        int tileIndex = 1;
        int offsetY = 0;
        // Ids run row by row, left to right. In the 96x48 example, ids 1 to 4 sit at x = 0, 24,
        // 48, 72 with y = 0, and id 5 sits at (0, 24).
        while (offsetY < this.tileset.getHeight()) {
            int offsetX = 0;
            while (offsetX < this.tileset.getWidth()) {
                this.tileClipX[tileIndex] = offsetX;
                this.tileClipY[tileIndex] = offsetY;
                tileIndex++;
                offsetX += this.tileWidth;
            }
            offsetY += this.tileHeight;
        }
    }

    /**
     * 读取地图图层数据
     *
     * @param input 数据流
     * @param type 图层类型: 0=StaticLayer, 1=PassLayer, 2=TriggerLayer
     */
    private final void readLayer(DataInputStream input, int type) throws Exception {
        int row = 0;
        int col = 0;

        // Border cells are filled without reading, so a section holds (mapWidth-2)*(mapHeight-2)
        // big-endian shorts in row order. For example, 22x17 arrays consume 20*15 = 300 shorts.
        if (type == 1) {
            // 通行层
            this.passLayer = new short[this.mapHeight][this.mapWidth];
            row = 0;
            while (row < this.mapHeight) {
                col = 0;
                while (col < this.mapWidth) {
                    // 边缘填充为0, 内部区域读取实际数据
                    this.passLayer[row][col] = (row == 0 || col == 0 || row == this.mapHeight - 1 || col == this.mapWidth - 1) ? 0 : input.readShort();
                    col++;
                }
                row++;
            }
        } else if (type == 0) {
            // 静态层
            short[][] layerData = new short[this.mapHeight][this.mapWidth];
            row = 0;
            while (row < this.mapHeight) {
                col = 0;
                while (col < this.mapWidth) {
                    layerData[row][col] = (row == 0 || col == 0 || row == this.mapHeight - 1 || col == this.mapWidth - 1) ? 0 : input.readShort();
                    col++;
                }
                row++;
            }
            // Static layers are stored in load order, and layerCount records how many slots
            // paintStatic and scroll walk through.
            this.staticLayers[this.layerCount] = layerData;
            this.layerCount++;
        } else if (type == 2) {
            // 触发层
            this.triggerMap = new short[this.mapHeight][this.mapWidth];
            row = 0;
            while (row < this.mapHeight) {
                col = 0;
                while (col < this.mapWidth) {
                    // 边缘填充为-1, 内部区域读取实际数据
                    this.triggerMap[row][col] = (row == 0 || col == 0 || row == this.mapHeight - 1 || col == this.mapWidth - 1) ? -1 : input.readShort();
                    col++;
                }
                row++;
            }
        }
    }
}

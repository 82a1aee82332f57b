/*
 * Reads a binary scene resource through a DataInputStream and fills this loader's tables. The
 * stream starts with a UTF marker beginning "SceneB". It then repeats a section marker plus that
 * section's data until a marker beginning "SceneE". Sections hold input interfaces, output
 * interfaces, NPCs, dialogs and events. NPCs become Monster objects keyed by name, dialogs go to
 * DialogScript, and events become EventScript objects keyed by name. loadScene adds to the
 * hashtables without emptying them and replaces an array only when its section appears, so
 * clearScene must run before another scene is loaded.
 */
package elements;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import dialog.DialogScript;
import game.SpriteSheet;
import tools.Draw;
import tools.GameScreen;

/**
 * 场景加载器，负责加载和管理游戏场景中的各种元素
 */
public final class SceneLoader {
    /** 输入接口数据 */
    public int[][] inputs = null;
    /** 输出接口数据 */
    public int[][] outputs = null;
    /** 输入接口附带的第一组列表 */
    public int[][] conditions = null;
    /** 输入接口附带的第二组列表 */
    public int[][] events = null;
    /** NPC存储哈希表 */
    public Hashtable npcsByName = null;
    /** 事件存储哈希表 */
    public Hashtable eventsByName = null;
    
    /**
     * 构造函数，初始化哈希表
     */
    public SceneLoader() {
        npcsByName = new Hashtable();
        eventsByName = new Hashtable();
    }
    
    /**
     * 清空场景
     */
    public final void clearScene() {
        // 清空存储的NPC和事件
        npcsByName.clear();
        // Both tables are cleared and all four arrays are dropped, leaving the loader as it was
        // after construction.
        eventsByName.clear();
        
        // 释放接口数据
        inputs = null;
        events = null;
        outputs = null;
        conditions = null;
    }
    
    /**
     * 加载场景
     * @param sceneName 场景名称
     * @throws Exception 加载异常
     */
    public final void loadScene(String sceneName) throws Exception {
        InputStream inputStream = GameScreen.getResourceStream(
            new Object().getClass(), 
            sceneName
        );
        
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        String sectionMarker = null;
        
        // 验证场景文件头
        if (!(sectionMarker = dataInputStream.readUTF()).startsWith("SceneB")) {
            // Any other first marker stops the load before a section is read.
            throw new IllegalStateException("scene file error");
        }
        
        // 解析场景的各个部分
        while (!(sectionMarker = dataInputStream.readUTF()).startsWith("SceneE")) {
            // A marker that matches no branch has no data read for it, so the bytes that follow
            // must be the next marker. An exception from any section propagates out of loadScene
            // with the tables partly filled.
            if (sectionMarker.startsWith("IInterfaceB")) {
                readInputs(dataInputStream);
            } else if (sectionMarker.startsWith("OInterfaceB")) {
                readOutputs(dataInputStream);
            } else if (sectionMarker.startsWith("NPCB")) {
                readNpcs(dataInputStream);
            } else if (sectionMarker.startsWith("DialogB")) {
                DialogScript.loadDialogs(dataInputStream);
            } else if (sectionMarker.startsWith("EventB")) {
                readEvents(dataInputStream);
            }
        }
        
        // 关闭输入流并进行垃圾回收
        dataInputStream.close();
        System.gc();
    }
    
    /**
     * 读取输入接口
     * @param dataInputStream 数据输入流
     * @throws Exception 读取异常
     */
    private void readInputs(DataInputStream dataInputStream) throws Exception {
        // 读取输入接口数量并初始化数组
        byte count = dataInputStream.readByte();
        // Counts are signed bytes, so a section holds at most 127 entries and a negative count
        // throws NegativeArraySizeException. Each row has five ints, but only columns 0 to 2 are
        // read here; columns 3 and 4 stay 0.
        this.inputs = new int[count][5];
        this.conditions = new int[count][];
        this.events = new int[count][];
        
        // 读取每个输入接口的数据
        for (int i = 0; i < this.inputs.length; i++) {
            // 读取基本属性
            this.inputs[i][0] = dataInputStream.readByte();
            this.inputs[i][1] = dataInputStream.readByte();
            this.inputs[i][2] = dataInputStream.readByte();
            
            // 读取第一组列表
            byte conditionCount;
            // Each list is a count byte followed by that many bytes. A zero count still stores an
            // empty array, so conditions[i] and events[i] are never null after this. For example,
            // bytes 3 4 5, 2 7 8, 0 give inputs[i] = {3, 4, 5, 0, 0}, conditions[i] = {7, 8} and
            // events[i] = {}.
            if ((conditionCount = dataInputStream.readByte()) == 0) {
                this.conditions[i] = new int[0];
            } else {
                this.conditions[i] = new int[conditionCount];
                for (int j = 0; j < this.conditions[i].length; j++) {
                    this.conditions[i][j] = dataInputStream.readByte();
                }
            }
            
            // 读取第二组列表
            byte eventCount;
            if ((eventCount = dataInputStream.readByte()) == 0) {
                this.events[i] = new int[0];
            } else {
                this.events[i] = new int[eventCount];
                for (int j = 0; j < this.events[i].length; j++) {
                    this.events[i][j] = dataInputStream.readByte();
                }
            }
        }
    }
    
    /**
     * 读取输出接口
     * @param dataInputStream 数据输入流
     * @throws Exception 读取异常
     */
    private void readOutputs(DataInputStream dataInputStream) throws Exception {
        // 读取输出接口数量并初始化数组
        byte count = dataInputStream.readByte();
        this.outputs = new int[count][3];
        
        // 读取每个输出接口的数据
        for (int i = 0; i < this.outputs.length; i++) {
            this.outputs[i][0] = dataInputStream.readByte();
            // The second value is stored one lower than in the file, so a byte 1 becomes 0 and 0
            // becomes -1.
            this.outputs[i][1] = dataInputStream.readByte() - 1;
            this.outputs[i][2] = dataInputStream.readByte();
        }
    }
    
    /**
     * 读取NPC数据
     * @param dataInputStream 数据输入流
     * @throws Exception 读取异常
     */
    private void readNpcs(DataInputStream dataInputStream) throws Exception {
        // 读取NPC数量
        byte count;
        // For each NPC the file holds its key, its sprite name, an x byte, a y byte, and then the
        // data Monster.load reads, in that order. Keys and sprite names are kept in parallel
        // arrays so later NPCs can look back at earlier sprite names. A repeated key replaces the
        // earlier NPC in npcsByName.
        String[] spriteNames = new String[count = dataInputStream.readByte()];
        String[] npcKeys = new String[count];
        
        // 读取每个NPC的数据
        for (int i = 0; i < count; i++) {
            // 读取NPC基本信息
            npcKeys[i] = dataInputStream.readUTF().trim();
            spriteNames[i] = dataInputStream.readUTF();
            
            // 读取位置信息
            int x = dataInputStream.readByte();
            byte y = dataInputStream.readByte();
            
            // 处理X坐标（有符号转无符号）
            if (x < 0) {
                // x is widened to 0..255, so a byte -16 becomes 240, while y stays signed in
                // -128..127.
                x += 256;
            }
            
            // 创建NPC实例（尝试重用已有的精灵表）
            Monster monster = null;
            if (i != 0) {
                // 检查是否已加载相同的精灵表
                for (int j = i - 1; j >= 0; j--) {
                    // The search runs from the nearest earlier NPC back to the first. On a match,
                    // the new Monster shares that NPC's frameSet and image, found in npcsByName
                    // under the earlier key, which was stored at the end of that NPC's own pass.
                    if (spriteNames[j].equals(spriteNames[i])) {
                        // 重用精灵表和图像
                        Monster existingNpc = (Monster)this.npcsByName.get(npcKeys[j]);
                        monster = new Monster(
                            existingNpc.frameSet, 
                            existingNpc.image, 
                            x, 
                            y
                        );
                        break;
                    }
                    
                    // 未找到相同精灵表，加载新的
                    if (j == 0) {
                        // This branch runs only when j reaches 0 without a match, so each distinct
                        // sprite name is loaded once. A name of exactly "Null" gives a Monster
                        // with no sheet and no image.
                        if (!spriteNames[i].equals("Null")) {
                            // 加载精灵表
                            String spritePath = spriteNames[i].substring(
                                0, 
                                spriteNames[i].indexOf("_") == -1 ? 0 : spriteNames[i].indexOf("_")
                            );
                            
                            // The sheet is named by the part of the sprite name before the first
                            // underscore. A first SpriteSheet is built only to test headTable. If
                            // headTable is non-null a second sheet is built and used; otherwise
                            // the Monster gets no sheet.
                            SpriteSheet spriteSheet = new SpriteSheet(spritePath);
                            spriteSheet = spriteSheet.headTable != null 
                                ? new SpriteSheet(spritePath) 
                                : null;
                            
                            // The image path appends the full sprite name to "/game/". For
                            // example, "bat_1.png" loads "/game/bat_1.png" and uses sheet name
                            // "bat".
                            monster = new Monster(
                                spriteSheet, 
                                Draw.loadImage(new StringBuffer().append("/game/").append(spriteNames[i]).toString()), 
                                x, 
                                y
                            );
                        } else {
                            monster = new Monster(null, null, x, y);
                        }
                    }
                }
            } else {
                // 第一个NPC，直接创建新的精灵表
                if (!spriteNames[i].equals("Null")) {
                    // The first NPC has nothing earlier to share with, so it takes the same
                    // loading path as an unmatched one.
                    String spritePath = spriteNames[i].substring(
                        0, 
                        spriteNames[i].indexOf("_") == -1 ? 0 : spriteNames[i].indexOf("_")
                    );
                    
                    SpriteSheet spriteSheet = new SpriteSheet(spritePath);
                    spriteSheet = spriteSheet.headTable != null 
                        ? new SpriteSheet(spritePath) 
                        : null;
                    
                    monster = new Monster(
                        spriteSheet, 
                        Draw.loadImage(new StringBuffer().append("/game/").append(spriteNames[i]).toString()), 
                        x, 
                        y
                    );
                } else {
                    monster = new Monster(null, null, x, y);
                }
            }
            
            // 加载NPC的其余数据
            monster.load(dataInputStream);
            
            // 存储NPC以供后续引用
            this.npcsByName.put(npcKeys[i], monster);
        }
    }
    
    /**
     * 读取事件数据
     * @param dataInputStream 数据输入流
     * @throws Exception 读取异常
     */
    private void readEvents(DataInputStream dataInputStream) throws Exception {
        // 读取事件数量
        byte count = dataInputStream.readByte();
        
        // 读取每个事件的数据
        for (int i = 0; i < count; i++) {
            // 读取事件名称并创建事件脚本
            String eventKey = dataInputStream.readUTF();
            // Each event is a UTF key followed by the data EventScript.load reads. A repeated key
            // replaces the earlier script in eventsByName.
            EventScript eventScript = new EventScript();
            
            // 加载事件脚本数据
            eventScript.load(dataInputStream);
            
            // 存储事件脚本
            this.eventsByName.put(eventKey, eventScript);
        }
    }
}

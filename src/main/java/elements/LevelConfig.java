/*
 * Holds one preset row of seven integer stats, chosen by a numeric code in the constructor. In
 * codes 100 to 114, speed and range grow with the code and all seven values are non-zero. Codes
 * 199 to 203 set radius and interval to 0. Every case starts maxCost equal to cost. A code outside
 * these sets leaves the field defaults: speed 1 and every other stat 0.
 */
package elements;

/**
 * 预设属性配置表
 * 根据传入的编号对预设属性值赋值
 */
public final class LevelConfig {

    /**
     * This default survives only when the code matches no case, since every listed case overwrites
     * it.
     */
    public int speed = 1;
    public int cost = 0;
    /**
     * Each case seeds this with the same value as cost. As a separate public field, it keeps that
     * value if cost is changed later.
     */
    public int maxCost = 0;
    public int range = 0;
    public int capacity = 0;
    public int radius = 0;
    public int interval = 0;

    /**
     * 构造函数：根据编号填充预设属性
     * @param level 编号
     */
    public LevelConfig(int level) {
        // The fields are filled during construction, so a new instance needs no further calls.
        applyLevel(level);
    }

    private void applyLevel(int level) {
        // The switch has no default branch. Each case assigns all seven fields, so no default
        // value carries into a matched preset.
        switch (level) {
            // Example: new LevelConfig(100) gives speed 2, cost and maxCost 50, range 11, capacity
            // 14, radius 10 and interval 21.
            case 100:
                speed = 2; cost = 50; maxCost = cost;
                range = 11; capacity = 14; radius = 10; interval = 21;
                break;
            case 101:
                speed = 4; cost = 90; maxCost = cost;
                range = 17; capacity = 15; radius = 10; interval = 24;
                break;
            case 102:
                speed = 6; cost = 140; maxCost = cost;
                range = 25; capacity = 20; radius = 14; interval = 30;
                break;
            case 103:
                speed = 8; cost = 200; maxCost = cost;
                range = 44; capacity = 22; radius = 16; interval = 35;
                break;
            case 104:
                speed = 12; cost = 220; maxCost = cost;
                range = 50; capacity = 25; radius = 26; interval = 40;
                break;
            case 105:
                speed = 14; cost = 276; maxCost = cost;
                range = 58; capacity = 30; radius = 30; interval = 52;
                break;
            case 106:
                speed = 18; cost = 260; maxCost = cost;
                range = 71; capacity = 35; radius = 32; interval = 60;
                break;
            case 107:
                speed = 22; cost = 324; maxCost = cost;
                range = 74; capacity = 45; radius = 40; interval = 75;
                break;
            case 108:
                speed = 24; cost = 380; maxCost = cost;
                range = 92; capacity = 64; radius = 35; interval = 110;
                break;
            case 109:
                speed = 26; cost = 420; maxCost = cost;
                range = 114; capacity = 60; radius = 40; interval = 100;
                break;
            case 110:
                speed = 28; cost = 460; maxCost = cost;
                range = 132; capacity = 76; radius = 44; interval = 115;
                break;
            case 111:
                speed = 30; cost = 500; maxCost = cost;
                range = 150; capacity = 76; radius = 56; interval = 130;
                break;
            case 112:
                speed = 32; cost = 600; maxCost = cost;
                range = 176; capacity = 80; radius = 60; interval = 140;
                break;
            case 113:
                speed = 34; cost = 700; maxCost = cost;
                range = 196; capacity = 86; radius = 65; interval = 160;
                break;
            case 114:
                speed = 37; cost = 800; maxCost = cost;
                range = 204; capacity = 88; radius = 72; interval = 180;
                break;
            // Speed 1 and range 0 match the defaults, but cost 180 and capacity 15 set code 199
            // apart from an unknown code.
            case 199:
                speed = 1; cost = 180; maxCost = cost;
                range = 0; capacity = 15;
                radius = 0; interval = 0;
                break;
            // From 200 to 203, speed, cost and capacity all rise with the code.
            case 200:
                speed = 11; cost = 1540; maxCost = cost;
                range = 51; capacity = 30;
                radius = 0; interval = 0;
                break;
            case 201:
                speed = 20; cost = 2500; maxCost = cost;
                range = 150; capacity = 60;
                radius = 0; interval = 0;
                break;
            case 202:
                speed = 28; cost = 3320; maxCost = cost;
                range = 140; capacity = 100;
                radius = 0; interval = 0;
                break;
            case 203:
                speed = 40; cost = 5000; maxCost = cost;
                range = 200; capacity = 120;
                radius = 0; interval = 0;
                break;
        }
    }
}

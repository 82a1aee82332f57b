/*
 * Holds fixed tables for equipment, rings, keys and prices, and maps item ids onto them. Weapon
 * and armor rows are ordered by level, then kind, so row = id minus the start of the id range. The
 * name and description rows are joined into display strings while the fields are initialized.
 * getGroup and getIndexInGroup turn an id into a group number and a row. getName,
 * getAttackOrDefense and getPrice use the same ranges to read the tables.
 */
package elements;

/**
 * 道具定义表：集中管理武器、防具、宝饰的ID、名称、价格和效果描述。
 * <p>ID分组规则：武器10-24，防具25-39，宝饰60-67，钥匙80-86。</p>
 */
public final class ItemTable {

    // ====================== 等级/武器/防具名称 ======================

    /** 等级标签：1级、2级、3级 */
    public String[] levelNames = {"1级", "2级", "3级"};

    /** 武器种类名：欧普提斯、格拉斯、红龙剑、天川刀、萤火刀 */
    public String[] weaponNames = {"欧普提斯", "格拉斯", "红龙剑", "天川刀", "萤火刀"};

    /** 武器效果描述文本 */
    private String[] weaponDescriptions = {
        "很常见的中型宝剑。",
        "顶级技术铸造而成的宝剑。",
        "烙印着红龙纹章的威力宝剑。",
        "像天界河流般清澈的刀。",
        "刀刃很薄会放出光和热的美丽的刀。"
    };

    /** 武器攻击力数值表（每级5种武器，第一列=道具ID，第二列=攻击力） */
    public int[][] weaponStats = {
        {10,10},{11,20},{12,40},{13,60},{14,83},  // 1级武器
        {15,13},{16,26},{17,52},{18,78},{19,108},  // 2级武器
        {20,17},{21,34},{22,68},{23,101},{24,140}  // 3级武器
    };

    /**
     * Instance fields are initialized in textual order, and weaponEntries and armorEntries read
     * this array by simple name. It must stay above both of them, because a forward reference of
     * that kind does not compile.
     */
    private String[] statLabels = {"攻击力：", "防御力："};

    /** 武器列表（15条，按等级×种类排列） */
    public String[][] weaponEntries = {
        {levelNames[0] + weaponNames[0], statLabels[0] + weaponStats[0][1] + "，" + weaponDescriptions[0]},
        {levelNames[0] + weaponNames[1], statLabels[0] + weaponStats[1][1] + "，" + weaponDescriptions[1]},
        {levelNames[0] + weaponNames[2], statLabels[0] + weaponStats[2][1] + "，" + weaponDescriptions[2]},
        {levelNames[0] + weaponNames[3], statLabels[0] + weaponStats[3][1] + "，" + weaponDescriptions[3]},
        {levelNames[0] + weaponNames[4], statLabels[0] + weaponStats[4][1] + "，" + weaponDescriptions[4]},

        {levelNames[1] + weaponNames[0], statLabels[0] + weaponStats[5][1] + "，" + weaponDescriptions[0]},
        {levelNames[1] + weaponNames[1], statLabels[0] + weaponStats[6][1] + "，" + weaponDescriptions[1]},
        {levelNames[1] + weaponNames[2], statLabels[0] + weaponStats[7][1] + "，" + weaponDescriptions[2]},
        {levelNames[1] + weaponNames[3], statLabels[0] + weaponStats[8][1] + "，" + weaponDescriptions[3]},
        {levelNames[1] + weaponNames[4], statLabels[0] + weaponStats[9][1] + "，" + weaponDescriptions[4]},

        {levelNames[2] + weaponNames[0], statLabels[0] + weaponStats[10][1] + "，" + weaponDescriptions[0]},
        {levelNames[2] + weaponNames[1], statLabels[0] + weaponStats[11][1] + "，" + weaponDescriptions[1]},
        {levelNames[2] + weaponNames[2], statLabels[0] + weaponStats[12][1] + "，" + weaponDescriptions[2]},
        {levelNames[2] + weaponNames[3], statLabels[0] + weaponStats[13][1] + "，" + weaponDescriptions[3]},
        {levelNames[2] + weaponNames[4], statLabels[0] + weaponStats[14][1] + "，" + weaponDescriptions[4]}
    };

    /** 防具种类名：皮革服饰、金属铠甲、重铁铠甲、骑士铠甲、龙之圣衣 */
    private String[] armorNames = {"皮革服饰", "金属铠甲", "重铁铠甲", "骑士铠甲", "龙之圣衣"};

    /** 防具效果描述文本 */
    private String[] armorDescriptions = {
        "轻巧且活动方便的皮革防御服。", "用金属环结成锁状的重量级盔甲。",
        "高防御效果的铁制重量级盔甲。", "皇宫骑士也爱用的超重盔甲。",
        "用龙的鳞片打造而成的超级盔甲。"
    };

    /** 防具防御力数值表（每级5种防具，第一列=道具ID，第二列=防御力） */
    public int[][] armorStats = {
        {25,16},{26,27},{27,40},{28,58},{29,83},  // 1级防具
        {30,21},{31,35},{32,52},{33,75},{34,108}, // 2级防具
        {35,31},{36,47},{37,68},{38,98},{39,140}  // 3级防具
    };

    /** 防具列表（15条，按等级×种类排列） */
    public String[][] armorEntries = {
        {levelNames[0] + armorNames[0], statLabels[1] + armorStats[0][1] + "，" + armorDescriptions[0]},
        {levelNames[0] + armorNames[1], statLabels[1] + armorStats[1][1] + "，" + armorDescriptions[1]},
        {levelNames[0] + armorNames[2], statLabels[1] + armorStats[2][1] + "，" + armorDescriptions[2]},
        {levelNames[0] + armorNames[3], statLabels[1] + armorStats[3][1] + "，" + armorDescriptions[3]},
        {levelNames[0] + armorNames[4], statLabels[1] + armorStats[4][1] + "，" + armorDescriptions[4]},

        {levelNames[1] + armorNames[0], statLabels[1] + armorStats[5][1] + "，" + armorDescriptions[0]},
        {levelNames[1] + armorNames[1], statLabels[1] + armorStats[6][1] + "，" + armorDescriptions[1]},
        {levelNames[1] + armorNames[2], statLabels[1] + armorStats[7][1] + "，" + armorDescriptions[2]},
        {levelNames[1] + armorNames[3], statLabels[1] + armorStats[8][1] + "，" + armorDescriptions[3]},
        {levelNames[1] + armorNames[4], statLabels[1] + armorStats[9][1] + "，" + armorDescriptions[4]},

        {levelNames[2] + armorNames[0], statLabels[1] + armorStats[10][1] + "，" + armorDescriptions[0]},
        {levelNames[2] + armorNames[1], statLabels[1] + armorStats[11][1] + "，" + armorDescriptions[1]},
        {levelNames[2] + armorNames[2], statLabels[1] + armorStats[12][1] + "，" + armorDescriptions[2]},
        {levelNames[2] + armorNames[3], statLabels[1] + armorStats[13][1] + "，" + armorDescriptions[3]},
        {levelNames[2] + armorNames[4], statLabels[1] + armorStats[14][1] + "，" + armorDescriptions[4]}
    };

    /** 钥匙列表 */
    public String[][] keyEntries = {
        {"客厅钥匙", "迪纳留斯公馆客厅的钥匙。"},
        {"睡房钥匙", "迪纳留斯公馆睡房的钥匙。"},
        {"正厅钥匙", "迪纳留斯公馆正厅的钥匙。"}
    };

    /** 戒指列表 */
    public String[][] ringEntries = {
        {"抑魔戒指", "镶上魔法石的美丽戒指。属性：魔力消耗减半。"},
        {"治疗戒指", "以龙为灵感的戒指。属性：快速恢复体力"},
        {"武勇戒指", "赐予勇气和力量的戒指。属性：增加20%攻击伤害值，减少20%防御效果。"},
        {"勇气手环", "赐予佩戴者坚强的意志的戒指。属性：增加20%防御效果，减少20%攻击伤害值。"},
        {"恶魔戒指", "有恶魔浮雕的戒指。属性：经验两倍。"},
        {"天使之戒", "设计成天使翅膀的戒指。属性：金钱两倍。"}
    };

    /** 宝饰列表（8条：前6条为ringEntries中的戒指，另加灵宝石和复活药丸） */
    public String[][] itemEntries = {
        {ringEntries[0][0], ringEntries[0][1]},
        {ringEntries[1][0], ringEntries[1][1]},
        {ringEntries[2][0], ringEntries[2][1]},
        {ringEntries[3][0], ringEntries[3][1]},
        {ringEntries[4][0], ringEntries[4][1]},
        {ringEntries[5][0], ringEntries[5][1]},
        {"灵宝石", "充满灵力的魔法宝石。属性：强化武器专用。"},
        {"复活药丸", "使用后可以死而复生的龙之秘药。属性：恢复100%体力和魔力。"}
    };

    // ====================== 价格表（ID 10-39=武器+防具，60-67=宝饰） ======================

    /** 道具价格表（索引映射见getPrice方法） */
    public int[] prices = {
        1000,5000,11000,23000,30000,                // 1级武器(ID 10-14)
        1000,5000,11000,23000,30000,                // 2级武器(ID 15-19)
        1000,5000,11000,23000,30000,                // 3级武器(ID 20-24)
        1500,7000,16000,27000,35000,                // 1级防具(ID 25-29)
        1500,7000,16000,27000,35000,                // 2级防具(ID 30-34)
        1500,7000,16000,27000,35000,                // 3级防具(ID 35-39)
        10000,7000,15000,15000,40000,40000,8000,2000 // 宝饰(ID 60-67)
    };

    // ====================== 方法 ======================

    /**
     * 根据装备ID返回显示标签文本。
     * 校验失败时返回null。
     *
     * @param id 装备ID：10-14=1级武器，15-19=2级武器，20-24=3级武器，
     *           25-29=1级防具，30-34=2级防具，35-39=3级防具
     * @return 显示标签字符串
     */
    public final String getEquipmentLabel(int id) {
        // When tools.GameScreen.verifyHash0() returns true, the method returns null before the id
        // is looked at. Callers may therefore get null as well as the empty string.
        if (tools.GameScreen.verifyHash0()) return null;
        // The ranges are blocks of five ids per level, weapons first, then armor. For example, id
        // 17 falls in 15-19 and gives levelNames[1] + "武器。", and id 36 falls in 35-39 and gives
        // levelNames[2] + "防具。".
        if (id >= 10 && id <= 14) return levelNames[0] + "武器。";
        else if (id >= 15 && id <= 19) return levelNames[1] + "武器。";
        else if (id >= 20 && id <= 24) return levelNames[2] + "武器。";
        else if (id >= 25 && id <= 29) return levelNames[0] + "防具。";
        else if (id >= 30 && id <= 34) return levelNames[1] + "防具。";
        else if (id >= 35 && id <= 39) return levelNames[2] + "防具。";
        // Any id outside 10-39, including rings and keys, gets an empty string rather than null.
        return "";
    }

    /** 获取武器攻击力值 */
    private int getWeaponAttack(int id) { return weaponStats[id - 10][1]; }

    /** 获取防具防御力值 */
    private int getArmorDefense(int id) { return armorStats[id - 25][1]; }

    /** 根据道具ID获取所属分组：10-24→0（武器栏），25-39→1（防具栏），60-65→2（戒指），66→4（灵宝石），80-86→5（钥匙栏），67→6（复活药丸），其它→3 */
    public static int getGroup(int id) {
        // Group numbers do not follow id order. Rings are 2, the two special accessories get 4 and
        // 6 of their own, and 3 is only the fallback for unmatched ids.
        if (id >= 10 && id <= 24) return 0;
        if (id >= 25 && id <= 39) return 1;
        if (id >= 60 && id <= 65) return 2;
        // Id 66 is outside the 60-65 ring range above, so it reaches this test and gets its own
        // group.
        if (id == 66) return 4;
        if (id >= 80 && id <= 86) return 5;
        // Id 67 is likewise outside 60-65 and gets group 6. The tests above never match 66 or 67,
        // so their order does not matter.
        if (id == 67) return 6;
        return 3;
    }

    /** 根据道具ID获取组内显示索引 */
    public static int getIndexInGroup(int id) {
        // For weapons the index runs 0-14 and matches a row of weaponEntries. For example, id 23
        // gives 13, which is the level-3 weapon of the fourth kind.
        if (id >= 10 && id <= 24) return id - 10;
        if (id >= 25 && id <= 39) return id - 25;
        // All of 60-67 shares one base here, although getGroup splits 66 and 67 off. Id 66 gives
        // index 6 in group 4, and that matches its row in itemEntries.
        if (id >= 60 && id <= 67) return id - 60;
        if (id >= 80 && id <= 86) return id - 80;
        // Unmatched ids give -1, so a caller must check the result before indexing an array with
        // it.
        return -1;
    }

    /** 获取武器攻击力或防具防御力值（武器走攻击力，防具走防御力，其它返回0） */
    public final int getAttackOrDefense(int id) {
        // Only the row position is used here; the id in the first column of weaponStats and
        // armorStats is never read. For example, id 24 reads weaponStats[14][1] = 140, and id 25
        // reads armorStats[0][1] = 16.
        if (id >= 10 && id <= 24) return this.getWeaponAttack(id);
        if (id >= 25 && id <= 39) return this.getArmorDefense(id);
        // Rings, keys and unknown ids have no stat and give 0.
        return 0;
    }

    /** 获取道具名称 */
    public final String getName(int id) {
        // Names come from the prebuilt entry strings. For example, id 11 gives levelNames[0] +
        // weaponNames[1], which is "1级格拉斯".
        if (id >= 10 && id <= 24) return weaponEntries[id - 10][0];
        if (id >= 25 && id <= 39) return armorEntries[id - 25][0];
        if (id >= 60 && id <= 67) return this.itemEntries[id - 60][0];
        // The upper bound follows keyEntries.length. With three keys, only ids 80-82 get a name,
        // and 83-86 fall through to the empty string.
        if (id >= 80 && id < 80 + keyEntries.length) return keyEntries[id - 80][0];
        return "";
    }

    /** 获取道具售价：10-39→prices[id-10]，60-67→prices[id-30]，其它→0 */
    public final int getPrice(int id) {
        // The thirty equipment prices fill indices 0-29 in id order. For example, id 25 reads
        // prices[15] = 1500 and id 39 reads prices[29] = 35000.
        if (id >= 10 && id <= 39) return prices[id - 10];
        // Ids 40-59 have no prices, so subtracting 30 maps 60-67 onto indices 30-37. For example,
        // id 60 gives 10000 and id 67 gives 2000.
        if (id >= 60 && id <= 67) return prices[id - 30];
        // Keys and unknown ids have no price entry and give 0.
        return 0;
    }
}

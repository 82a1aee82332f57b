package elements;

/**
 * 游戏全局状态类。
 * 包含等级、经验、生命值/魔法值、金币、装备与强化等数据。
 */
public final class GameState {

    // ===== 当前等级 =====
    public static int level = 1;

    // ===== 生命值/魔法值 =====
    /** 当前生命值: 上限 = 50 + 5*(等级-1) + 10*upgradeCounts[2] */
    public static int currentHealth = 50;
    /** 当前魔法值: 上限 = 50 + 5*(等级-1) + 10*upgradeCounts[3] */
    public static int currentMana = 50;

    // ===== 基础属性 =====
    /** 属性值: 基础10, 每升1级+3 */
    public static int attack = 10;
    /** 属性值: 基础10, 每升1级+3 */
    public static int defence = 10;

    // ===== 金币 =====
    /** 游戏金币(上限999999) */
    public static int gold = 0;

    // ===== 血魔上限 =====
    /** 最大血量上限 */
    public static int maxHealth = 50;
    /** 最大魔法上限 */
    public static int maxMana = 50;

    // ===== 经验 =====
    /** 当前经验值 */
    public static int experience = 0;
    /** 魔法消耗基准值: 基础6, equippedItems[2]==60 时为3 */
    public static int manaCostBase = 6;

    /** 每级升级所需经验(0~44, 最大等级45) */
    public static int[] levelThresholds = new int[]{50,  100, 200, 300, 400, 500, 600, 700, 800, 1000, 1200, 1400, 1700, 2000, 2300, 2700, 3100, 3500, 4000, 4700, 5300, 6000, 6800, 7600, 8200, 8800, 9600, 10400, 11500, 12900, 14300, 15900, 17800, 20000, 22000, 24500, 26500, 29000, 31500, 33500, 36000, 38000, 40500, 42500, 45000};
    /** 升级所需经验 (= levelThresholds[level-1]) */
    public static int nextLevelExp = levelThresholds[level - 1];

    // ===== 计数器 =====
    public static int bonusA = 0;
    public static int bonusB = 0;
    public static int bonusC = 0;

    // ===== 最后魔法消耗 =====
    public static int lastManaCost = 0;
    public static int bonusD = 0;

    // ===== 基础属性 (不含装备加成) =====
    public static int baseAttack = 0;
    public static int baseDefence = 0;

    // ===== 升级标志 =====
    /** 升级时设为true */
    public static boolean levelUpFlag = false;

    // ===== 装备栏与强化 =====
    /** 装备槽 (-1=空), 最后一项初始为0 */
    public static int[] equippedItems = null;
    /** 强化计数: [2]/[3] 各使血/魔上限每次+10 */
    public static int[] upgradeCounts = new int[]{0, 0, 0, 0};

    // ===== 选择项 =====
    /** 最近一次选中的项 */
    public static int targetMaxHp = 0;

    // ===== 其他 =====
    public static int targetHp = 0;
    public static int lastDamage = 0;

    /**
     * 初始化全新游戏数据
     */
    public static void initNewGame() {
        level = 1;
        experience = 0;
        bonusA = 0;
        bonusB = 0;
        gold = 1000;
        bonusC = 0;
        targetMaxHp = 0;
        targetHp = 0;
        lastDamage = 0;
        // 装备栏初始化: 所有槽=-1(空), 最后一项=0
        equippedItems = new int[]{-1, -1, -1, -1, -1, -1, 0};
        upgradeCounts = new int[]{0, 0, 0, 0};
    }

    /**
     * 重新计算派生属性
     * - 血上限 = 50 + 5*(等级-1) + 10*upgradeCounts[2]
     * - 魔上限 = 50 + 5*(等级-1) + 10*upgradeCounts[3]
     * - 属性值见 recalculateAttributes()
     */
    public static void recalculateAfterLoad() {
        // 计算当前血量上限: 基础50 + 每级5点 + 强化加成(每次+10)
        maxHealth = 50 + (level - 1) * 5;
        maxHealth += upgradeCounts[2] * 10;
        // Loading refills health and mana to their recomputed maxima.
        currentHealth = maxHealth;
        // 计算当前魔量上限
        maxMana = 50 + (level - 1) * 5;
        maxMana += upgradeCounts[3] * 10;
        currentMana = maxMana;
        // 重置升级阈值
        nextLevelExp = levelThresholds[level - 1];
        // 重新计算所有属性值
        recalculateAttributes();
    }

    /**
     * 累加经验, 达到升级阈值时:
     * - 等级+1 (上限45)
     * - 血/魔上限+5
     * - attack/defence +3
     * - 设置升级标志
     * @param exp 本次获得的经验值
     */
    public static final void addExperience(int exp) {
        // 装备槽2为64时经验加倍
        if (equippedItems[2] == 64) {
            exp *= 2;
        }
        experience += exp;
        // Only one level can be gained per call, even if the new total passes several thresholds.
        // Experience is not reduced on level-up, so a later call compares the running total
        // against the next threshold.
        if (experience >= nextLevelExp) {
            level++;
            // At the cap, level stays 45 and experience is pinned to the last threshold, 45000.
            // Health, mana, attack/defence and levelUpFlag are left unchanged.
            if (level > 45) {
                // 已达最高等级, 封顶
                level = 45;
                nextLevelExp = levelThresholds[level - 1];
                experience = nextLevelExp;
            } else {
                nextLevelExp = levelThresholds[level - 1];
                maxHealth += 5;
                currentHealth = maxHealth;
                maxMana += 5;
                currentMana = maxMana;
                attack += 3;
                defence += 3;
                levelUpFlag = true;
            }
        }
    }

    /**
     * 重新计算属性值
     * attack = baseAttack + 10 + 3*(等级-1) + 装备槽0加成
     * defence = baseDefence + 10 + 3*(等级-1) + 装备槽1加成
     */
    public static final void recalculateAttributes() {
        // At level 5 with baseAttack 0, this gives 10 + 12 = 22 plus the registry bonus for the item in
        // slot 0.
        attack = baseAttack + 10 + (level - 1) * 3 + game.GameScreen.registry.getAttackOrDefense(equippedItems[0]);
        defence = baseDefence + 10 + (level - 1) * 3 + game.GameScreen.registry.getAttackOrDefense(equippedItems[1]);
    }

    /**
     * 添加金币, 上限999999
     * @param amount 本次获得的金币数
     */
    public static final void addGold(int amount) {
        // 装备槽2为65时金币加倍
        if (equippedItems[2] == 65) {
            amount *= 2;
        }
        gold += amount;
        if (gold >= 999999) {
            gold = 999999;
        }
    }

    /**
     * 恢复生命值
     * 上限 = maxHealth
     */
    public static final void restoreHealth(int amount) {
        currentHealth += amount;
        if (currentHealth >= maxHealth) {
            currentHealth = maxHealth;
        }
    }

    /**
     * 恢复魔法值
     * 上限 = maxMana
     */
    public static final void restoreMana(int amount) {
        currentMana += amount;
        if (currentMana >= maxMana) {
            currentMana = maxMana;
        }
    }

    /**
     * 恢复满血满魔
     */
    public static final void restoreAll() {
        // This uses the same formula as recalculateAfterLoad, but leaves the level threshold and
        // attributes alone.
        maxHealth = 50 + (level - 1) * 5 + upgradeCounts[2] * 10;
        currentHealth = maxHealth;
        maxMana = 50 + (level - 1) * 5 + upgradeCounts[3] * 10;
        currentMana = maxMana;
    }

    /**
     * 扣魔检查
     * 仅在 mapId 为 2, 8~19 或 21 时扣魔
     * 基准值 = equippedItems[2]==60 时为3, 否则为6
     * 如果当前魔量 >= 基准值: 扣魔返回0(成功)
     * 如果当前魔量 < 基准值: 返回2(魔量不足)
     *
     * @return 0=成功 1=当前模式不扣魔 2=魔量不足
     */
    public static int consumeMana() {
        // Mana is charged only on maps 2, 8 through 19, or 21. Every other map returns 1
        // and leaves mana and lastManaCost untouched.
        if (abcd.GameState.mapId == 2 || (abcd.GameState.mapId >= 8 && abcd.GameState.mapId <= 19) || abcd.GameState.mapId == 21) {
            // 装备槽2为60时魔法消耗减半
            manaCostBase = (equippedItems[2] == 60) ? 3 : 6;
            // Mana never goes below zero. With 5 mana and a base of 6, nothing is deducted and 2
            // is returned.
            if (currentMana >= manaCostBase) {
                lastManaCost = manaCostBase;
                currentMana -= lastManaCost;
                return 0;
            }
            return 2;
        }
        return 1;
    }

    /**
     * 按两个等级之差缩减数值
     * @param base 基础值
     * @param level 比较的等级
     * @param referenceLevel 参照等级
     * @return 最终值
     *   - level < referenceLevel: 原值
     *   - level == referenceLevel, +1, +2: 原值/2
     *   - level == referenceLevel+3, +4: 原值/4
     *   - 其他: 1
     */
    public static int scaleByLevelGap(int base, int level, int referenceLevel) {
        // With base 100 and referenceLevel 10: level 9 gives 100, levels 10 to 12 give 50, levels
        // 13 to 14 give 25, and anything above gives 1. Division truncates, so base 3 at a gap of
        // 0 gives 1.
        if (level < referenceLevel) {
            return base;
        } else if (level == referenceLevel || level == referenceLevel + 1 || level == referenceLevel + 2) {
            return base / 2;
        } else if (level == referenceLevel + 3 || level == referenceLevel + 4) {
            return base / 4;
        }
        return 1;
    }

    /**
     * 检查装备是否穿戴
     * @param itemId 装备ID
     * @param slot 装备槽位
     * @return 14858596 = 已穿戴, -1 = 未穿戴
     */
    public static final int getEquippedColor(int itemId, int slot) {
        // slot must index equippedItems (0 to 6). initNewGame must have run first, because the
        // array starts as null.
        if (equippedItems[slot] == itemId) {
            return 14858596;
        }
        return -1;
    }

    /**
     * 记录选中项
     * @param selection 选中项
     * @param minuend 被减数
     * @param subtrahend 减数
     * @return minuend - subtrahend
     */
    public static int applyDamage(int selection, int minuend, int subtrahend) {
        // Stores the selection and returns the difference as an independent result.
        targetMaxHp = selection;
        return minuend - subtrahend;
    }
}

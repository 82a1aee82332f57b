/*
 * Holds cost pairs and name-description text for four skills.
 */
package game;

public final class SkillTable {
	public int[][] costs = new int[][]{{0, 10}, {1, 10}, {2, 10}, {3, 6}};

	/**
	 * The last description appends costs[3][1], so it shows 6.
	 */
	public String[][] descriptions = new String[][]{{"灼热仿歌", "转换龙气成为火焰喷像敌人的魔法。"}
			, {"逆鳞狂想曲", "用重重火焰将敌人全部烧尽的强力火焰魔法。"}
			, {"冰之华尔兹", "用冰弹攻击的初级冰魔法。"}
			, {"冰岚追想曲", "召唤冰之精灵将敌人冻结的强力冰魔法。魔法值：-" + costs[3][1]}};
}

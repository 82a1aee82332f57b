package elements;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 任务记录，由 SceneLoader2 从 mission.bin 读取，status 为唯一的任务状态
 */
public class Task {
    /** 任务状态：0 待接，1 进行中，2 已开启，5 隐藏，6 可领奖，7 已领奖，8 显示提示 */
    public int status;
    /** 提示文字，"NULL" 为无 */
    public String text;
    /** 前置任务标识（3 行，只读第 2 行） */
    public String[][] requiredIds;
    /** 前置任务需要的状态，与 requiredIds 平行 */
    public int[][] requiredStates;
    /** 完成条件 {类型(1 金钱，否则物品), 数量} */
    public int[][] conditions;
    /** 奖励 {类型(1 金钱，否则物品), 数量} */
    public int[][] rewards;

    public Task() {
    }

    /** 读取一条任务记录 */
    public void read(DataInputStream in) throws IOException {
        status = in.readByte();
        // There are always three groups; a count of 0 gives empty arrays.
        requiredIds = new String[3][];
        requiredStates = new int[3][];
        for (int i = 0; i < 3; i++) {
            // The count is a signed byte, so a negative value makes the array allocation throw.
            int n = in.readByte();
            requiredIds[i] = new String[n];
            requiredStates[i] = new int[n];
            for (int j = 0; j < n; j++) {
                // Signed bytes, so ids above 127 come back as negative strings. All ids of a group
                // are read before its states.
                requiredIds[i][j] = Integer.toString(in.readByte());
            }
            for (int j = 0; j < n; j++) {
                requiredStates[i][j] = in.readByte();
            }
        }
        // The record order is status, three groups, conditions, rewards, then text; reading
        // depends on exactly this order.
        conditions = readPairs(in);
        rewards = readPairs(in);
        text = in.readUTF();
    }

    /** 读取 {byte 类型, int 数量} 列表 */
    private static int[][] readPairs(DataInputStream in) throws IOException {
        int[][] pairs = new int[in.readByte()][2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i][0] = in.readByte();
            // Each pair is one type byte followed by a 4-byte amount.
            pairs[i][1] = in.readInt();
        }
        return pairs;
    }
}

/*
 * Serialises a save game into one in-memory buffer and stores it as record 1 of the slot's record
 * store, then parses that record back on demand. The write methods must be called in the order
 * values, items, table, tasks, then save, because load reads the sections back in exactly that
 * sequence with no tags. The first write creates the buffer and stream, and close drops them, so
 * each save starts a fresh record. Every read method reopens the store and reparses the whole
 * record.
 */
package rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/** 存档位读写：记录库 "save"+slot 的记录 1 依次存 数值 | 背包 | 属性表 | 任务状态 */
public final class RecordStore2 {
    public int slot = 0;
    private ByteArrayOutputStream buffer = null;
    private DataOutputStream out = null;
    private RecordStore store = null;
    private int[] values = null;
    private int[][] items = null;
    private int[][] table = null;
    private int[] tasks = null;
    private int[] states = null;

    public RecordStore2() {
    }

    /**
     * Only records the slot number; no store is opened until save or a read.
     */
    public void open(int slot) {
        this.slot = slot;
    }

    public void writeValues(int[] v) {
        writeArray(v);
    }

    public void writeItems(int[][] items) {
        writeGrid(items);
    }

    public void writeTable(int[][] t) {
        writeGrid(t);
    }

    public void writeTasks(int[] progress, int[] states) {
        writeArray(progress);
        writeArray(states);
    }

    /** 写入记录 1（空库则新增），然后关闭 */
    public void save() {
        try {
            byte[] data = buffer.toByteArray();
            store = RecordStore.openRecordStore("save" + slot, true);
            if (store.getNumRecords() == 0) {
                // In a new store the first added record gets ID 1, which setRecord and getRecord
                // then address.
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        }
        // Runs even when the write failed, so the store is closed and the next write begins a new
        // buffer.
        close();
    }

    /** 5×6 属性表，无存档时为 null */
    public int[][] readTable() {
        return load() ? table : null;
    }

    /** 8 个数值 {地图, 位置等 7 项} */
    public int[] readValues() {
        return load() ? values : null;
    }

    /** 背包表 int[50][2] */
    public int[][] readItems() {
        return load() ? items : null;
    }

    /** {任务状态[N], 任务日志状态[9]} */
    public int[][] readTasks() {
        // A new wrapper array is built on each call, holding the two arrays just parsed.
        return load() ? new int[][]{tasks, states} : null;
    }

    public void close() {
        closeStore();
        buffer = null;
        out = null;
    }

    /**
     * The layout is a length followed by that many ints; exceptions are swallowed.
     */
    private void writeArray(int[] v) {
        try {
            begin();
            out.writeInt(v.length);
            for (int i = 0; i < v.length; i++) {
                out.writeInt(v[i]);
            }
        } catch (Exception e) {
        }
    }

    private void writeGrid(int[][] t) {
        try {
            begin();
            // The column count comes from the first row, and every row is written with that width.
            // An empty grid writes 0 rows and 0 columns.
            int cols = t.length > 0 ? t[0].length : 0;
            out.writeInt(t.length);
            out.writeInt(cols);
            for (int i = 0; i < t.length; i++) {
                for (int j = 0; j < cols; j++) {
                    out.writeInt(t[i][j]);
                }
            }
        } catch (Exception e) {
        }
    }

    private void begin() {
        if (out == null) {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
        }
    }

    /** 每次从头解析整条记录；无记录或读取失败返回 false */
    private boolean load() {
        byte[] data = null;
        try {
            // With create set to false, opening a slot that has no store throws. The catch leaves
            // data null, so the result is false.
            store = RecordStore.openRecordStore("save" + slot, false);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
        } catch (Exception e) {
        }
        closeStore();
        if (data == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Must mirror the write order: values, items grid, table grid, task progress, task
            // states.
            values = readArray(in);
            items = readGrid(in);
            table = readGrid(in);
            tasks = readArray(in);
            states = readArray(in);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int[] readArray(DataInputStream in) throws IOException {
        int[] v = new int[in.readInt()];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    private static int[][] readGrid(DataInputStream in) throws IOException {
        int rows = in.readInt();
        int cols = in.readInt();
        int[][] t = new int[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                t[i][j] = in.readInt();
            }
        }
        return t;
    }

    private void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            store = null;
        }
    }
}

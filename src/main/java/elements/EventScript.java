/*
 * Collects the text lines of one event record from a stream into a list.
 */
package elements;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 事件脚本，一条记录为若干 UTF 行，以 "EventE" 结束
 */
public class EventScript {
    /** 脚本行 */
    private Vector lines = new Vector();

    public EventScript() {
    }

    /** 读取一条事件记录 */
    public void load(DataInputStream in) throws IOException {
        String line;
        // The terminator line is consumed but not stored. The list is never cleared, so lines from
        // repeated loads accumulate.
        while (!(line = in.readUTF()).startsWith("EventE")) {
            lines.addElement(line);
        }
    }
}

/*
 * Loads a binary scene bundle into a Hashtable of Task objects keyed by name. The file holds a UTF
 * header, a one-byte count, then that many key and Task records. Repeated calls add to the same
 * table, while sceneCount holds only the latest file's count.
 */
package elements;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/** 场景加载器，从资源文件读取任务场景数据并以 Task 存储 */
public final class SceneLoader2 {

    /** 场景数据容器，Key 为场景标识，Value 为 Task */
    public Hashtable scenes = null;
    /** 已加载的场景数量 */
    public int sceneCount = 0;

    public SceneLoader2() {
        scenes = new Hashtable();
    }

    /**
     * 从指定资源文件加载场景数据
     * @param resName 资源文件路径
     */
    public final void loadScene(String resName) throws Exception {
        InputStream is = tools.GameScreen.getResourceStream(new Object().getClass(), resName);
        DataInputStream dis = new DataInputStream(is);

        String header = dis.readUTF();
        // Only the prefix is checked; any other header aborts before further reads.
        if (!header.startsWith("MissionB")) {
            throw new IllegalStateException("scene file error");
        }

        // readByte is signed, so a count byte above 127 turns negative and the loop runs zero
        // times.
        sceneCount = dis.readByte();
        for (int i = 0; i < sceneCount; ++i) {
            String sceneKey = dis.readUTF();
            Task task = new Task();
            task.read(dis);
            // A repeated key replaces the earlier Task.
            scenes.put(sceneKey, task);
        }
        dis.close();
        System.gc();
    }
}

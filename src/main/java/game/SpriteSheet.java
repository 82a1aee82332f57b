/*
 * Loads a sprite description from two binary resources and draws any action frame of a shared
 * image by clipping. /game/<name>Head.bin holds rectangles within the image. /game/<name>.bin
 * holds frames, each a list of parts placed at offsets and pointing at a rectangle, and then
 * actions, each a list of frame indices. Drawing walks the parts of one frame, clips to each
 * part's size and draws the whole image shifted so only that rectangle shows.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵加载类
 */
public final class SpriteSheet {
	/**
	 * One row per rectangle: source x and y in the image, then width and height used as the clip
	 * size.
	 */
	public short[][] headTable = null;
	/**
	 * Indexed by frame, then part. Each part holds a headTable index, x and y offsets, and two
	 * bytes the drawing methods do not read.
	 */
	public short[][][] frameData = null;
	/**
	 * Indexed by action, then position, giving frame indices into frameData.
	 */
	public short[][] actionFrames = null;
	
	public SpriteSheet(String name){
		// headTable is always null here, so the frame file is read only when the header loads.
		if(this.headTable != null || this.loadHeader(name)) {
			InputStream stream = tools.GameScreen.getResourceStream(new Object().getClass(), "/game/" + name + ".bin");
			DataInputStream dis = new DataInputStream(stream);
    		try{
    			//帧数据数目
    			this.frameData = new short[dis.readShort()][][];
    			for(int i = 0; i < this.frameData.length; i++) {
    				//帧包含子图信息数目
    				this.frameData[i] = new short[dis.readShort()][5];
    				for(int j = 0; j < this.frameData[i].length; j++){
    					this.frameData[i][j][0] = dis.readShort();   //子图信息编号
    					this.frameData[i][j][1] = dis.readShort();   //偏移x
    					this.frameData[i][j][2] = dis.readShort();   //偏移y
    					this.frameData[i][j][3] = dis.readByte();
    					this.frameData[i][j][4] = dis.readByte();
    				}
    			}
    			//动作数目
    			this.actionFrames = new short[dis.readShort()][];
    			for(int i = 0; i < this.actionFrames.length; i++) {
    				//动作包含的帧编号
    				this.actionFrames[i] = new short[dis.readShort()];
    				for(int j = 0; j < this.actionFrames[i].length; j++) {
    					this.actionFrames[i][j] = dis.readShort();
    				}
    			}
    			dis.close();
    			System.gc();
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
		}
	}
	
	/**
	 * 加载信息头 
	 */
	private boolean loadHeader(String name) {
		try{
			DataInputStream dis = new DataInputStream(tools.GameScreen.getResourceStream(new Object().getClass(), "/game/" + name + "Head.bin"));
			this.headTable = new short[dis.readShort()][4];
			for(int i = 0; i < this.headTable.length; i++) {
				this.headTable[i][0] = dis.readShort();
				this.headTable[i][1] = dis.readShort();
				this.headTable[i][2] = dis.readShort();
				this.headTable[i][3] = dis.readShort();
			}
			dis.close();
			System.gc();
			return true;
		}catch(Exception e){
			this.headTable = null;
			System.gc();
			return false;
		}
	}
	
    /**
     * 绘制精灵，横坐标右移8像素
     * 
     * @param g 图形对象
     * @param x 显示坐标
     * @param y 显示坐标
     * @param action 动作编号
     * @param frame 帧编号
     * @param image 精灵图片
     */
	public final void drawSprite(Graphics g, int x, int y, int action, int frame, Image image){
		// Example: x 10 becomes 18; a part at offset 5 with rectangle x 32 clips from 23 and draws
		// the image at 23 - 32 = -9. The clip is left set to the last part's rectangle.
		x += 8;
		for(int i = 0; i < this.frameData[this.actionFrames[action][frame]].length; i++){
			g.setClip(x + this.frameData[this.actionFrames[action][frame]][i][1],
					y + this.frameData[this.actionFrames[action][frame]][i][2],
					this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][2],
					this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][3]);
			g.drawImage(image,
					x + this.frameData[this.actionFrames[action][frame]][i][1] - this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][0],
					y + this.frameData[this.actionFrames[action][frame]][i][2] - this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][1],
					0);
		}
	}
	
	/**
     * 绘制精灵
     * 
     * @param g 图形对象
     * @param x 显示坐标
     * @param y 显示坐标
     * @param action 动作编号
     * @param frame 帧编号
     * @param image 精灵图片
     */
	public final void drawSpriteRaw(Graphics g, int x, int y, int action, int frame, Image image){
		for(int i = 0; i < this.frameData[this.actionFrames[action][frame]].length; i++){
			g.setClip(x + this.frameData[this.actionFrames[action][frame]][i][1],
					y + this.frameData[this.actionFrames[action][frame]][i][2],
					this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][2],
					this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][3]);
			g.drawImage(image,
					x + this.frameData[this.actionFrames[action][frame]][i][1] - this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][0],
					y + this.frameData[this.actionFrames[action][frame]][i][2] - this.headTable[this.frameData[this.actionFrames[action][frame]][i][0]][1],
					0);
		}
	}
	
	/**
	 * Drops the tables; drawing after this call dereferences null.
	 */
	public final void release(){
		this.headTable = null;
		this.frameData = null;
		this.actionFrames = null;
	}
}

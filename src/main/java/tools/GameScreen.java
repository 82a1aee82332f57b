/*
 * Shows a timed splash screen, raises a license gate, then hands control to the game MIDlet; it
 * also holds the game's tile maps and interface text tables. The constructor loads a bundled
 * resource, checks it with SHA-1 and decrypts it with RC4, turns its first 80 bytes into twenty
 * strings and uses the rest as the splash image. A thread started by startThread repaints until
 * about 2048 ms of shown-frame time has passed, and each paint decodes one more string. After that
 * licenseLevel is raised, which unlocks currentMillis, getResourceStream and getActiveDisplayable
 * and stops the splash drawing, and then startGame runs.
 */
package tools;

import abcd.GameMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A Canvas whose run loop drives the splash timing. Most state used by the static helpers (midlet,
 * licenseLevel, elapsedTime, stringTable, data) is static, so it is shared by every instance.
 */
public final class GameScreen extends Canvas implements Runnable {			//Canvas游戏画布(GameScreen )类

	/**
	 * Both images are loaded once, when the class is first initialised, before any constructor
	 * runs.
	 */
	public static final Image loadingImage=Draw.loadImage("/load.png");
	public static final Image loadWordImage=Draw.loadImage("/loadWord.png");
	/*****************图块地图***************/
	public byte baseTiles[][]={
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,19,20,20,20,20,20,20,20,20,20,20,20,21,0},
			{0,25,22,23,23,23,23,23,23,23,23,23,24,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,28,29,29,29,29,29,29,29,29,29,30,27,0},
			{0,25,34,35,35,35,35,35,35,35,35,35,36,27,0},
			{0,31,32,32,32,32,32,32,32,32,32,32,32,33,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,4,5,5,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,17,17,18,0} 
			};
	/**
	 * 13 rows by 13 columns. Every map here is indexed [row][column], and rows within one map have
	 * equal length.
	 */
	public byte upperTiles[][]={
			
			{19,20,20,20,20,20,20,20,20,20,20,20,21},
			{25,22,23,23,23,23,23,23,23,23,23,24,27},
			{25,28,29,29,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,29,29,30,27},
			{25,34,35,35,35,35,35,35,35,35,35,36,27},
			{31,32,32,32,32,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,18,0} 
			
			};
	/**
	 * 13 rows by 11 columns.
	 */
	public byte lowerTiles[][]={
			{19,20,20,20,20,20,20,20,20,20,21},
			{25,22,23,23,23,23,23,23,23,24,27},
			{25,28,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,30,27},
			{25,28,29,29,29,29,29,29,29,30,27},
			{25,34,35,35,35,35,35,35,35,36,27},
			{31,32,32,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,6,0},
			{0,16,17,17,17,17,17,17,17,18,0} 
			};
	/***************************************/
	public byte houseTilesA[][]={
			{19,20,20,20,20,20,20,20,20,20,21},
			{25,26,26,26,26,26,26,26,26,26,27},
			{31,32,3,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{31,32,31,32,32,32,32,32,32,32,33},
			{22,23,23,23,23,23,23,23,23,23,24},
			{34,35,35,35,35,35,35,35,35,35,36},
			{0,4,5,5,5,5,5,5,5,6,0},
			{0,16,17,17,17,17,17,17,17,18,0} 

			};
	/**
	 * Same 13 by 11 size as houseTilesA.
	 */
	public byte houseTilesB[][]={
			{19,20,19,20,20,20,20,20,20,20,21},
			{25,26,25,26,26,26,26,26,26,26,27},
			{19,20,15,26,26,26,26,26,26,26,27},
			{25,26,26,26,26,26,26,26,26,26,27},
			{31,32,3,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{31,32,25,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,27},
			{0,0,31,32,32,32,32,32,32,32,33} 
			
			};
	/**
	 * 13 rows by 11 columns, like the other house maps.
	 */
	public byte houseTilesC[][]={
			{19,20,19,20,20,20,20,20,20,20,21},
			{25,26,25,22,23,23,23,23,23,24,27},
			{25,26,25,28,29,29,29,29,29,30,27},
			{25,26,25,28,29,29,29,29,29,30,27},
			{19,20,15,28,29,29,29,29,29,30,27},
			{25,26,26,28,29,29,29,29,29,30,27},
			{31,32,3,28,29,29,29,29,29,30,27},
			{25,26,25,28,29,29,29,29,29,30,27},
			{31,32,25,28,29,29,29,29,29,30,27},
			{0,0,25,34,35,35,35,35,35,36,27},
			{0,0,31,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,6,0},
			{0,16,17,17,17,17,17,17,17,18,0} 
			
			};
	/**
	 * 13 rows by 11 columns.
	 */
	public byte houseTilesD[][]={
			{19,20,19,20,20,20,20,20,20,20,21},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,27},
			{19,20,15,26,26,26,26,26,26,26,27},
			{25,26,26,26,26,26,26,26,26,26,27},
			{31,32,3,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,27},
			{0,0,31,32,32,32,32,32,32,32,33} 
			
			};
	/***************************************/
	public byte forestTilesA[][]={
			{19,20,20,20,20,20,20,20,20,20,20,20,21},
			{25,26,26,26,26,26,26,26,26,26,26,26,27},
			{31,32,3,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{31,32,31,32,32,32,32,32,32,32,32,32,33},
			{22,23,23,23,23,23,23,23,23,23,23,23,24},
			{34,35,35,35,35,35,35,35,35,35,35,35,36},
			{0,4,5,5,5,5,5,5,5,5,5,6,0},
			{0,16,17,17,17,17,17,17,17,17,17,18,0} 

			};
	/**
	 * 13 rows by 13 columns, the same size as forestTilesA.
	 */
	public byte forestTilesB[][]={
			{19,20,19,20,20,20,20,20,20,20,20,20,21},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{19,20,15,26,26,26,26,26,26,26,26,26,27},
			{25,26,26,26,26,26,26,26,26,26,26,26,27},
			{31,32,3,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{31,32,25,26,26,26,26,26,26,26,26,26,27},			
			{0,0,25,26,26,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,26,26,27},
			{0,0,31,32,32,32,32,32,32,32,32,32,33}
			
			};
	/***************************************/
	public byte villageTilesA[][]={
			{19,20,19,20,20,20,20,20,20,20,20,20,21},
			{25,26,25,22,23,23,23,23,23,23,23,24,27},
			{25,26,25,28,29,29,29,29,29,29,29,30,27},
			{25,26,25,28,29,29,29,29,29,29,29,30,27},
			{19,20,15,28,29,29,29,29,29,29,29,30,27},
			{25,26,26,28,29,29,29,29,29,29,29,30,27},
			{31,32,3,28,29,29,29,29,29,29,29,30,27},
			{25,26,25,28,29,29,29,29,29,29,29,30,27},
			{31,32,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,34,35,35,35,35,35,35,35,36,27},
			{0,0,31,32,32,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,5,5,6,0},
			{0,16,17,17,17,17,17,17,17,17,17,18,0} 

			};
	/**
	 * 13 rows by 13 columns, the same size as villageTilesA.
	 */
	public byte villageTilesB[][]={
			{19,20,19,20,20,20,20,20,20,20,20,20,21},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{25,26,25,26,26,26,26,26,26,26,26,26,27},
			{19,20,15,26,26,26,26,26,26,26,26,26,27},
			{25,26,26,26,26,26,26,26,26,26,26,26,27},
			{31,32,3,26,26,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,26,26,27},
			{0,0,25,26,26,26,26,26,26,26,26,26,27},
			{0,0,31,32,32,32,32,32,32,32,32,32,33} 
			
			};
	/***************************************/
	public byte caveTilesA[][]={
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,19,20,20,20,20,20,20,20,20,20,20,20,21,0},
			{0,25,26,26,26,26,26,26,26,26,26,26,26,27,0},
			{0,31,32,3,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,31,32,31,32,32,32,32,32,32,32,32,32,33,0},
			{0,22,23,23,23,23,23,23,23,23,23,23,23,24,0},
			{0,28,29,29,29,29,29,29,29,29,29,29,29,30,0},
			{0,28,29,29,29,29,29,29,29,29,29,29,29,30,0},
			{0,28,29,29,29,29,29,29,29,29,29,29,29,30,0},
			{0,34,35,35,35,35,35,35,35,35,35,35,35,36,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,4,5,5,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,17,17,18,0} 
			};
	/**
	 * 20 rows by 15 columns, the same size as caveTilesA and baseTiles.
	 */
	public byte caveTilesB[][]={
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,19,20,19,20,20,20,20,20,20,20,20,20,21,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,19,20,15,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,26,26,26,26,26,26,26,26,26,26,27,0},
			{0,31,32,3,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,31,32,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,31,32,32,32,32,32,32,32,32,32,33,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,4,5,5,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,17,17,18,0} 			
			};
	/**
	 * 20 rows by 15 columns.
	 */
	public byte caveTilesC[][]={
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,19,20,19,20,20,20,20,20,20,20,20,20,21,0},
			{0,25,26,25,22,23,23,23,23,23,23,23,24,27,0},
			{0,25,26,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,25,26,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,19,20,15,28,29,29,29,29,29,29,29,30,27,0},
			{0,25,26,26,28,29,29,29,29,29,29,29,30,27,0},
			{0,31,32,3,28,29,29,29,29,29,29,29,30,27,0},
			{0,25,26,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,31,32,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,34,35,35,35,35,35,35,35,36,27,0},
			{0,0,0,31,32,32,32,32,32,32,32,32,32,33,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,4,5,5,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,17,17,18,0} 			
			};
	/**
	 * 20 rows by 15 columns.
	 */
	public byte caveTilesD[][]={
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,19,20,19,20,20,20,20,20,20,20,20,20,21,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,19,20,15,26,26,26,26,26,26,26,26,26,27,0},
			{0,25,26,26,26,26,26,26,26,26,26,26,26,27,0},
			{0,31,32,3,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,25,26,26,26,26,26,26,26,26,26,27,0},
			{0,0,0,31,32,32,32,32,32,32,32,32,32,33,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,4,5,5,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,17,17,18,0} 			
			};
	/***************************************/
	public byte dungeonTilesA[][]={
			{19,20,20,20,20,20,20,20,20,20,21},
			{25,26,26,22,23,23,23,23,23,24,27},
			{31,32,3,28,29,29,29,29,29,30,27},
			{25,26,25,28,29,29,29,29,29,30,27},
			{31,32,25,28,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,30,27},
			{0,0,25,34,35,35,35,35,35,36,27},
			{0,0,31,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,18,0} 
			};
	/**
	 * 13 rows by 11 columns, like dungeonTilesA. Maps C and D below are 13 by 13.
	 */
	public byte dungeonTilesB[][]={
			{19,20,19,20,20,20,20,20,20,20,21},
			{25,26,25,22,23,23,23,23,23,24,27},
			{19,20,15,28,29,29,29,29,29,30,27},
			{25,26,26,28,29,29,29,29,29,30,27},
			{31,32,3,28,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,30,27},
			{0,0,25,34,35,35,35,35,35,36,27},
			{0,0,31,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,18,0} 
			};
	/**
	 * 13 rows by 13 columns.
	 */
	public byte dungeonTilesC[][]={
			{19,20,20,20,20,20,20,20,20,20,20,20,21},
			{25,26,26,22,23,23,23,23,23,23,23,24,27},
			{31,32,3,28,29,29,29,29,29,29,29,30,27},
			{25,26,25,28,29,29,29,29,29,29,29,30,27},
			{31,32,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,34,35,35,35,35,35,35,35,36,27},
			{0,0,31,32,32,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,18,0} 
			};
	/**
	 * 13 rows by 13 columns.
	 */
	public byte dungeonTilesD[][]={
			{19,20,19,20,20,20,20,20,20,20,20,20,21},
			{25,26,25,22,23,23,23,23,23,23,23,24,27},
			{19,20,15,28,29,29,29,29,29,29,29,30,27},
			{25,26,26,28,29,29,29,29,29,29,29,30,27},
			{31,32,3,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,28,29,29,29,29,29,29,29,30,27},
			{0,0,25,34,35,35,35,35,35,35,35,36,27},
			{0,0,31,32,32,32,32,32,32,32,32,32,33},
			{0,4,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,18,0} 
			};
	/***************************************/
	public byte labTilesA[][]={
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,19,20,20,20,20,20,20,20,20,20,20,20,21,0},
			{0,25,26,26,22,23,23,23,23,23,23,23,24,27,0},
			{0,31,32,3,28,29,29,29,29,29,29,29,30,27,0},
			{0,25,26,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,31,32,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,34,35,35,35,35,35,35,35,36,27,0},
			{0,0,0,31,32,32,32,32,32,32,32,32,32,33,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,4,5,5,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,17,17,18,0} 
			};
	/**
	 * 20 rows by 15 columns, the same size as labTilesA.
	 */
	public byte labTilesB[][]={
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,19,20,19,20,20,20,20,20,20,20,20,20,21,0},
			{0,25,26,25,22,23,23,23,23,23,23,23,24,27,0},
			{0,19,20,15,28,29,29,29,29,29,29,29,30,27,0},
			{0,25,26,26,28,29,29,29,29,29,29,29,30,27,0},
			{0,31,32,3,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,28,29,29,29,29,29,29,29,30,27,0},
			{0,0,0,25,34,35,35,35,35,35,35,35,36,27,0},
			{0,0,0,31,32,32,32,32,32,32,32,32,32,33,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,4,5,5,5,5,5,5,5,5,5,5,5,6,0},
			{0,10,11,11,11,11,11,11,11,11,11,11,11,12,0},
			{0,16,17,17,17,17,17,17,17,17,17,17,17,18,0} 			
			};
	/**
	 * Six pairs of ints. Nothing in this class reads them.
	 */
	public int spawnPoints[][]={
			{137,201},
			{143,198},
			{149,194},
			{153,188},
			{156,181},
			{157,174}
			};
	
	/**
	 * Six pairs of ints, parallel in count to spawnPoints.
	 */
	public int exitPoints[][]={
			{189,313},
			{196,310},
			{202,306},
			{206,300},
			{209,293},
			{210,286}
			};
	
	/**
	 * The target duration of one splash frame. The MIDlet constructor sets it to 64; the
	 * no-argument constructor leaves it at 0.
	 */
	private int frameInterval;     /* 屏幕帧之间的间隔时间(毫秒) */

	/**
	 * 256 << 3 = 2048 ms. With 64 ms frames, run exits after 32 counted frames.
	 */
	private long maxElapsed = (long)256 << 3;	/* 最大持续时间 (毫秒) */
	
	/**
	 * Static, because the static verify methods subtract it. It grows only while the canvas is
	 * shown, so it measures shown-frame time and not wall time.
	 */
	private static long elapsedTime = 0;

	private static MIDlet midlet;
	
	/**
	 * Created from the decrypted payload starting at byte 80. It stays null if loading fails.
	 */
	private Image splashImage;
	/**
	 * Filled by loadResources with twenty decimal number strings taken from the payload. paint
	 * then replaces each one with its decoded form.
	 */
	private static String[] stringTable = new String[20];
	/**
	 * Holds the raw resource until loadResources swaps it for the decrypted plaintext and then
	 * clears it. The buffer size fixes how many resource bytes are ever read.
	 */
	private static byte[] data = new byte[1083];

	// 读取加密的启动资源
	static {
		try {
			// The empty string only supplies a Class object; the leading slash makes the resource
			// path absolute.
			InputStream in = "".getClass().getResourceAsStream("/_bb");
			// A single read call. If the stream returns fewer bytes, the rest of data stays zero.
			// Any exception, including a missing resource, is swallowed, so the later integrity
			// check is what fails.
			in.read(data);
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The index of the next stringTable entry paint will decode. It stops at stringTable.length.
	 */
	private int decodedCount = 0;
	
	/**
	 * unwrapData requires the first resource byte to equal this value.
	 */
	private byte headerMagic = 2;
	/**
	 * The RC4 permutation. It is stored as signed bytes, so every index computed from it is masked
	 * with 0xFF.
	 */
	private final byte[] rc4State = new byte[256];
	private int rc4I;
	private int rc4J;
	/**
	 * shaH0 to shaH4 are the running SHA-1 chaining values, reset by shaReset and folded in after
	 * every 64-byte block.
	 */
	private int shaH0;
	private int shaH1;
	private int shaH2;
	private int shaH3;
	private int shaH4;
	/**
	 * Despite the name, this counts bits: each processed block adds 512.
	 */
	private long shaByteCount;
	/**
	 * The number of bytes held in shaBuffer that do not yet fill a block, from 0 to 63.
	 */
	private int shaBufferLength;
	private byte[] shaBuffer;
	private int[] shaWords;
	/**
	 * Static and starting at 0. The only write shown is the increment after the splash loop.
	 * Methods check it against 1 to decide whether to return real results.
	 */
	private static int licenseLevel;

	/**************************************/		/***一下为游戏的文字数据***/
	public static final String[] placeNames = {													//地点
		"拉尼安村", "柯纳家", "郊外森林", "佩他斯村", "村长家", 
		"芙罗琳家", "库伦家", "武器店", "下水道一层",
		"下水道二层", "幽灵达斯德", "教学关", "仆萝", "公馆森林",
		"森林深处", "鲁菲雅", "公馆大厅", "公馆房间", "公馆房间",
		"公馆房间", "废村", "黎微儿"};
	/**
	 * The last entry is a heading, not an on/off choice.
	 */
	public static final String[] toggleOptions = {
		"开", "关", "设   置"};
	public static final String[] menuItems = {
		"任务日志", "声音", "游戏帮助", "信息", "查看地图", "继续游戏",
		"返到菜单"};
	/**
	 * The last three entries are empty strings.
	 */
	public static final String[] hintMessages = {
		"无地图", "没有<神界之仗>", "物品不足", "魔法值不足",
		"非战斗区域", "请<激活魔法技能>", "无法使用", "", "", ""};
	public static final String[] tips = {
		"站在阳光下可以恢复生命，黑暗中就不能了。",
		"多跟村子中的村民对话，你能得到更多情报。",
		"游戏的魅力不光是战斗，剧情也是很有趣的。",
		"避免在正面撞击敌人，这样你能受到更小的伤害。",
		"要及时更新武器，以及锻炼自己的等级。",
		"移动中不能使用技能魔法",
		"带有叹号的村民会给予任务。",
		"灵宝石只能在背包中使用",
		"灵宝石只能升级当前已经装备的武器和防具",
		"按键 0 能使用魔法", "按键 1 能使用药品", "按键 7 能隐藏信息提示"};
	public static final String[] helpTitles = {
		"操作说明", "游戏介绍", "游戏规则", "游戏界面"};	
	/**
	 * Help entries mix section headings in corner brackets with single-line key descriptions and
	 * two long story paragraphs.
	 */
	public static final String[] helpTexts = {		
		"「数字键说明」", "0：发射魔法", "1：使用药品",
		"7：显示信息提示", "「方向键说明」", "上/2：向上移动",
		"下/8：向下移动", "左/4：向左移动", "右/6：向右移动",
		"中键/5：确定", "左软键：菜单", "右软键：返回", "「游戏小常识」",
		"背包里也可以使用药品", "移动中不能使用技能魔法",
		"带有叹号的村民会给予任务", "灵宝石只能在背包中使用",
		"灵宝石只能升级当前已经装备的武器和防具",
		"      天使族和恶魔族的争执一直没有停止过。天使族相信，赐给地上人们“恩惠”的话，地上的人就能够顺利发展。但是恶魔族认为，要给地上人们“试炼”，地上的人才会更坚强，天使族和恶魔族都希望能让地上变的繁荣，只是因为各自的信念不同，所以造成了斗争。      「艾丝库德」一个美丽的天使，为了停止这场争斗，为了让恶魔族知道赐给地上人们“恩惠”才是最好的。不顾触犯天界的禁令，私自前往地上，然而这将成为一场灾难的导火索，于是天神派遣自己的儿子「柯纳」与冰龙族族长的女儿「力夜儿」前往地上找回艾丝库德，故事从这里开始......",
		"      由您扮演游戏中的主角「柯纳」，突破了重重难关，最终找到天使「艾丝库德」，但究竟结局如何，等待你去揭开！"};
	/*****************************/

	private void rc4Init(byte[] key) {
		// This is the RC4 key schedule. It fills the state with 0 to 255, then swaps entries along
		// a key-driven walk and resets both stream counters. The key is used cyclically, so a
		// 20-byte digest key repeats every 20 steps.
		int i, j;
		int keyLength = key.length;
		for (i = 0; i < 256; i++) {
			this.rc4State[i] = (byte) i;
		}

		j = 0;

		for (i = 0; i < 256; i++) {
			// The state bytes are signed, but masking the sum with 0xFF gives the same result
			// modulo 256. For example, j=250, state=-6 (stored 250) and key=10 give 254 & 0xFF =
			// 254.
			j = (j + this.rc4State[i] + key[i % keyLength]) & 0xFF;
			byte v = this.rc4State[i];
			this.rc4State[i] = this.rc4State[j];
			this.rc4State[j] = v;
		}

		this.rc4I = 0;
		this.rc4J = 0;
	}
	/**
	 * A multiplicative hash over the string's platform-default bytes, read from last to first.
	 * Multiplication binds tighter than XOR, so each step is (hash*147) ^ byte. For "A" (65):
	 * 147*147 = 21609 = 0x5469, and 0x5469 ^ 0x41 = 0x5428 = 21544. Overflow wraps silently.
	 */
	private final static int hashString(String s) {
		byte[] data = s.getBytes();
		int hash = 147;
		try {
			int len = data.length;
			while (len > 0) {
				len--;
				hash = hash * 147 ^ data[len];
			}
		} catch (Exception e) {
		}
		return hash;
	}

	/**
	 * Returns 0 until the splash loop has raised licenseLevel, then returns real wall-clock time.
	 */
	public static long currentMillis() {
		long currentTimeMillis0 = 0L;
		if (licenseLevel >= 1) {
			currentTimeMillis0 = System.currentTimeMillis();
		}
		return currentTimeMillis0;
	}
	
	/**
	 * Returns null before the license gate opens. With a null class, the name is made absolute and
	 * resolved through String's class, so the lookup does not depend on any package.
	 */
	public static InputStream getResourceStream(Class cls, String res) {
		if (licenseLevel >= 1) {
			if (cls != null) {
				return cls.getResourceAsStream(res);
			} else {
				if (!res.startsWith("/")) {
					res = new StringBuffer().append("/").append(res).toString();
				}
				return res.getClass().getResourceAsStream(res);
			}
		} else {
			return null;
		}
	}

	/**
	 * Undoes a per-character transform: each char c at position i becomes (c - 1) ^ i, since
	 * subtraction binds tighter than XOR. For example, 'B' at index 0 gives 65 ^ 0 = 'A', and 'C'
	 * at index 1 gives 66 ^ 1 = 'C'. The string length is unchanged.
	 */
	private String decodeString(String string) {
		char[] chars = new char[string.length()];
		string.getChars(0, string.length(), chars, 0);
		int index = (char) 0;
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] - 1 ^ index++);
		}
		return new String(chars);
	}

	/**
	 * This is the RC4 keystream step. Each output byte is the input XORed with one keystream byte.
	 * The counters are saved back, so consecutive calls continue one stream, and src and dest may
	 * be the same array.
	 */
	private void rc4Transform(byte[] src, int srcOffset, byte[] dest,
			int destOffset, int length) {
		int i = this.rc4I;
		int j = this.rc4J;
		for (int n = 0; n < length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + this.rc4State[i]) & 0xFF;
			byte v = this.rc4State[i];
			this.rc4State[i] = this.rc4State[j];
			this.rc4State[j] = v;
			dest[n + destOffset] = (byte) (src[n + srcOffset] ^ this.rc4State[(this.rc4State[i] + this.rc4State[j])
					& 0xFF]);
		}
		this.rc4I = i;
		this.rc4J = j;
	}

	/**
	 * Loads the standard SHA-1 initial values and clears the bit count. It allocates new buffers,
	 * so it must run before each digest, because shaFinish discards them.
	 */
	private final void shaReset() {
		this.shaH0 = 1732584193;
		this.shaH1 = -271733879;
		this.shaH2 = -1732584194;
		this.shaH3 = 271733878;
		this.shaH4 = -1009589776;
		this.shaByteCount = 0L;
		this.shaBufferLength = 0;
		this.shaBuffer = new byte[64];
		this.shaWords = new int[80];
	}

	/**
	 * Writes the most significant byte first. For 0x01020304 the four bytes at offset are 1, 2, 3,
	 * 4.
	 */
	private static void writeBigEndianInt(byte[] target, int offset,
			int value) {
		target[offset] = (byte) (value >>> 24);
		target[(offset + 1)] = (byte) (value >>> 16);
		target[(offset + 2)] = (byte) (value >>> 8);
		target[(offset + 3)] = (byte) (value >>> 0);
	}

	/**
	 * Runs one SHA-1 compression over 64 bytes at offset. It reads 16 big-endian words, expands
	 * them to 80 with a rotate-left-by-one, applies four 20-step rounds with their own mixing
	 * functions and constants, and adds the result into the chaining values.
	 */
	private void shaProcessBlock(byte[] buffer, int offset) {
		int[] u = this.shaWords;
		for (int n = offset, i = 0; i < 16; i++) {
			// The first byte is not masked; its sign bits are shifted out by the << 24, so the
			// word is still correct.
			u[i] = ((buffer[(n++)] << 24) | ((buffer[n++] & 0xFF) << 16)
					| ((buffer[(n++)] & 0xFF) << 8) | (buffer[(n++)] & 0xFF));

		}

		for (int i = 16; i < 80; i++) {
			int v = u[(i - 3)] ^ u[(i - 8)] ^ u[(i - 14)] ^ u[(i - 16)];
			u[i] = ((v << 1) | v >>> 31);
		}
		int h0 = this.shaH0;
		int h1 = this.shaH1;
		int h2 = this.shaH2;
		int h3 = this.shaH3;
		int h4 = this.shaH4;

		for (int i = 0; i < 20; i++) {
			// (h1 ^ 0xFFFFFFFF) is the bitwise complement of h1, so this is the choose function.
			int t = (h0 << 5 | h0 >>> 27) + (h1 & h2 | (h1 ^ 0xFFFFFFFF) & h3)
					+ h4 + u[i] + 1518500249;
			h4 = h3;
			h3 = h2;
			h2 = h1 << 30 | h1 >>> 2;
			h1 = h0;
			h0 = t;
		}

		for (int i = 20; i < 40; i++) {
			int t = (h0 << 5 | h0 >>> 27) + (h1 ^ h2 ^ h3) + h4 + u[i]
					+ 1859775393;
			h4 = h3;
			h3 = h2;
			h2 = h1 << 30 | h1 >>> 2;
			h1 = h0;
			h0 = t;
		}

		for (int i = 40; i < 60; i++) {
			// This is the majority function: each bit takes the value held by at least two of h1,
			// h2 and h3.
			int t = (h0 << 5 | h0 >>> 27) + (h1 & h2 | h1 & h3 | h2 & h3)
					+ h4 + u[i] - 1894007588;
			h4 = h3;
			h3 = h2;
			h2 = h1 << 30 | h1 >>> 2;
			h1 = h0;
			h0 = t;
		}

		for (int i = 60; i < 80; i++) {
			int t = (h0 << 5 | h0 >>> 27) + (h1 ^ h2 ^ h3) + h4 + u[i]
					- 899497514;
			h4 = h3;
			h3 = h2;
			h2 = h1 << 30 | h1 >>> 2;
			h1 = h0;
			h0 = t;
		}
		this.shaH0 += h0;
		this.shaH1 += h1;
		this.shaH2 += h2;
		this.shaH3 += h3;
		this.shaH4 += h4;
		this.shaByteCount += 512L;
	}

	/**
	 * Pads and closes the digest only on the first call. The buffer is then dropped, so later
	 * calls just re-emit the stored 20-byte result.
	 */
	private final void shaFinish(byte[] dest, int destOffset) {
		if (this.shaBuffer != null) {
			int n = this.shaBufferLength;
			// The total message length in bits: whole blocks already counted plus 8 times the
			// pending bytes.
			long byteCount = this.shaByteCount + (n << 3);
			int i = n;
			this.shaBuffer[(i++)] = -128;
			// The 8-byte length must fit in bytes 56 to 63. If the 0x80 marker lands past 56, one
			// extra zero block is processed. For example, 55 pending bytes end at 56 and fit, but
			// 56 pending bytes reach 57 and need the extra block.
			if (i > 56) {
				while (i < 64) {
					this.shaBuffer[(i++)] = 0;
				}

				shaProcessBlock(this.shaBuffer, 0);
				i = 0;
			}
			while (i < 56) {
				this.shaBuffer[(i++)] = 0;
			}
			writeBigEndianInt(this.shaBuffer, 56, (int) (byteCount >> 32));
			writeBigEndianInt(this.shaBuffer, 60, (int) byteCount);
			shaProcessBlock(this.shaBuffer, 0);
			this.shaBuffer = null;
			this.shaWords = null;
		}
		writeBigEndianInt(dest, destOffset, this.shaH0);
		writeBigEndianInt(dest, destOffset + 4, this.shaH1);
		writeBigEndianInt(dest, destOffset + 8, this.shaH2);
		writeBigEndianInt(dest, destOffset + 12, this.shaH3);
		writeBigEndianInt(dest, destOffset + 16, this.shaH4);
	}

	private final byte[] shaDigest() {
		byte[] digest = new byte[20];
		shaFinish(digest, 0);
		return digest;
	}

	/**
	 * Absorbs input into the hash. It tops up a partly filled buffer first, then hashes whole
	 * 64-byte blocks directly from the caller's array, and keeps any remainder below 64 bytes in
	 * shaBuffer. If the input cannot complete the pending block, it is simply appended.
	 */
	private final void shaUpdate(byte[] buffer, int offset, int length) {
		if (this.shaBufferLength > 0) {
			int n = 64 - this.shaBufferLength;
			if (length >= n) {
				System.arraycopy(buffer, offset, this.shaBuffer,
						this.shaBufferLength, n);
				shaProcessBlock(this.shaBuffer, 0);
				this.shaBufferLength = 0;
				offset += n;
				length -= n;
			}
		}
		while (length >= 64) {
			shaProcessBlock(buffer, offset);
			offset += 64;
			length -= 64;
		}
		System.arraycopy(buffer, offset, this.shaBuffer, this.shaBufferLength,
				length);
		this.shaBufferLength += length;
	}
	
	/**
	 * Returns null both when nothing is displayed and before the license gate opens.
	 */
	public static Displayable getActiveDisplayable() {
		if (Display.getDisplay(midlet).getCurrent() == null)
			return null;
		if (licenseLevel < 1) {
			return null;
		}
		return Display.getDisplay(midlet).getCurrent();
	}
	
	private void incrementLicense() {
		licenseLevel++;
	}

	/**
	 * The inverse of writeBigEndianInt. Every byte is masked, so the sign of one byte cannot
	 * spread into the others.
	 */
	private static int readBigEndianInt(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 24) | ((data[(offset + 1)] & 0xFF) << 16)
				| ((data[(offset + 2)] & 0xFF) << 8)
				| (data[(offset + 3)] & 0xFF);
	}

	/**
	 * Layout: byte 0 is headerMagic, and bytes 1 to 7 are a salt hashed with the key to form the
	 * RC4 key. The remainder decrypts to a 4-byte size, a 4-byte marker that must be -1, the
	 * payload, and a trailing 20-byte SHA-1. Any mismatch throws IllegalArgumentException.
	 */
	private byte[] unwrapData(byte[] aesKey, byte[] raw) {
		int raw_size = raw.length;

		// 36 is the minimum length: an 8-byte outer header, an 8-byte inner header and a 20-byte
		// digest, which leaves zero payload.
		if ((raw_size < 36) || (raw[0] != this.headerMagic)) {
			throw new IllegalArgumentException();
		}

		shaReset();
		shaUpdate(raw, 1, 7);
		shaUpdate(aesKey, 0, aesKey.length);
		rc4Init(shaDigest());
		// Despite its name, after rc4Transform this array holds the decrypted bytes.
		byte[] cipherText = new byte[raw_size - 8];
		rc4Transform(raw, 8, cipherText, 0, raw_size - 8);
		shaReset();
		shaUpdate(raw, 0, 8);
		// The check covers the outer header and every decrypted byte except the final 20. For 1083
		// raw bytes, 1075 are decrypted, 1055 are hashed, and 1047 are payload.
		shaUpdate(cipherText, 0, raw_size - 28);
		byte[] sha = shaDigest();

		for (int i = 0; i < 20; i++) {
			if (sha[i] != cipherText[(raw_size - 28 + i)]) {
				throw new IllegalArgumentException();
			}
		}
		int cleartext_size = readBigEndianInt(cipherText, 0);
		int magic = readBigEndianInt(cipherText, 4);
		// The stored size sets the output length. If it is smaller than raw_size - 36, the
		// arraycopy below throws; if it is larger, the tail stays zero.
		byte[] clearText = new byte[cleartext_size];

		if (magic == -1) {
			System.arraycopy(cipherText, 8, clearText, 0, raw_size - 36);
		} else {
			throw new IllegalArgumentException();
		}
		return clearText;
	}

	/**
	 * The 16-byte key is two 8-byte halves, each taken from a decoded literal. Any failure,
	 * including a short or tampered resource, turns into a null return.
	 */
	private byte[] loadEncryptedData() {
		try {
			byte[] aesKey = new byte[16];
			System.arraycopy(decodeString("3fb31273").getBytes(), 0, aesKey, 0, 8);
			System.arraycopy(decodeString("5c254>c8").getBytes(), 0, aesKey, 8, 8);
			byte[] plaintext = unwrapData(aesKey, this.data);
			return plaintext;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The first 80 plaintext bytes become 20 big-endian ints, stored as decimal strings; the rest
	 * is handed to Image.createImage. A null plaintext makes data[index] throw, which lands in the
	 * catch and ends the MIDlet.
	 */
	private void loadResources() {
		int index = 0;
		try {
			this.data = loadEncryptedData();
			for (int i = 0; i < stringTable.length; i++) {
				stringTable[i] = ""
						+ (((data[index] & 0xFF) << 24)
								| ((data[(index + 1)] & 0xFF) << 16)
								| ((data[(index + 2)] & 0xFF) << 8) | (data[(index + 3)] & 0xFF));

				index += 4;
			}
			this.splashImage = Image.createImage(this.data, 80,
					this.data.length - 80);
			// Releases the decrypted buffer; only the image and the strings are kept.
			this.data = null;

			if (this.splashImage == null)
				this.midlet.notifyDestroyed();
		} catch (Exception e) {
			this.data = null;
			this.midlet.notifyDestroyed();
		}
	}
	
	/**
	 * Draws black copies one pixel up, left, right and down, then white text on top, which gives
	 * an outline. It leaves the colour set to white.
	 */
	private static final void DrawEffect(Graphics g, String str, int x, int y) {
		g.setColor(0);
		g.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
	}
   /**
    * GameMIDlet.init must finish before showCanvas; run swallows any exception either one throws.
    */
   public void startGame() throws Exception {
		((GameMIDlet) midlet).init();
		((GameMIDlet) midlet).showCanvas();
   }

	private void updateFrame() {
	}
	
	public GameScreen() {
	}

    /**
     * The order matters: midlet must be set before loadResources, which may call notifyDestroyed,
     * and before the Display lookup. Resetting the static elapsedTime restarts the splash timer
     * for this instance.
     */
    public GameScreen(MIDlet m){
    	frameInterval = 64;
    	elapsedTime = 0L;
    	midlet = m;
    	loadResources();
    	setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
    }
    
	/**
	 * Each frame that is shown adds frameInterval to elapsedTime whether it was fast or slow, so
	 * the loop ends after 2048 / 64 = 32 shown frames. While the canvas is hidden, the loop spins
	 * without sleeping or advancing.
	 */
	public void run(){
		while (elapsedTime < maxElapsed) {
			if (isShown()) {
				long startTime1 = System.currentTimeMillis();
				updateFrame();

				repaint();
				serviceRepaints();
				int realTime = (int) (System
						.currentTimeMillis() - startTime1);

				// A fast frame sleeps off the rest of its 64 ms; a slow frame does not. Both
				// branches count one full interval.
				if (realTime < this.frameInterval) {
					try {
						Thread.sleep(this.frameInterval - realTime);
					} catch (Exception e) {
					}
					elapsedTime += frameInterval;
				} else {
					elapsedTime += frameInterval;
				}
			}
		}

		// Opening the gate before startGame is what lets the gated helpers return real values once
		// the game starts.
		incrementLicense();
		try {
			startGame();
		}catch (Exception e) {
			
		}
	}
	
	/**
	 * Must be called after construction; the splash timing and the hand-off to the game run only
	 * on this thread.
	 */
	public void startThread(){
    	new Thread(this).start();
    }
	
    /**
     * Draws nothing once the gate is open. Before that, each call decodes one more stringTable
     * entry, so twenty paints decode them all, and then it clears to black and draws the splash
     * image.
     */
    public void paint(Graphics g){
    	if (licenseLevel < 1)
		{
			if (decodedCount < stringTable.length)
			{
				stringTable[decodedCount] = decodeString(stringTable[decodedCount]);
				decodedCount += 1;
			}
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(16777215);
			if (this.splashImage != null) {
				// Anchor 3 is HCENTER | VCENTER, so the image is centred on the given point.
				g.drawImage(this.splashImage, getWidth() / -2,
						getHeight() / -2, 3);
			}
			return;
		}
    }
    	
	/**
	 * Returns true when the hash of decoded entry 1, minus elapsedTime, differs from checkValue1.
	 * The result therefore depends on paint having decoded that entry and on the timer value.
	 */
	public static boolean verifyHash0()
	{
		return GameScreen.checkValue1 != hashString(stringTable[1]) - elapsedTime;
	}
	
	/**
	 * The same test as verifyHash0, applied to entry 12 and checkValue12; the int constant is
	 * widened to long for the comparison.
	 */
	public static boolean verifyHash1()
	{
		return GameScreen.checkValue12 != hashString(stringTable[12]) - elapsedTime;
	}
	
	/**
	 * The same test applied to entry 16 and checkValue16.
	 */
	public static boolean verifyHash2()
	{
		return GameScreen.checkValue16 != hashString(stringTable[16]) - elapsedTime;
	}
	
	/**
	 * Of these constants, the verify methods above read only checkValue1, checkValue12 and
	 * checkValue16.
	 */
	private static int checkValue0 = 3172577;
	private static long checkValue1 = -380046988L;
	
	private static int checkValue2 = -746064438;
	private static long checkValue3 = 1760009450L;
	
	private static int checkValue4 = 1760009450;
	private static long checkValue5 = -282501177L;	
	
	private static int checkValue6 = 19526;
	private static long checkValue7 = 456141970;	
	
	private static int checkValue8 = -531976851;
	private static long checkValue9 = 987902690;	
	
	private static int checkValue10 = -664336614;
	private static long checkValue11 = 19551;	
	
	private static int checkValue12 = 1333439271;
	private static long checkValue13 = 1181748058;	
	
	private static int checkValue14 = 19526;
	private static long checkValue15 = -1597112596;	
	
	private static int checkValue16 = 1333439271;
	private static long checkValue17 = 318171201;	
	
	private static int checkValue18 = 2041162680;
	private static long checkValue19 = 1319798952;	
	
}

/*
 * Runs a top-down maze driving game as a MIDlet: a background thread repaints a Canvas at a fixed
 * pace, and paint advances a state machine kept in work[0]. During play it calls job for one tick
 * of movement, scoring and collisions, then jobDisp to draw the scrolled field from the vmap
 * window. Nearly all state lives in the shared int array work, addressed by slot, together with
 * the 64x112 tile map, three 23x23 windows centred on the player and the redw table of red cars.
 * Key handlers only set and clear bits in work[13], and paint turns them into newly-pressed bits
 * in work[14] once per frame. Sound setting, high score and reached round persist in one 19-byte
 * record that init reads and putRS writes back.
 */
import com.lorlalin.carnavi.Sound;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Owns the tables, shared state and commands used by the inner canvas; the MIDlet lifecycle
 * methods only create, show or pause that canvas.
 */
public class RallyX extends MIDlet {
  /**
   * Created on the first startApp only; later calls just bring it back to the display.
   */
  private TestCanvas canvas = null;
  /**
   * Help menu titles; the body lines of entry k run from helptxt[helpindex[2k]] to
   * helptxt[helpindex[2k+1]].
   */
  static final String[] menustr = {	"ゲームの目的",		// 0
									"操作方法",			// 1
									"ゲームオーバー",	// 2
									"エクステンド",		// 3
									"マイカー",			// 4
									"レッドカー",		// 5
									"チェックポイント",	// 6
									"スペシャルフラッグ",// 7
									"ラッキーフラッグ"	// 8
								};
  /**
   * Inclusive first and last helptxt index for each menu entry, in pairs. Example: entry 1 spans
   * 4..31, 28 lines, the only entry long enough to scroll in the nine-line help view.
   */
  static final int[] helpindex = {	0, 3,		// ゲームの目的
									4, 31,		// 操作方法
									32, 35,		// ゲームオーバー
									36, 36,		// エクステンド
									37, 38,		// マイカー
									39, 41,		// レッドカー
									42, 45,		// チェックポイント
									46, 48,		// スペシャルフラッグ
									49, 51};	// ラッキーフラッグ
  /**
   * Help body text, one string per display row; empty strings act as spacers between sections.
   */
  static final String[] helptxt = {	"マイカーを操作して、レッドカー(敵車)や",
					   				"岩にぶつからないようにして、フィールド",
					   				"上に配置された全てのチェックポイント",
					   				"(旗)を通過しましょう。",
					   				"１．タイトル画面",
					   				"▼ソフトキー",
					   				"［スタート］…ゲームがスタートします。",
					   				"［ヘルプ］…ヘルプメニューを表示します",
					   				"",
					   				"２．ゲームプレイ画面",
					   				"▼ジョイスティック",
					   				"上下左右でマイカーを操ります。",
					   				"またはテンキー(２，８，４，６)でも操れ",
					   				"ます。",
					   				"▼煙幕噴射",
					   				"ジョイスティックの押し込み、もしくは数",
					   				"字キーの０で煙幕を噴射できます。",
					   				"▼ソフトキー",
					   				"［中断］…ゲームを中断します。",
					   				"［再開］…ゲームを再開します。",
					   				"▼戻るキー",
					   				"ゲームを終了します。",
					   				"",
					   				"３．ヘルプ画面",
					   				"▼ジョイスティック",
					   				"上下で項目の選択/スクロールをします。",
					   				"▼実行ボタン",
					   				"項目の説明を表示します。",
					   				"", 
					   				"４．各画面共通",
					   				"▼サウンド",
					   				"＊キーでサウンドをON/OFFします。",
					   				"マイカーがレッドカー(敵車)や岩にぶつか",
					   				"ると、マイカーを１台失います。",
					   				"マイカーがすべてなくなるとゲームオーバ",
					   				"ーとなります。",
					   				"２万点と８万点でマイカーが１台増えます",
					   				"プレイヤーが操作する車です。",
					   				"青色をしています。",
					   				"敵車です。赤色をしています。マイカーを",
					   				"追いかけてきます。",
					   				"ぶつかるとマイカーがやられてしまいます",
					   				"ゲームフィールド上に配置されている黄色",
					   				"の旗です。",
					   				"フィールド上の全てのチェックポイント",
					   				"(旗)を通過すると、面クリアとなります。",
					   				"Ｓの字がついたチェックポイント(旗)です",
					   				"これを通過すると、その面中のチェック",
					   				"ポイント(旗)の得点が２倍になります。",
					   				"Ｌの字がついたチェックポイント(旗)です",
					   				"通過した時点で残りＦＵＥＬ(燃料)に応じ",
					   				"てボーナス得点が入ります。",
					   				};
  /**
   * Sprite rectangles {x, y, width, height}, cut from the sprite sheet into obj[0..209] by init.
   * The y value is doubled there, so {12,6,12,12} copies from sheet point (12,12). A row's index
   * is the tile id that map, vmap and smap store.
   */
  static final int[][] tab= {{0,0,12,12},{12,0,12,12},{24,0,12,12},{36,0,12,12},{48,0,12,12},
								{60,0,12,12},{72,0,12,12},{84,0,12,12},{96,0,12,12},{108,0,12,12},
								{120,0,12,12},{132,0,12,12},{144,0,12,12},{156,0,12,12},{168,0,12,12},
								{180,0,12,12},{0,6,12,12},{12,6,12,12},{24,6,12,12},{36,6,12,12},
								{48,6,12,12},{60,6,12,12},{72,6,12,12},{84,6,12,12},{96,6,12,12},
								{108,6,12,12},{120,6,12,12},{132,6,12,12},{144,6,12,12},{156,6,12,12},
								{168,6,12,12},{180,6,12,12},{0,12,12,12},{12,12,12,12},{24,12,12,12},
								{36,12,12,12},{48,12,12,12},{60,12,12,12},{72,12,12,12},{84,12,12,12},
								{96,12,12,12},{108,12,12,12},{120,12,12,12},{132,12,12,12},{144,12,12,12},
								{156,12,12,12},{168,12,12,12},{180,12,12,12},{0,18,12,12},{12,18,12,12},
								{24,18,12,12},{36,18,12,12},{48,18,12,12},{60,18,12,12},{72,18,12,12},
								{84,18,12,12},{96,18,12,12},{108,18,12,12},{120,18,12,12},{132,18,12,12},
								{144,18,12,12},{156,18,12,12},{168,18,12,12},{180,18,12,12},{0,24,12,12},
								{12,24,12,12},{24,24,12,12},{36,24,12,12},{48,24,12,12},{60,24,12,12},
								{72,24,12,12},{84,24,12,12},{96,24,12,12},{108,24,12,12},{120,24,12,12},
								{132,24,12,12},{144,24,12,12},{156,24,12,12},{168,24,12,12},{180,24,12,12},
								{0,30,12,12},{12,30,12,12},{24,30,12,12},{53,30,12,12},{50,30,12,12},
								{60,30,12,12},{72,30,12,12},{84,30,12,12},{96,30,12,12},{108,30,12,12},
								{120,30,12,12},{132,30,12,12},{144,30,12,12},{156,30,12,12},{168,30,12,12},
								{180,30,12,12},{0,36,12,12},{12,36,12,12},{24,36,12,12},{36,36,12,12},
								{48,36,12,12},{60,36,12,12},{72,36,12,12},{84,36,12,12},{96,36,12,12},
								{108,36,12,12},{120,36,12,12},{132,36,12,12},{144,36,12,12},{156,36,12,12},
								{168,36,12,12},{180,36,12,12},{0,42,12,12},{12,42,12,12},{24,42,12,12},
								{36,42,12,12},{48,42,12,12},{60,42,12,12},{72,42,12,12},{84,42,12,12},
								{96,42,12,12},{108,42,12,12},{120,42,12,12},{132,42,12,12},{144,42,12,12},
								{156,42,12,12},{168,42,12,12},{180,42,12,12},{0,48,12,12},{12,48,12,12},
								{24,48,12,12},{36,48,12,12},{48,48,12,12},{60,48,12,12},{72,48,12,12},
								{84,48,12,12},{96,48,12,12},{108,48,12,12},{120,48,12,12},{132,48,12,12},
								{144,48,12,12},{156,48,12,12},{168,48,12,12},{180,48,12,12},{0,54,12,12},
								{12,54,12,12},{24,54,12,12},{36,54,12,12},{48,54,12,12},{60,54,12,12},
								{72,54,12,12},{84,54,12,12},{96,54,12,12},{108,54,12,12},{120,54,12,12},
								{132,54,2,2},{144,64,11,8},{155,64,11,8},{168,54,2,2},{0,60,12,16},
								{12,60,12,16},{24,60,12,16},{36,60,12,16},{48,60,12,16},{60,60,12,16},
								{72,60,12,16},{84,60,12,16},{96,60,12,16},{108,60,12,16},{120,60,12,16},
								{132,60,12,16},{144,60,24,8},{0,68,8,8},{8,68,8,8},{16,68,8,8},
								{24,68,8,8},{32,68,8,8},{40,68,8,8},{48,68,8,8},{56,68,8,8},
								{64,68,8,8},{72,68,8,8},{160,68,16,16},{176,68,10,11},{106,80,40,22},
								{0,76,136,8},{0,80,12,13},{24,80,61,15},{80,68,8,8},{88,68,8,8},
								{96,68,8,8},{104,68,8,8},{112,68,8,8},{120,68,8,8},
								{128,68,8,8},{136,68,8,8},{144,68,8,8},{152,68,8,8},{80,72,8,8},
								{88,72,8,8},{96,72,8,8},{104,72,8,8},{112,72,8,8},{120,72,8,8},
								{128,72,8,8},{136,72,8,8},{144,72,8,8},{152,72,8,8},{0,72,64,8},
								{136,76,40,8}};

  // 壁判定オフセット(0-3)、移動量 dx,dy(4,5)、向きごとの方向優先順(6-9)
  static final int[][] dirtab= {{2,0,-1,0},{0,2,0,-1},{2,1,-1,1},{1,2,1,-1},{1,0,-1,0},{0,1,0,-1},
							{0,1,3,2},{1,0,2,3},{2,3,1,0},{3,2,0,1}};

  // 岩の個数、レッドカーの個数、壁パターン
  static final int[][] rpt={{0,1,4,1,2,3,6,2,3,4,8,3,4,5,10,3,3,4,9,4,5,5,10,5,6,7,11,7,7,8,12},
							{1,2,7,2,3,4,7,3,4,5,7,4,5,6,7,3,3,4,7,4,4,5,7,5,5,6,7,6,6,7,7},
							{8,8,8,8,8,3,1,4,8,2,0,5,8,7,6,8}};
  // 旗を置かない範囲(0,1)、レッドカーの初期x座標(2)、初期y座標(3)、初期向き(4)
  static final int[][] redt={	{15,0,1},{15,50,1},
								{30,26,34,22,38,30,34},
								{104,104,104,104,104,2,2},
								{3,3,3,3,3,1,1},
								{3,0,1,-1},
								{2,2,1,1,-1}};

  /**
   * Colours as 0xRRGGBB values for Graphics.setColor.
   */
  static int COLBL= 0x000000;
  static int COLWH= 0xffffff;
  static int COLYL= 0xffff00;
  static int COLDB= 0x00000aa;
  static int COLOR= 0xFF9440;
  static int COLRD= 0xFF0000;
  /**
   * Fill colour for plain wall cells (tile 0x08), picked by the terrain pattern work[46] in 0..3.
   */
  static int[] MAPC= {0xFF0094,0x0092FF,0xFF6B00,0x24B554};

  /**
   * Read once in the TestCanvas constructor; the off-screen buffer wimg is made at this size.
   */
  static int SH, SW;
  /**
   * Pixel origin of the 228x228 scrolling field; the side panel with gauge, radar and counters
   * starts at XORG+233.
   */
  static int XORG, YORG;
  static int HSIZE,VSIZE;
  /**
   * Whole course, 64 columns by 112 rows, indexed map[x][y]. Tiles below 0x34 are walls, 0x34 is
   * road, higher values are rocks, flags and smoke. Rocks and flags fill 2x2 blocks at even
   * coordinates.
   */
  static int[][] map;
  /**
   * Tiles to draw this frame in the 23x23 window centred on the player, built by job from smap
   * over map.
   */
  static int[][] vmap= new int[23][23];
  /**
   * Tiles last drawn in each window cell; jobDisp redraws only cells whose vmap value differs, and
   * -1 forces a redraw.
   */
  static int[][] pmap= new int[23][23];
  /**
   * Overlay that moves with the view: each player step shifts it one cell the other way, so smoke
   * and score pop-ups stay fixed on the course. Non-zero entries hide the map tile beneath.
   */
  static int[][] smap= new int[23][23];

  /**
   * Twelve candidate rock sites on the half-resolution 32x56 grid, as {x, y, placed}; AreaCheck
   * counts only rows whose third value is non-zero.
   */
  static int[][] Rocks= new int[12][3];
  /**
   * Ten flags on the half-resolution grid, as {x, y, tile}; row 8 is the lucky flag and row 9 the
   * special flag. The tile is zeroed when driven over, which also hides it on the radar.
   */
  static int[][] Flags= new int[10][3];

  /**
   * Shared game state by slot: 0 selects the paint branch, 3 and 4 are player x and y in map
   * cells, 5 its heading (0 +x, 1 +y, 2 -x, 3 -y), 9 the round index, 10 the score in tens, 21
   * fuel and 32 cars left.
   */
  int[] work= new int[63];
  /**
   * Only the first work[18] rows are in use.
   */
  int[][] redw= new int[7][9]; // x,y,前回x,前回y,向き,表示向き,タイマー,種別,回避禁止

  /**
   * Course data from /map1.bin: a 16-bit start offset at byte 1, then one 248-byte block per
   * terrain pattern.
   */
  byte[] SPdata= new byte[997];

  /**
   * Set once sprites and course data are loaded; paint returns early until then.
   */
  boolean paintflag= false;
  int frame;

  Font fnt= Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  String mes2;
  /**
   * last with work[28] gates the state machine, last2 paces the run loop, stt marks the start of
   * driving for the red-car release, and mutetime holds sounds back until that time.
   */
  long last,last2,stt,mutetime;
  /**
   * Only ss[3] is read, as the prefix of the high score text.
   */
  String[] ss= new String[4];

  /**
   * Opened and closed around every access rather than kept open.
   */
  RecordStore recordStore= null;
  /**
   * The 19-byte save record: byte 2 sound on/off, 4 new-high-score flag, 5..8 high score
   * big-endian, 9 reached round, 10 launch count, 11..14 and 15..18 times in seconds.
   */
  byte[] sdata;
  Calendar calendar;
  
  /**
   * Shared source for rock and flag placement.
   */
  Random rnd;
  static int nchk;
  /**
   * Sprites 0..209 are cut from the sheet by tab; 210..213 hold four whole images.
   */
  Image[] obj;
  String mes= "";

  public RallyX() {
  }

  /**
   * Builds the canvas on the first call only, so resuming after pauseApp keeps the game as it was.
   */
  public void startApp() {
    if( canvas == null ){
      nchk= 0;
      work[60]= 478;
      work[61]= 234;
      work[9]= 0;
      work[34]= 0;
      // Lets sounds play straight away, since splay plays once the current time is at or past
      // mutetime.
      mutetime= System.currentTimeMillis();
      System.gc();
      canvas= new TestCanvas(this);
    }
    Display.getDisplay(this).setCurrent(canvas);
    canvas.repaint();
  }
  /**
   * Only during play: swaps the commands so just resume shows, and sets work[16] so paint stops
   * stepping the state machine.
   */
  public void pauseApp() {
    if(work[0]==9){
      canvas.removeCommand(startCommand);
      canvas.removeCommand(pauseCommand);
      canvas.removeCommand(helpCommand);
      canvas.removeCommand(retCommand);
      canvas.addCommand(restartCommand);
      work[16]= 1;		// 中断
    }
  }

  public void destroyApp(boolean flag) {
  }

  /**
   * Start, pause and resume share one branch in commandAction, which decides by work[0] and
   * work[16].
   */
  private Command startCommand= new Command("スタート" , Command.HELP, 1);
  private Command pauseCommand= new Command("中断" , Command.EXIT, 3);
  private Command restartCommand= new Command("再開" , Command.EXIT, 4);
  private Command helpCommand= new Command("ヘルプ" , Command.EXIT, 2);
  private Command retCommand= new Command("戻る" , Command.EXIT, 5);

  /**
   * Runs the game on its own thread: run calls repaint and serviceRepaints, and paint steps the
   * state machine into the off-screen image wimg before copying it to the screen.
   */
  private class TestCanvas extends Canvas implements CommandListener,Runnable {
    Thread th;

    /**
     * All drawing goes through g1 and reaches the screen only at the end of paint, so anything not
     * redrawn in a frame stays visible.
     */
    Image wimg;
    Graphics g1;

    /**
     * menustate 0 shows the help menu, otherwise the entry menulist is open; textcol is the first
     * visible line of that entry.
     */
    int menustate,menulist,textcol;
    Image menutmp;	// ヘルプ画面の描画用イメージ
    Graphics mg;

    /**
     * Reads the base frame time in milliseconds from an application property; the property must be
     * present and numeric, or parseInt throws.
     */
    public TestCanvas(RallyX tg) {
      SH = getHeight();
      SW = getWidth();

      work[55]= Integer.parseInt(getAppProperty("NAMCO-WTIME"));

      rnd= new Random();

      HSIZE= 290;
      VSIZE= 234;

      XORG= 173;
      YORG= 5;

      last2=0;

      // Title state; init loads the graphics only when work[0] is 2.
      work[0]= 2;
      work[57]= 0;
      work[49]= 0;

      ss[3]= "";

      ss[1]=ss[3];
      ss[2]=ss[3];

      setCommandListener(this);
      last2=System.currentTimeMillis();	// 現在の時刻を取得

      wimg= Image.createImage(SW,SH);
      g1= wimg.getGraphics();

      // Help pages are drawn into this 316x201 image, then copied into the buffer at (81,2).
      menutmp= Image.createImage(316,201);
      mg= menutmp.getGraphics();

      // Started last, after every field that run and paint use has been set.
      th= new Thread(this);
      th.start();	// スレッドを開始 
    }
    /**
     * Loads everything first, then loops forever; paintflag keeps paint idle until init has
     * finished.
     */
    public void run() {
      init(null);
      while(true){
          repaint();
          serviceRepaints();
          // Busy-waits for the frame time. During play before round index 32 it is
          // work[55]+80-(work[9]/4)*10 ms: index 0 waits 80 ms over the base and index 31 only 10
          // ms, so early rounds get faster one step every four rounds.
          if(work[0]==9&&work[9]<32){
            while(System.currentTimeMillis()-last2<work[55]+80-work[9]/4*10);
          }
          else {
            while(System.currentTimeMillis()-last2<work[55]);
          }
          // Taken after the wait, so time spent in paint counts toward the next frame.
          last2=System.currentTimeMillis();
      }
    }

    /**
     * Loads or creates the save record, updates the launch count and time, then loads sprites and
     * course data and allocates map; the Graphics argument is not read.
     */
    public void init(Graphics g) {
        int tn,st1;

        // Minimum high score from a property, divided by 10 because scores are kept in tens.
        work[56]= Integer.parseInt(getAppProperty("NAMCO-MINHI"))/10;

        work[11]= work[56];
        work[62]= 0;

        tn= 0;

        try {
          recordStore = RecordStore.openRecordStore("RallyX", true);
          // Zero records, or a failed open, is treated as the first launch.
          tn=recordStore.getNumRecords();
          recordStore.closeRecordStore();
        }
        catch(RecordStoreException e ) {
        }
        st1= (int) (System.currentTimeMillis()/1000);	// 以後１秒単位とする
        calendar= Calendar.getInstance();

        // First launch: builds a record with sound on and zeros elsewhere, then adds it as record
        // 1.
        if(tn==0){
          sdata= new byte[19];
          sdata[0]= (byte) (calendar.get(Calendar.YEAR)%100);		// 作成年
          sdata[1]= (byte) (calendar.get(Calendar.MONTH));			// 作成月
          sdata[2]= 1;			// サウンドON/OFF
          sdata[3]= 89;			// 'Y'
          for(tn=4;tn<19;tn++){
            sdata[tn]=0;
          }
          putRSint(11,st1);		// 時刻
          putRSint(15,st1);		// 時刻
          sdata[10]= 0;			// 起動回数

          try {

              recordStore = RecordStore.openRecordStore("RallyX", true);
              recordStore.addRecord(sdata,0,19);
              recordStore.closeRecordStore();
          }
          catch(RecordStoreException e ) {
          }
        }
        try {

            recordStore = RecordStore.openRecordStore("RallyX", true);
            // Record 1 is the only record read or written.
            sdata= recordStore.getRecord(1);
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e ) {
        }
        // Stored high score; it is raised to the property minimum below.
        work[11]= getRSint(5); // ハイスコア

        work[51]= sdata[9];	// 到達面

        // At least round index 7 is always selectable, so a fresh record can pick rounds 1 to 8 in
        // round select.
        if(work[51]<7) work[51]= 7;
        if(work[11]<work[56]) work[11]= work[56];	// ハイスコアの下限
        // The launch counter stops at 100 instead of running on into the signed byte limit.
        sdata[10]++;
        if(sdata[10]>=100) sdata[10]=100;

        sdata[4]= 0;

        // Only the second time field is refreshed each launch; bytes 11..14 keep the first-launch
        // time.
        putRSint(15,st1);
        putRS();

	if(work[0]==2){
	  try{
	    Image img;
	    img= Image.createImage("/png/rx00navi.png");
	    System.gc();
	    obj= new Image[214];

	    for(tn=0;tn<210;tn++){
		// Copies one sheet rectangle into its own image by drawing the sheet at a negative offset;
		// the sheet y is tab[1]*2.
		obj[tn]= Image.createImage(tab[tn][2],tab[tn][3]);
		obj[tn].getGraphics().drawImage(img,-tab[tn][0],-tab[tn][1]*2,Graphics.TOP|Graphics.LEFT);
	    }
	    obj[210]= Image.createImage("/png/NewRally-X_logo_L.png");
	    obj[211]= Image.createImage("/png/NewRally-X_logo_S.png");
	    obj[212]= Image.createImage("/png/cat.png");
	    obj[213]= Image.createImage("/png/namco_logo_089.png");
	    System.gc();

	    // readFully needs all 997 bytes; a short file throws, and the empty catch also covers
	    // image loading.
	    InputStream is= this.getClass().getResourceAsStream("/map1.bin");
	    new DataInputStream(is).readFully(SPdata);
	    is.close();
	  }catch(Exception e){}
	  paintflag= true;

	  // The course grid is filled in state 4 of paint.
	  map= new int[64][112];
	  work[10]= 0; // スコア
	  work[28]= 0;
	  work[16]= 0;
	}
    }

    /**
     * Writes the whole in-memory record back as record 1; errors are ignored, so a failed save
     * changes only the in-memory copy.
     */
    private void putRS(){
      try {
	  recordStore = RecordStore.openRecordStore("RallyX", true);
	  recordStore.setRecord(1,sdata,0,19);
	  recordStore.closeRecordStore();
      }
      catch(RecordStoreException e ) {
      }
    }

    /**
     * Stores n big-endian in sdata[ofs..ofs+3]. Example: 0x01020304 gives bytes 1, 2, 3, 4 in that
     * order.
     */
    private void putRSint(int ofs,int n){
	sdata[(ofs+3)]= (byte) n;
	n= n >> 8;
	sdata[(ofs+2)]= (byte) n;
	n= n >> 8;
	sdata[(ofs+1)]= (byte) n;
	n= n >> 8;
	sdata[(ofs)]= (byte) n;
    }

    /**
     * Reads four bytes from n as a big-endian int; the first byte is not masked, so its sign
     * carries into the result and negative values round-trip with putRSint.
     */
    private int getRSint(int n){
      int m;
      m= sdata[n++]<<8 | (sdata[n++]&255);
      m= m<<8 | (sdata[n++]&255);
      m= m<<8 | (sdata[n++]&255);
      return m;
    }

    /**
     * Big-endian signed 16-bit value from b[n] and b[n+1].
     */
    private int getBAshort(byte b[],int n){
      return (short) ((b[n++]<<8) | (b[n++]&255));
    }
    /**
     * Advances the game one tick and builds vmap. When work[30] is above 3 it steers and moves the
     * player, scores flags and checks rocks; it then assembles the view, lays smoke, moves red
     * cars by a speed accumulator, turns car sprites, resolves contacts and burns fuel. Callers
     * follow it with jobDisp.
     */
    public void job(){

      int i,j,m,n,p,q,b1,b2,x,y,keyin,cnrflag,dir,movetf,loopcnt;
      int nx,ag,tx,ty,dx,dy,tn,car[];
      int successflag;

      keyin= work[13];	// 入力中のキー
      x= work[3];		// 自車のx座標
      y= work[4];		// 自車のy座標
      dir= work[5];		// 自車の向き
      nx= -1;
      dx= 0;
      dy= 0;

      // Only while driving (work[30] 4); the setup and crash calls go straight to building the
      // view.
      if(work[30]>3){

	m= 1;
	ag= 0;
	cnrflag= 0;

	// Turns are taken only on even coordinates, when the car sits squarely on a block. Later key
	// tests win, so right beats left, left beats down and down beats up, and the current heading
	// is never requested.
	if((x&1)==0&&(y&1)==0){
	  if((keyin&1)!=0&&work[5]!=3) nx= 3;
	  if((keyin&2)!=0&&work[5]!=1) nx= 1;
	  if((keyin&4)!=0&&work[5]!=2) nx= 2;
	  if((keyin&8)!=0&&work[5]!=0) nx= 0;

	  if(nx==dir) nx= -1;

	  // A requested turn is taken only if open. cnrflag marks a quarter turn, not a reversal:
	  // heading 0 to 1 gives (1-0)&3=1, a corner, while 0 to 2 gives 2.
	  if(nx!=-1&&WallCheck(x,y,nx)){
	    if(((nx-dir)&3)!=2){
              cnrflag=1;
            }
	    dir= nx;
	  }
        }

        // Fire with no smoke load left, outside special rounds ((work[9]&3)==2), loads three smoke
        // drops.
        if ((keyin & 0x10000) != 0 && work[20] == 0 && (work[9] & 3) != 2) {
            work[20] = 3;
        }

	// 進めるまで向きを変える
	while(m!=0){
	  // Turns until the way ahead is open. Without a turn request it tries one quarter turn up,
	  // then the opposite quarter turn: heading 0 blocked tries 1, then 1+2=3. A requested but
	  // blocked turn jumps straight to the reverse.
	  if(WallCheck(x,y,dir)){
	    m= 0;
	    continue;
	  }
	  if(nx==-1&&ag!=1){
	    dir= dir+1;
	    ag= 1;
          } else {
	    dir= dir+2;
	    ag=0;
	    nx= -1;
	  }
	  dir= dir&3;
        }

	work[5]= dir;

	movetf = 0;

	// With fuel the car moves every tick; with an empty tank only when work[19]&3 is 0, every
	// fourth frame.
	if(work[21]!=0||(work[19]&3)==0){

          movetf = 1;

	  dx= dirtab[4][dir];
	  dy= dirtab[5][dir];

          // While fuelled, every other quarter turn (even work[47]) moves two cells in one tick.
          if ((cnrflag == 1) && (work[21] != 0)) {
            if ((work[47] & 1) == 0) {
		movetf = 2;
            }

            work[47]++;
	  }
        }

        // Each step moves the player one cell and scrolls smap one cell the other way, clearing
        // the row or column that comes in, so overlay items keep their course position.
        for (m = 0; m < movetf; m++) {
            work[3] += dx;
            work[4] += dy;
            switch (dir) {
		case 0:
		  for (p = 0; p < 23; p++) {
		    for (q = 1; q < 23; q++) {
		      smap[q - 1][p] = smap[q][p];
                    }
		    smap[22][p] = 0;
                }
		  break;

		case 1:
		  for (p = 0; p < 23; p++) {
		    for (q = 1; q < 23; q++) {
		      smap[p][q - 1] = smap[p][q];
                    }
		    smap[p][22] = 0;
                }
		  break;

		case 2:
		  for (p = 0; p < 23; p++) {
		    for (q = 22; q > 0; q--) {
		      smap[q][p] = smap[q - 1][p];
                    }
		    smap[0][p] = 0;
                }
		  break;

		case 3:
		  for (p = 0; p < 23; p++) {
		    for (q = 22; q > 0; q--) {
		      smap[p][q] = smap[p][q - 1];
                    }
		    smap[p][0] = 0;
                }
		  break;
            }
        }
	tx= work[3];
	ty= work[4];

	successflag= 0; // 1:チェックポイント通過 2:ラッキーフラッグ通過

	// The special flag sets the doubling flag before scoring, so it is itself worth double; its
	// sound is skipped when it is the tenth flag.
	if(map[tx][ty]==0x41){

	  if(work[33]!=9){
	    splay(26);
          }

	  work[26]= 1;
	  successflag= 1;
        }

	// Lucky flag: scores like a checkpoint and starts the fuel bonus below.
	if(map[tx][ty]==0x45){
	  successflag= 2;
        }

	if(map[tx][ty]==0x3d){

	  if(work[33]!=9){
	    splay(25);
          }

	  successflag= 1;
        }

	// Compares on the half-resolution grid, so tx/2 and ty/2 match flag coordinates; the zero tile
	// hides the flag on the radar.
	for(m=0;m<10;m++){
	  if(Flags[m][0]==tx/2&&Flags[m][1]==ty/2){
	    Flags[m][2]= 0;
          }
        }

	// Points are work[27]*10 in tens, doubled after the special flag. Example: the third flag
	// (work[27]=3) after the special flag adds 60, shown as 600 with the panel's fixed trailing
	// zero.
	if(successflag!=0){	// チェックポイント通過

	  tn= work[27]*10;	// チェックポイント基本得点

	  if(work[26]==1){
	    tn*=2;
          }
	  work[10]+= tn;
	  work[12]= 1;

	  // Clears the flag from the course and shows its points in the overlay at the player: the
	  // first tile follows work[27], the second differs on the tenth flag, and the lower two show
	  // only when doubled.
	  setMap(map,tx,ty,0x34);
	  smap[11][11]= 0x48+work[27];
	  b1= 0x53;
	  if(work[27]==10) b1= b1 + 1;
	  smap[12][11]= b1;
	  b1= 0x55;
	  b2= 0x56;
	  if(work[26]==0){
	    b1= 0x34;
	    b2= 0x34;
          }
	  smap[11][12]= b1;
	  smap[12][12]= b2;

	  work[27]+= 1;
	  work[33]+= 1;

	  // The tenth flag ends the round through state 6, and work[43]=2 makes state 10 run the fuel
	  // bonus first. A lucky flag starts the bonus at once and saves fuel in work[44] to restore
	  // afterwards.
	  if(work[33]==10){
	    work[0]= 6;	// 面クリア
	    work[43]= 2;
          }
	  else {
            if (successflag == 2) {
              work[43] = 1;
              work[44] = work[21];
            }
          }
        }

	// A rock under the block's top-left or bottom-right cell costs a car through state 7.
	if((map[tx][ty]>=0x35&&map[tx][ty]<=0x38)||(map[tx + 1][ty + 1] >= 0x35 &&map[tx + 1][ty + 1] <= 0x38)){
	  work[0] = 7;
        }
      }
      // Window cell (q,p) shows course cell (x+q-11, y+p-11), so the player sits at (11,11).
      // Off-course cells get a repeating 2x2 wall set chosen by terrain and parity: i=-1 counts as
      // odd and adds 1, j=-2 is even and adds 0.
      for (p = 0; p < 23; p++) {
	for (q = 0; q < 23; q++) {
          if (smap[q][p] != 0) {
            vmap[q][p] = smap[q][p];
          } else {
            i = q + work[3] - 11;
            j = p + work[4] - 11;
	    if(i<0||i>=64||j<0||j>=112){
	      b1= 0x24+work[46]*4;
	      if((i&1)==1) b1++;
	      if((j&1)==1) b1+=2;
	      vmap[q][p]= b1;
            }
	    else {
	      vmap[q][p] = map[i][j];
            }
          }
        }
      }

      // Offset to the block just behind the player, two cells against this tick's movement; zero
      // when it did not move.
      m = -dx * 2;
      n = -dy * 2;

      car= new int[13];

      // With an empty tank the smoke load is lost, and on special rounds work[45] becomes 2, so
      // red cars there chase only once fuel runs out.
      if (work[21] == 0) {
	work[20]= 0;
        if ((work[9] & 3) == 2){
          work[45] = 2;
        }
      }

      // Smoke is laid only with the player on an even block and all four cells behind it plain
      // road. It goes into vmap for this frame and smap to persist, uses one load and burns 2
      // fuel, floored at 0.
      if (work[20] != 0 && (work[3] & 1) == 0 && (work[4] & 1) == 0 && vmap[11 + m][11 + n] == 0x34 && vmap[11 + m + 1][11 + n] == 0x34 && vmap[11 + m][11 + n + 1] == 0x34 && vmap[11 + m + 1][11 + n + 1] == 0x34) {

        setMapS(vmap,11+m,11+n,0x39);
	setMapS(smap,11+m,11+n,0x39);
	work[20]--;
	splay(27);

	work[21]= work[21] - 2;
	if(work[21]<0)	  work[21]= 0;
      }

      // Red cars step each time the accumulator passes 256; per frame it gains 246+work[34]*3/2,
      // plus 8 after five flags. Example: work[34]=0 gives 246, one step most frames with a skip
      // about every 26; work[34]=10 after five flags gives 269, an extra step about every 20.
      if (work[45] != 0) {

	work[48]= work[48]+246+work[34]*3/2;	// work[34]=面
	if(work[33]>=5) work[48]+=8;
        while(work[48]>=256){
          work[48]-= 256;
          for(n=0;n<work[18];n++){
              car[0] = redw[n][0];
              car[1] = redw[n][1];
              car[2] = redw[n][4];
              car[3] = work[3] - car[0]; // xx
              car[4] = work[4] - car[1]; // yy

              // Chase steering runs only once released (work[45] 2), for a car that is not
              // spinning or stunned and sits on an even block.
              if (work[45] != 1 && redw[n][6] == 0) {

              if ((car[0] & 1) == 0 && (car[1] & 1) == 0) {
                // Lead is 2 within 19 cells on both axes, 6 otherwise. Even-numbered cars always
                // aim ahead; odd ones only at lead 2, and car 3 never. Aiming subtracts the car's
                // own heading times the lead from the gap to the player.
                m = 6;

                if (Math.abs(car[3]) < 19 && Math.abs(car[4]) < 19) {
                  m = 2;
                }

                if (m == 2 && n != 3 || (n & 1) == 0) {
                  car[3] = car[3] - dirtab[4][car[2]] * m;
                  car[4] = car[4] - dirtab[5][car[2]] * m;
                }

		// Two steering passes normally, one when close on both axes (under 8) or at lead 6; the
		// second pass reconsiders from the heading the first chose.
		loopcnt= 2;
		if(Math.abs(car[3])<8&&Math.abs(car[4])<8||m==6){
		  loopcnt--;
		}
		for(p=0;p<loopcnt;p++){
                  // Within 2 cells on both axes no steering happens. m is the heading along the
                  // larger gap, q along the other; each is taken only if open and not a reversal.
                  // Example: player 10 cells toward +x and 3 toward -y gives m=0, then q=3.
                  if (Math.abs(car[3]) > 2 || Math.abs(car[4]) > 2) {
                    if (Math.abs(car[3]) > Math.abs(car[4])) {
                      m = 2;
                      if (car[3] >= 0) {
                        m = 0;
                      }
                      q = 3;
                      if (car[4] >= 0) {
                        q = 1;
                      }
                    } else {
                      m = 3;
                      if (car[4] >= 0) {
                        m = 1;
                      }
                      q = 2;
                      if (car[3] >= 0) {
                        q = 0;
                      }
                    }
		    // m, q の順に判定
                    successflag= 1;
                    if (((car[2] & 1) != (m & 1) || car[2] == m) && WallCheck(car[0], car[1], m)) {
                      successflag = 0;
                      car[2] = m;
                    }
                    if (successflag == 1) {
                      if (((car[2] & 1) != (q & 1) || car[2] == q) && WallCheck(car[0], car[1], q)) {
                        ag = 0;
                        car[2] = q;
                      }
                    }
                  }
		}
              }
              // dirtab[6+d] lists the headings to try from heading d, straight first and reversal
              // last. The car takes the first open one and moves one cell; if all four are closed
              // it stays put.
              for(m=0;m<4;m++){
                redw[n][4]= dirtab[6+car[2]][m];
                if(WallCheck(car[0],car[1],redw[n][4])){
                  car[0] = car[0] + dirtab[4][redw[n][4]];
                  car[1] = car[1] + dirtab[5][redw[n][4]];
                  break;
                }
              }
              redw[n][0]= car[0];
              redw[n][1]= car[1];

              // A car over a rock that is not already timed spins 8 ticks as kind 3 and is
              // shielded from car contact for 4 counts.
              if (((map[car[0]][car[1]] >= 0x35 && map[car[0]][car[1]] <= 0x38)
                  || (map[car[0] + 1][car[1] + 1] >= 0x35 && map[car[0] + 1][car[1] + 1] <= 0x38))
                  && redw[n][6] == 0) {	// 岩に衝突
                redw[n][6] = 8; // 時間
                redw[n][7] = 3; // 種別
                redw[n][8] = 4; // 連続回避禁止
              }
            }
          }
	}
      }

      // Skipped before driving starts and in the clear state; otherwise updates sprites and
      // contacts.
      if (work[30] == 0 || work[0] == 6) {
      } else {
	// Turns the eight-step display heading one step toward twice the move heading. Example:
	// display 6 with heading 0 gives (0-6)&7=2, so it steps to 7 and then 0; a difference of 6 or
	// 7 steps down instead.
	m = (work[5] * 2 - work[6]) & 7;
        if (m > 5) {
          work[6] = (work[6] - 1) & 7;
        } else if (m != 0) {
          work[6] = (work[6] + 1) & 7;
        }

	// Each display heading uses four consecutive tiles from 0x5B, written as a 2x2 block at the
	// window centre.
	b1 = 0x5B + work[6] * 4;
        setMapS(vmap,11,11,b1);

        for(n=0;n<work[18];n++){
	  // Touching under 2 cells on both axes costs a car, except once all ten flags are taken; the
	  // loop stops here either way.
	  if(work[0]==9&&work[45] != 0&& Math.abs(work[3] - redw[n][0]) < 2&& Math.abs(work[4] - redw[n][1]) < 2){
	    if(work[33]!=10){
	      work[0]= 7;	// ミス
	    }
	    break;
          }
          for (m = n + 1; m < work[18]; m++) {
            // Two cars touching: the first spins 24 ticks, the second 16 if free, both kind 1, so
            // they reverse when done.
            if (redw[n][6] == 0 && redw[n][8] == 0&& Math.abs(redw[n][0] - redw[m][0]) < 2&& Math.abs(redw[n][1] - redw[m][1]) < 2) {
              redw[n][6] = 24;
              redw[n][7] = 1;
              if (redw[m][6] == 0) {
                redw[m][6] = 16;
                redw[m][7] = 1;
              }
            }
          }

          if (redw[n][8] != 0) {
            redw[n][8]--;
          }
          // Only cars within -11..10 cells of the player on both axes are drawn and tested against
          // smoke.
          x = redw[n][0] - work[3];
          y = redw[n][1] - work[4];
          if (x >= -11 && x < 11 && y >= -11 && y < 11) {
            x = x + 11;
            y = y + 11;

            // Smoke in either diagonal cell of the block stuns a free car on an even block for 64
            // ticks as kind 2, which does not reverse afterwards.
            if ((smap[x][y] >= 0x39 && smap[x][y] <= 0x3c)
                || (smap[x + 1][y + 1] >= 0x39 && smap[x + 1][y + 1] <= 0x3c)) {	// 煙幕をくらった
              if ((redw[n][0] & 1) == 0 && (redw[n][1] & 1) == 0&& redw[n][6] == 0) {
                redw[n][6] = 64;
                redw[n][7] = 2;
              }
            }

            // While timed, the display heading follows the timer, so the car spins through all
            // eight sprites; otherwise it turns back one step per tick as the player's does.
            if (redw[n][6] != 0) {
              redw[n][5] = (redw[n][4] * 2 + redw[n][6]) & 7;
            } else {
              m = (redw[n][4] * 2 - redw[n][5]) & 7;
              if (m > 5) {
                redw[n][5] = (redw[n][5] - 1) & 7;
              } else if (m != 0) {
                redw[n][5] = (redw[n][5] + 1) & 7;
              }
            }

            b1 = 0x7B + redw[n][5] * 4;
	    setMapS(vmap,x,y,b1);

	    // On the last stun tick the smoke under the car is removed from smap.
	    if(redw[n][6]==1&&redw[n][7]==2){
	      setMap(smap,x,y,0);		// 煙幕を消去
            }
          }

          // Reverses the heading at the end of a rock or contact spin; ^2 swaps 0 with 2 and 1
          // with 3.
          if (redw[n][6] != 0) {
            redw[n][6]--;
            if (redw[n][6] == 0 && redw[n][7] != 2) {
              redw[n][4] = redw[n][4] ^ 2;	// 向きを反転
            }
          }
        }
            // During the crash call the player block shows the crash tiles.
            if(work[30]==2) setMapS(vmap,11,11,0x57); // クラッシュ表示
      }
      // Fuel drops by one every third call, with work[22] counting 2, 1, 0; this runs on every
      // call, not only while driving.
      if (work[22] == 0) {
	work[22] = 3;
        if (work[21] > 0) {
          work[21] = work[21] - 1;        }
        }
	work[22]--;	// 燃料減少タイマー
    }
    /**
     * Draws the fuel gauge and each window cell 2..20 whose tile changed; the outer ring of vmap
     * is never drawn. Cell (i,j) lands at XORG+12*(i-2), YORG+12*(j-2), covering 228 pixels.
     */
    public void jobDisp(Graphics g) {
	int i,j,m,b1,b2;

	g.setColor(COLBL);
	// Gauge width out of 60 pixels: 269 fuel gives 59, 135 gives 30.
	m= work[21]*60/270; // 燃料割合

	// The warning sound plays only on the frame the gauge turns from yellow to red, below 48 fuel.
	if(work[21]<48){	// 残量が少なければゲージを赤に
	  if(work[59]==COLYL) splay(29);
	  work[59]= COLRD;
	}
	else {
	  work[59]= COLYL;
	}

	if(m<60) g.fillRect(XORG+235,YORG+65,60-m,6);
	  g.setColor(work[59]);
	  g.fillRect(XORG+235+60-m,YORG+65,m,6);

	// Wall tiles 0..8 have four sets of nine sprites; a1 picks the set with the same formula as
	// work[46].
	int a1=(work[9]+1)/4;	// 面により地形パターン変化
	a1=a1&3;
	for(j=2;j<21;j++){
	  for(i=2;i<21;i++){
	    b1= vmap[i][j];
	      if(b1!=pmap[i][j]){
		// Plain wall and road are colour fills rather than sprites.
		if(b1==0x08){
		  g.setColor(MAPC[work[46]]);
		  g.fillRect(XORG+i*12-24,YORG+j*12-24,12,12);
		}
		else {
		  if(b1==0x34){
		    g.setColor(COLOR);
		    g.fillRect(XORG+i*12-24,YORG+j*12-24,12,12);
		  }
		  else {
		    b2= b1;
		    if(b2<9) b2=b2+a1*9;
		    g.drawImage(obj[b2],XORG+i*12-24,YORG+j*12-24,Graphics.TOP|Graphics.LEFT);
		  }
		}
		pmap[i][j]= b1;
	      }
	  }
	}

        if(work[30]==3){
          g.drawImage(obj[184],102+XORG,109+YORG,Graphics.TOP|Graphics.LEFT);
        }
  }

    /**
     * Writes one tile into the 2x2 block at (x,y); the caller keeps x+1 and y+1 in range.
     */
    public void setMap(int[][] sr,int x,int y,int b1){
      sr[x][y]= b1;
      sr[x+1][y]= b1;
      sr[x][y+1]= b1;
      sr[x+1][y+1]= b1;
    }

    /**
     * Writes four consecutive tiles: b1 top-left, b1+1 top-right, b1+2 bottom-left, b1+3
     * bottom-right.
     */
    public void setMapS(int[][] sr,int x,int y,int b1){

      sr[x][y]= b1++;
      sr[x+1][y]= b1++;
      sr[x][y+1]= b1++;
      sr[x+1][y+1]= b1++;
    }

    /**
     * True when a block at (x,y) can move one cell in heading d: the two cells it would enter must
     * lie in the 64x112 course and be road or above (0x34). Example: heading 0 from (30,100) tests
     * (32,100) and (32,101).
     */
    public boolean WallCheck(int x,int y,int d){

      boolean b1;
      int ax,ay,bx,by;

      b1= true;

      ax= x + dirtab[0][d];
      ay= y + dirtab[1][d];
      bx= x + dirtab[2][d];
      by= y + dirtab[3][d];

      if(ax<0||ax>=64||ay<0||ay>=112){
	b1= false;
      }
      else {
        if(bx<0||bx>=64||by<0||by>=112){
          b1= false;
        }
	else {
	  if(map[ax][ay]<0x34||map[bx][by]<0x34){
	    b1= false;
          }
        }
      }

      return b1;
    }

    /**
     * Runs once per frame: computes key edges, redraws the panel on request, steps the state
     * machine when unpaused and due, runs the fuel bonus, radar, sound toggle and score, then
     * copies wimg to the screen.
     */
    protected void paint(Graphics g) {

        if(paintflag==false) return;

        int j,k,i,n,m,p,q,b1,ag;

        g1.setFont(fnt);

        // work[14] gets keys newly pressed since the previous frame; the command bit is cleared
        // after, so it lasts one frame.
        work[14]= (work[13]^work[15])&work[13];
        work[15]= work[13];
        work[13]&= ~0x00020000;

	// Full redraw of panel, gauge, sound icon, high score and cars left; setting pmap to -1 makes
	// jobDisp redraw every window cell.
	if(work[49]==1){
          g1.setColor(COLBL);
          g1.fillRect(0,0,SW,SH);
          g1.setColor(COLDB);

          g1.fillRect(XORG+233,YORG+80,64,112);
          jobDisp(g1);
	if(sdata[2]==1)	  g1.drawImage(obj[182],XORG+281,YORG+40,Graphics.TOP|Graphics.LEFT);		// サウンドＯＮ/ＯＦＦ

	g1.drawImage(obj[198],XORG+289,YORG+24,Graphics.TOP|Graphics.LEFT);
	g1.drawImage(obj[187],XORG+235,YORG+56,Graphics.TOP|Graphics.LEFT);

	drawHi(g1);

	DispRemain(g1,work[32]);

	work[12]= 1;

	for(j=2;j<21;j++){
	  for(i=2;i<21;i++){
	    pmap[i][j]= -1;
	  }
	}
	work[49]= 0;
      }
      // Steps only when not paused and work[28] ms have passed since the last step; each step
      // resets the delay to 0 unless it sets one.
      if(work[16]==0&&System.currentTimeMillis()>=last+work[28]){

	work[58]= work[9];	// 直前の面

	work[28]= 0;
	last= System.currentTimeMillis();

	switch(work[0]){
  	  // Title: sets the commands and draws the screen, then falls into case 21 with no break to
  	  // start the animation.
  	  case 2:
	    work[12]= 0;
	    work[50]= 0;
	    removeCommand(pauseCommand);
	    removeCommand(restartCommand);
	    removeCommand(retCommand);
	    addCommand(startCommand);
	    addCommand(helpCommand);

	    g1.setColor(COLOR);
	    g1.fillRect(0,0,SW,SH);

	    g1.drawImage(obj[210],138,10,Graphics.TOP|Graphics.LEFT);

	    g1.setColor(COLWH);
	    g1.drawString("(C)1980,1981,2001,2003 ACME GAMES CO.",106,132,Graphics.TOP|Graphics.LEFT);
	    g1.drawString("ALL RIGHTS RESERVED",162,156,Graphics.TOP|Graphics.LEFT);
	    work[57]= 0;
	    work[0]= 21;

	  // Animation in 19 steps, 20 ms apart: each step paints over the previous column, leaving
	  // sprites 159..170 behind for steps 5 to 16, and draws the car one 12-pixel column further
	  // right; then state 3 waits.
	  case 21:

	    if(work[50]>1){
	      g1.setColor(COLOR);
	      g1.fillRect(130+(work[50]-2)*12,187,12,24);
	      if(work[50]>=5&&work[50]<17){
		g1.drawImage(obj[154+work[50]],130+(work[50]-2)*12,191,Graphics.TOP|Graphics.LEFT);
              }
	    }

	    if(work[50]>0&&work[50]<18){
	      g1.drawImage(obj[91],130+(work[50]-1)*12,187,Graphics.TOP|Graphics.LEFT);
	      g1.drawImage(obj[93],130+(work[50]-1)*12,199,Graphics.TOP|Graphics.LEFT);
            }
	    if(work[50]<17){
	      g1.drawImage(obj[92],130+work[50]*12,187,Graphics.TOP|Graphics.LEFT);
	      g1.drawImage(obj[94],130+work[50]*12,199,Graphics.TOP|Graphics.LEFT);
            }
	    work[50]++;
	    if(work[50]==19){
	      work[0]= 3;
            }
	    work[28]= 20;
	    break;

	  // The pound key opens round select.
	  case 3:
	    if((work[14]&0x00008000)!=0){	// ROUND SELECT
	      work[0]= 24;
	      work[49]= 1;
	      removeCommand(helpCommand);
	      addCommand(retCommand);
	    }
	    break;

	  // Round setup: player at (30,100) heading -y, fuel by round (269 below index 47, 135 from
	  // 62, else 240), counters reset, then course, rocks and flags when work[31] is below 2.
	  case 4:
	    work[3]= 30;
	    work[23]= 30;
	    work[4]= 100;
	    work[24]= 100;
	    work[5]= 3;
	    work[6]= 6;
	    work[7]= -1;
	    work[19]= 0;
	    work[20]= 0;
	    if(work[9]<47)  work[21]= 269;
	    else {
	      if(work[9]>=62){
		work[21]= 135;
	      }
	      else {
		work[21]= 240;
	      }
            }
	    work[22]= 0;
	    work[26]= 0;
	    work[27]= 1;
	    work[30]= 0;
	    work[45]= 0;
	    work[47]= 0;
	    work[48]= 0;
	    work[52]= 0;
	    work[53]= 0;
	    work[46]= (work[9]+1)/4;	 // 地形パターン変え
	    work[46] &= 3;

	    g1.setColor(COLDB);
	    g1.fillRect(XORG+233,YORG+80,64,112);

	    DispRemain(g1,work[32]);

	    // Only a new game (work[31] 0) waits 2 s with the start tune.
	    if(work[31]==0){
		work[28]= 2000;
		splay(24);
            }

	    // work[31] 2, a retry after a crash, keeps course, rocks and taken flags as they were.
	    if(work[31]<2){
	      // Each bit is one 2x2 course block, set meaning wall, except on round index 62 where all
	      // is road. Four bytes cover a row pair of 64 cells, so 56 pairs use 224 bytes, then 24
	      // rock bytes: 248 per terrain.
	      p= getBAshort(SPdata,1)+(work[46]*248);
	      for(i=0;i<112;i+=2){
		for(j=0;j<64;j+=16){
		  b1= SPdata[p];
		  p++;
		  for(k=0;k<16;k+=2){
		    m= 0x34;
		    if((b1&0x80)!=0){
		      m= 0x08;
		      if(work[9]==62) m= 0x34;
                    }
		    b1= b1<<1;	// 岩データ
		    setMap(map,j+k,i,m);
                  }
                }
              }

	      // Shapes walls: k gains 1, 2, 4 or 8 when the cell above, below, left or right is off
	      // the course or not road, and rpt[2][k] picks the wall tile. Example: a wall cell with
	      // road on all four sides gives k 0 and tile 8.
	      for(i=0;i<112;i++){
		for(j=0;j<64;j++){
		  k= 0;
		  if(map[j][i]==0x08){
		    if(i==0) k= k+1;
		    else {
		      if(map[j][i-1]!=0x34) k= k+1;
                    }
		    if(i==111) k= k+2;
		    else {
		      if(map[j][i+1]!=0x34) k= k+2;
		    }
		    if(j==0) k= k+4;
		    else {
		      if(map[j-1][i]!=0x34) k= k+4;
		    }
		    if(j==63) k= k+8;
		    else {
		      if(map[j+1][i]!=0x34) k= k+8;
		    }
		    map[j][i]= rpt[2][k];
                  }
                }
              }

	      // Twelve rock sites follow the block bits, read as signed bytes.
	      for(i=0;i<12;i++){
		Rocks[i][0]= SPdata[p++];
		Rocks[i][1]= SPdata[p++];
		Rocks[i][2]= 0;
              }

	      // Places work[25] rocks at distinct random sites; hitting a used site adds one to i, so
	      // the loop retries until enough are placed.
	      work[25]= rpt[0][work[34]];
              for(i=work[25]-1;i>=0;i--){
		m= Math.abs(rnd.nextInt())%12;
		if(Rocks[m][2]==0){
		  Rocks[m][2]= 1;
		  setMapS(map,Rocks[m][0]*2,Rocks[m][1]*2,0x35);
		}
		else i++;
              }

	      // Flags: a random half-grid point is kept only if more than 3 from every rock, more than
	      // 4 from earlier flags, more than 5 from the two redt zones, and on road. The tenth is
	      // the special flag, the ninth the lucky one.
	      for(q=0;q<10;){
		j= rnd.nextInt()&0x001f;	// 0..31
		k= Math.abs(rnd.nextInt())%56;	// 0..55

		Flags[q][0]= j;
		Flags[q][1]= k;
		if(AreaCheck(Rocks,12,3,j,k)&&AreaCheck(Flags,q,4,j,k)&&AreaCheck(redt,2,5,j,k)){
		  m= j*2;
		  n= k*2;
		  if(map[m][n]==0x34){
		    if(q==9) b1= 0x41; // スペシャルフラッグ
		    else {
		      if(q==8) b1= 0x45; // ラッキーフラッグ
		      else {
                        b1= 0x3d;
                      }
                    }
		    Flags[q][2]= b1;
		    setMapS(map,m,n,b1);

		    q++;
		  }
	        }
	      }

	    }

	    // Red cars start from redt rows 2..4, with display heading twice the move heading.
	    work[18]= rpt[1][work[34]];
	    for(n=0;n<work[18];n++){
	      redw[n][0]= redt[2][n];
	      redw[n][2]= redt[2][n];
	      redw[n][1]= redt[3][n];
	      redw[n][3]= redt[3][n];
	      redw[n][4]= redt[4][n];
	      redw[n][5]= redt[4][n]<<1;

	      redw[n][6]= 0;
	      redw[n][8]= 0;
            }

	    // Clears the overlay and forces a full window draw.
	    for(j=0;j<23;j++){
	      for(i=0;i<23;i++){
	        smap[i][j]= 0;
	        pmap[i][j]= -1;
              }
            }

	    // Builds and draws the first view; work[30] 0 means no movement and no car sprites.
	    job();
	    jobDisp(g1);

            work[0]= 5;
            work[57]= 1;
	    break;

	  // Shows reserve cars, one fewer than the total, and waits 2 s, or 3.5 s on a new game; job
	  // draws sprites but does not move them yet.
	  case 5:
	    DispRemain(g1,work[32]-1);	// マイカー残数
	    work[28]= 2000;	// 開始画面

	    if(work[31]==0) work[28]= 3500;
	    work[30]= 1;
	    job();
	    jobDisp(g1);
	    work[0]= 8;
	    break;

	  // Round clear: plays the tune and waits 2.5 s.
	  case 6:
	    splay(30);
	    work[0]= 10;
	    work[28]= 2500;
	    break;

	  // Crash: red cars stop (work[45] 0), crash tiles show, the retry keeps the course (work[31]
	  // 2), then state 14 after 1 s.
	  case 7:
	    splay(28);
	    work[45]= 0;
	    work[31]= 2;
	    work[30]= 2;
	    work[28]= 1000;
	    job();
	    jobDisp(g1);
	    work[0]= 14;
	    break;

	  // Starts driving and notes the time used for the staged red-car release.
	  case 8:
	    work[30]= 4;
	    job();
	    jobDisp(g1);
	    work[0]= 9;

	    stt= System.currentTimeMillis();
	    break;

	  // Red cars start moving 1.3 s after start and start chasing after 1.5 s, except on special
	  // rounds; nothing moves while the fuel bonus runs.
	  case 9:
	    if(work[45]==0&&stt+1300<System.currentTimeMillis()){
	      work[45]+= 1;
            }
	    if(work[45]==1&&(work[9]&3)!=2&&stt+1500<System.currentTimeMillis()){
	      work[45]+= 1;
            }
	    if(work[43]==0){
	      job();
	      jobDisp(g1);
	    }
	    break;

	  // Waits for the fuel bonus (work[43] 1) to end; a cleared round's 2 is turned into 1 first.
	  // Past index 63 play resumes at 32 with 63 saved as reached; work[34] at 31 steps back to
	  // 27, so 27..30 repeat.
	  case 10:
	    if(work[43]==0){
	      work[9]++;

	      if(work[9]>=64){
		work[9]= 32;
		work[51]= 63;
	        sdata[9]= 63;
		putRS();	// ゲームクリアを記録
              }
	      work[34]++;
	      if(work[34]==31) work[34]= 31-4;
	      work[31]= 1;
	      if((work[9]&3)==2){		// 特別面
	        work[0]= 11;
	      }
	      else {
	         work[0]= 4;
              }
	      work[33]= 0;
	      work[28]= 1000;
	    }
	    else {
	      if(work[43]==2) work[43]= 1;
            }
	    break;

	  // Special round intro: panel here, then states 17, 18 and 19 add the number and the counts
	  // about 1.5 s apart before setup.
	  case 11:

	    work[57]= 2;
	    splay(32);
	    g1.setColor(COLOR);
	    g1.fillRect(XORG,YORG,228,228);
	    g1.drawImage(obj[185],XORG+38,18+YORG,Graphics.TOP|Graphics.LEFT);
	    work[0]= 17;
	    work[28]= 1600;
	    break;

	// High score screen: a new score (work[62] 1, then 2) blinks white while work[19]&4 is set;
	// fire returns to the title.
	case 12:
	    sdata[4]= 0;
	    if(work[62]==1) work[62]= 2;
	    removeCommand(pauseCommand);
	    addCommand(retCommand);
	    work[57]= 5;

	    g1.setColor(COLOR);
	    g1.fillRect(XORG,YORG,228,228);
	    g1.setColor(COLBL);
	    g1.drawString("ハイスコア",XORG+72,YORG+70,Graphics.TOP|Graphics.LEFT);
	    if(work[62]!=0&&(work[19]&4)!=0) g1.setColor(COLWH);

	    g1.drawString(ss[3]+work[11]*10+" pts",XORG+76,YORG+108,Graphics.TOP|Graphics.LEFT);		// スコア表示

	    g1.setColor(COLRD);
	    g1.fillRect(XORG+96,146+YORG,32,22);
	    g1.setColor(COLBL);
	    g1.drawString("ＯＫ",XORG+96,YORG+146,Graphics.TOP|Graphics.LEFT);
	    if((work[14]&0x00010000)!=0){
		work[0]= 2;
		work[62]= 0;
		sdata[4]= 0;
	    }
	    break;

	  // Uses one car. At zero it saves a better reached round and, if the score beats both the
	  // high score and the minimum, saves it and shows the high score screen, otherwise the title,
	  // after 2 s. Otherwise a special round moves to the next round and others retry.
	  case 14:
	    work[32]--;
	    if(work[32]==0){	// ゲームオーバー
	      work[30]= 3;
	      if(work[9]>work[51]){
		work[51]= work[9];
	        sdata[9]= (byte) work[51];
		putRS();	// 到達面を記録
              }

	      if(work[10]>work[11]&&work[10]>=work[56]){
		work[11]= work[10];

		sdata[4]= 1;

		putRSint(5,work[11]);
		putRS();	// ハイスコア
		work[62]= 1;
	      }
	      work[0]= 2;
	      if(work[62]==1) work[0]= 12;
	      work[28]= 2000;
	      job();
	      jobDisp(g1);
	    }
	    else {
	      if((work[9]&3)==2){		// 特別面
		work[9]++;

		if(work[9]>=64){
		  work[9]= 32;
		  work[51]= 63;
	          sdata[9]= 63;
		  putRS();	// ゲームクリアを記録
		}
		work[34]++;
		if(work[34]==31) work[34]= 31-4;
		work[31]= 1;
		work[0]= 4;
		work[33]= 0;
		work[30]= 2;
		job();
		jobDisp(g1);
	      }
	      else work[0]= 4;
	    }
	    break;

	  // Shown number is (work[9]+2)/4: special index 2 gives 1, index 6 gives 2.
	  case 17:
	    g1.setColor(COLBL);
	    g1.drawString("No."+((work[9]+2)/4),92+XORG,66+YORG-24,Graphics.TOP|Graphics.LEFT);
	    work[0]= 18;
	    work[28]= 1490;
	    break;

	  case 18:
	    g1.drawImage(obj[53],88+XORG,98+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawImage(obj[54],100+XORG,98+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawImage(obj[55],88+XORG,110+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawImage(obj[56],100+XORG,110+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawString("="+rpt[0][work[34]],120+XORG,102+YORG,Graphics.TOP|Graphics.LEFT);
	    work[0]= 19;
	    work[28]= 1490;
	    work[57]++;
	    break;

	  case 19:	// レッドカーの数
	    g1.drawImage(obj[147],88+XORG,146+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawImage(obj[148],100+XORG,146+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawImage(obj[149],88+XORG,158+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawImage(obj[150],100+XORG,158+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.drawString("="+rpt[1][work[34]],120+XORG,150+YORG,Graphics.TOP|Graphics.LEFT);
	    work[0]= 4;
	    work[28]= 1490;
	    work[57]++;
	    break;

	  // Help: held keys (work[13], not edges) move the selection or scroll on every tick while
	  // held; fire opens the highlighted entry.
	  case 22:
	    if(menustate==0){
              if ((work[13] & 2) != 0) {
		menulist++;
		if(menulist>=9) menulist= 0;
	      } else if ((work[13] & 1) != 0) {
		menulist--;
		if(menulist<0) menulist= 9-1;
	      } else if ((work[13] & 0x10000) != 0) {
		menustate= menulist+1;
		textcol= 0;
	      }
	    } else {
              if ((work[13] & 2) != 0) {
		textcol++;

		n= 9;	// 表示行数

		// Scrolling stops with the last line on the bottom row: entry 4..31 has 27 lines after its
		// first, so textcol stops at 27-8=19.
		if(helpindex[menulist*2+1]-helpindex[menulist*2]<n)
		  textcol=0;
		else {
		  if(textcol>helpindex[menulist*2+1]-helpindex[menulist*2]-(n-1))
		    textcol=helpindex[menulist*2+1]-helpindex[menulist*2]-(n-1);
		}
	      } else if ((work[13] & 1) != 0) {
		textcol--;
		if(textcol<0)	textcol= 0;
	      }
	    }
	    // The whole help image is redrawn each tick and then copied into the buffer.
	    mg.setClip(0,0,316,201);

	    mg.setColor(0xff9747);
	    mg.fillRect(0,0,316,32);
	    mg.fillRect(0,32,2,169);
	    mg.fillRect(314,32,2,169);
	    mg.fillRect(0,199,316,2);
	    mg.setColor(COLWH);
	    mg.fillRect(2,32,312,167);

	    mg.setFont(fnt);

	    if (menustate == 0) {
		g1.setColor(COLBL);
		g1.fillRect(0,0,SW,SH);
		mg.setColor(COLWH);
		mg.drawString("ヘルプメニュー",(316-fnt.stringWidth("ヘルプメニュー"))/2,10,Graphics.TOP|Graphics.LEFT);
		mg.setColor(0x4a8dfb);
		mg.fillRect(10,18*menulist+34,296,16);
		mg.setColor(COLBL);
		for(n=0;n<9;n++){
		  mg.drawString(menustr[n],(316-fnt.stringWidth(menustr[n]))/2,18*n+34,Graphics.TOP|Graphics.LEFT);
		}
	    } else {
		mg.setColor(COLWH);
		mg.drawString(menustr[menulist],(316-fnt.stringWidth(menustr[menulist]))/2,10,Graphics.TOP|Graphics.LEFT);
		mg.setColor(COLBL);
		for(n=0;n<9;n++){
		  if(n+textcol>helpindex[menulist*2+1]-helpindex[menulist*2]) {
		    break;
                  }
		  mg.drawString(helptxt[n+textcol+helpindex[menulist*2]],6,18*n+34,Graphics.TOP|Graphics.LEFT);
		}

		// Scroll marks appear only for entries over ten lines; each is covered with the frame
		// colour at its end of the text.
		if(helpindex[menulist*2+1]-helpindex[menulist*2]>9){
		  if(textcol==0){
		    mg.setColor(0xff9747);
		    mg.fillRect(297,4,11,8);
		  }
		  else {
		    mg.drawImage(obj[156],297,4,Graphics.TOP|Graphics.LEFT);
		  }

		  if(textcol+9-1==helpindex[menulist*2+1]-helpindex[menulist*2]){
		    mg.setColor(0xff9747);
		    mg.fillRect(297,20,11,8);
		  }
		  else {
		    mg.drawImage(obj[157],297,20,Graphics.TOP|Graphics.LEFT);
		  }
		}
	    }
	    g1.drawImage(menutmp,81,2,Graphics.TOP|Graphics.LEFT);
	    break;

	  // Round select clamps the round to 0..work[51] and maps it to a table index by stepping back
	  // 4 until at most 30. Example: index 45 gives 29.
	  case 24:		// ROUND SELECT

	    if(work[9]>work[51]) work[9]= work[51];
	    if(work[9]>63) work[9]= 63;
	    else {
	      if(work[9]<0)	  work[9]= 0;
	    }

	    work[34]= work[9];
	    while(work[34]>31-1) work[34]-= 4;

	    g1.setColor(COLOR);
	    g1.fillRect(XORG,YORG,228,228);
	    g1.setColor(COLBL);
	    g1.drawString("Round Select",64+XORG,82+YORG,Graphics.TOP|Graphics.LEFT);
	    g1.setColor(COLRD);

	    if(work[9]<9)  g1.drawString(""+(work[9]+1),112+XORG,113+YORG,Graphics.TOP|Graphics.LEFT);
	    else  g1.drawString(""+(work[9]+1),104+XORG,113+YORG,Graphics.TOP|Graphics.LEFT);
	    // Fire starts a new game from the chosen round, through the intro if it is special, with
	    // three cars, score 0 and a full redraw.
	    if((work[14]&0x10000)!=0){
	      if((work[9]&3)==2){		// 特別面
	        work[0]= 11;
	        work[31]= 1;
	      }
	      else {
	        work[0]= 4;
	        work[31]= 0;
              }
	      removeCommand(startCommand);
	      removeCommand(retCommand);
	      addCommand(pauseCommand);

	      work[49]= 1;
	      work[16]= 0;
	      work[2]= 0;
	      work[32]= 3;
	      work[33]= 0;
	      work[10]= 0;
	      work[12]= 1;
	      work[35]= 0;
	      work[43]= 0;
	    }
	    // Up adds one, down subtracts one, right jumps to the highest reached, left to 0; the
	    // clamp above applies on the next tick.
	    if((work[14]&0x00000001)!=0) work[9]++;
	    else if((work[14]&0x00000002)!=0) work[9]--;
	    else if((work[14]&0x00000008)!=0) work[9]= work[51];
	    else if((work[14]&0x00000004)!=0) work[9]= 0;
	    break;

	  default:
	    break;
	}

	// Fuel bonus: each step drains 6 fuel for 4 points (40 shown), 100 ms apart, muting other
	// sounds; 120 fuel takes 20 steps for 80. When empty it restores the saved fuel unless the
	// round was cleared.
	if(work[43]==1){

	  if (work[21] != 0) {
            splay(31);
            work[21] = work[21] - 6;

	    if(work[21]<0) {work[21]= 0;}
            work[10] += 4;
            work[12] = 1;
            work[28] = 100;
          } else {
            work[43] = 0;
            if(work[33]!=10) work[21]= work[44];
          }

          g1.setColor(COLBL);

          m = work[21] * 60 / 270; // 燃料割合
          if (m < 60) {
            g1.fillRect(XORG + 235, YORG + 65, 60 - m, 6);
          }

          g1.setColor(work[59]);
          g1.fillRect(XORG + 235 + 60 - m, YORG + 65, m, 6);

        }
      }

      // Radar, one pixel per course cell in the 64x112 panel: old car dots are painted over first,
      // the player dot blinks every 256 ms, and the special flag at twice that period.
      if(work[0]==5||work[0]==8||work[0]==9){
	ag= (int) (System.currentTimeMillis()>>8);	// 256ms単位
	if(work[30]!=0){
	  g1.setColor(COLDB);
	  g1.fillRect(XORG+work[23]+233,YORG+work[24]+80,2,2);	// 自車描き消し
	  for(n=0;n<work[18];n++){
	    g1.fillRect(XORG+redw[n][2]+233,YORG+redw[n][3]+80,2,2);
          }

          if ((ag & 1) == 0) {
            g1.setColor(COLWH);
          } else {
            g1.setColor(COLBL);
          }
          g1.fillRect(XORG + work[3] + 233, YORG + work[4] + 80, 2, 2); // 自車表示

          work[23] = work[3];
          work[24] = work[4];
          g1.setColor(COLRD);
          for (n = 0; n < work[18]; n++) {
            g1.fillRect(XORG + redw[n][0] + 233, YORG + redw[n][1] + 80, 2, 2);
	    redw[n][2]= redw[n][0];
	    redw[n][3]= redw[n][1];
          }
        }
	for(n=0;n<10;n++){
	  q= COLYL;
          if (n == 9 && (ag & 2) != 0) {
            q = COLDB;
          }
          g1.setColor(q);
          if (Flags[n][2] != 0) {
            g1.fillRect(XORG + 233 + Flags[n][0] * 2, YORG + 80 + Flags[n][1] * 2, 2, 2);	// 旗表示
          }
        }
      }

      // Outside title and help, star toggles sound, redraws its icon and saves the setting.
      if(work[0]!=2&&work[0]!=3&&work[0]!=21&&work[0]!=22){

        if ((work[14] & 0x4000) != 0) {
          if (sdata[2] == 1) {
            sdata[2] = 0;		// サウンド
            g1.setColor(COLBL);
            g1.fillRect(XORG + 281, YORG + 40, 16, 16);
          } else if (sdata[2] == 0) {
            sdata[2] = 1;
            g1.drawImage(obj[182], XORG + 281, YORG + 40, Graphics.TOP | Graphics.LEFT);
            if (work[0] == 9) {
            }
          }
          putRS();
        }

        // Score digits go right to left from the tens place beside the fixed zero; a score of 0
        // draws none.
        if (work[12] == 1) {
	  m= work[10];
	  n= XORG+281;
          while (m != 0) {
            g1.drawImage(obj[198 + m % 10], n, YORG + 24, Graphics.TOP | Graphics.LEFT);
	    m= m/10;
	    n-= 8;
          }
          // Extra cars at 2000 and 8000 (20000 and 80000 shown); drawing the count before the
          // increment keeps the panel at one fewer than the total, as in play.
          switch (work[35]) {
            case 0:
              if (work[10] >= 2000) {
		work[35]++;
		DispRemain(g1,work[32]);
		work[32]++;
                splay(26);
              }
              break;
            case 1:
              if (work[10] >= 8000) {
                work[35]++;
		DispRemain(g1,work[32]);
		work[32]++;
                splay(26);
              }
              break;
            default:
              break;
          }
          work[12] = 0;
        }
      }

      // Frame counter used by the empty-tank crawl and the high score blink.
      work[19]++;

      g.drawImage(wimg,0,0,Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Draws the fixed panel art, then clears the digit area and draws the high score in tens right
     * to left from XORG+281, beside the trailing zero sprite.
     */
    public void drawHi(Graphics g) {			// ハイスコア描画
      int i,b1;

      g.drawImage(obj[211],38,4,Graphics.TOP|Graphics.LEFT);		// ロゴ(小)
      g.drawImage(obj[212],26,59,Graphics.TOP|Graphics.LEFT);
      g.drawImage(obj[213],42,182,Graphics.TOP|Graphics.LEFT);		// メーカーロゴ

      g.drawImage(obj[208],XORG+233,YORG,Graphics.TOP|Graphics.LEFT);
      g.drawImage(obj[171],XORG+233,YORG+16,Graphics.TOP|Graphics.LEFT);
      g.drawImage(obj[209],XORG+233,YORG+208,Graphics.TOP|Graphics.LEFT);
      g.drawImage(obj[188],XORG+289,YORG+8,Graphics.TOP|Graphics.LEFT);	// 一の位の0

      g.setColor(COLBL);
      g.fillRect(XORG+233,YORG+8,56,8);
      b1= work[11];
      i= XORG+281;

      while(b1!=0){
	g.drawImage(obj[188+b1%10],i,YORG+8,Graphics.TOP|Graphics.LEFT);
	b1= b1/10;
	i-= 8;
      }
    }
    /**
     * Splits mes into lines, each taking characters until their width reaches 120-xx-12, drawn at
     * (2*xx-XORG, 2*(yy+line offset)-YORG) with the font height plus one per line.
     */
    public void drawText(Graphics g,String mes,int xx,int yy) {
        int i,l,d,h,m,n;
	char cbuf[];

	n= 0;

	l= mes.length();
	cbuf= new char[l];
	mes.getChars(0,l,cbuf,0);
	d= 0;

	h= fnt.getHeight()+1;

	while(l>0){
	  i= 0;
	  m= 120-xx-12;
	  while(i<l&&fnt.charsWidth(cbuf,d,i)<m) i++;
          g.drawChars(cbuf,d,i,2*xx-XORG,2*(yy+h*n)-YORG,Graphics.TOP|Graphics.LEFT);
          n++;
          l-= i;
          d+= i;
	}
    }

    /**
     * True when no active row of r (non-zero third value) among the first cnt lies within area on
     * both axes. Example: rock (10,20), candidate (13,22), area 3 gives gaps 3 and 2, so false.
     */
    public boolean AreaCheck(int r[][],int cnt,int area,int cx,int cy) {
        int p;
        boolean b6;

        b6 = true;
        for (p = 0; p < cnt; p++) {
            if (r[p][2] != 0&& Math.abs(r[p][0] - cx) <= area && Math.abs(r[p][1] - cy) <= area)
                b6 = false;
        }
        return b6;
    }

    /**
     * Draws up to four car icons 16 pixels apart, with negatives clamped to 0, then the round
     * number work[9]+1. Example: work[9]=11 draws 2 with 1 to its left; below 10 the tens place is
     * cleared.
     */
    public void DispRemain(Graphics g,int remain) {
      if(remain<0){
        remain= 0;
      }
      g.setColor(COLBL);
      g.fillRect(XORG+233,YORG+192,64,11);

      if(remain>4){	  remain=4;
      }
      for(remain-=1;remain>=0;remain--){
        g.drawImage(obj[183],236+remain*16+XORG,YORG+192,Graphics.TOP|Graphics.LEFT);
      }
      int wcnt= work[9]+1;

      g.drawImage(obj[172+(wcnt%10)],XORG+289,YORG+208,Graphics.TOP|Graphics.LEFT);
      wcnt= wcnt/10;
      if(wcnt!=0){
	g.drawImage(obj[172+(wcnt%10)],XORG+281,YORG+208,Graphics.TOP|Graphics.LEFT);
      }
      else {
        g.setColor(COLBL);
	g.fillRect(XORG+281,YORG+208,8,8);
      }
    }

    /**
     * Plays only with sound on. After the fuel bonus sound, others wait 730 ms through mutetime,
     * but sound 26 always plays; player errors are ignored.
     */
    public void splay(int no) {
      if(sdata[2]!=0){
	if(System.currentTimeMillis()-mutetime>=0||no==26){
	  if(no==31){	// 燃料ボーナス
	    mutetime= System.currentTimeMillis()+350+380;
	  }
	  try {
	    Sound.play(no);
          }
	  catch(Exception e) {}
        }
      } 
    }

    /**
     * Sets held-key bits: up 1, down 2, left 4, right 8, fire or 0 0x10000, pound 0x8000, star
     * 0x4000; keys 4, 6, 2 and 8 act as the arrows.
     */
    public void keyPressed(int keyCode) {
	if (keyCode == 0) {return;}
	int r = getGameAction(keyCode);

	// 十字キー処理
	if (r == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
	    work[13] |= 4;
	} else if (r == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
	    work[13] |= 8;
	}

	if (r == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
	    work[13] |= 1;
	} else if (r == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
	    work[13] |= 2;
	}

        if (keyCode == Canvas.KEY_NUM0 || r == Canvas.FIRE) {
            work[13] |= 0x00010000;
        }

        if (keyCode == Canvas.KEY_POUND) {
            work[13] |= 0x00008000;
        }

        if (keyCode == Canvas.KEY_STAR) {
            work[13] |= 0x00004000;
        }
    }

    public void keyRepeated(int keyCode) {
    }

    /**
     * Clears the same bits, so a key counts as held until released.
     */
    public void keyReleased(int keyCode) {
	if (keyCode == 0) {return;}
	int r = getGameAction(keyCode);

        if (r == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            work[13] &= ~0x00000004;
        }
        if (r == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            work[13] &= ~0x00000008;
        }
        if (r == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            work[13] &= ~0x00000001;
        }
        if (r == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            work[13] &= ~0x00000002;
        }

        if (keyCode == Canvas.KEY_NUM0 || r == Canvas.FIRE) {
            work[13] &= ~0x00010000;
        }

        if (keyCode == Canvas.KEY_POUND) {
            work[13] &= ~0x00008000;
        }

        if (keyCode == Canvas.KEY_STAR) {
            work[13] &= ~0x00004000;
        }
    }

    /**
     * Sets the command bit, then acts by command and state: start on the title begins at round 0,
     * and in play the same branch toggles pause. Help on the title opens the menu; return leaves
     * the menu, high score or round select for the title, or closes an open help entry.
     */
    public synchronized void commandAction(Command c,Displayable d) {

      work[13]|= 0x00020000;	// CMDスイッチ
      if(c==startCommand||c== pauseCommand||c==restartCommand){
	if(work[0]==3 || work[0]==21){
          work[0]= 4;
          work[31]= 0;
          removeCommand(startCommand);
          removeCommand(helpCommand);
          addCommand(pauseCommand);
          work[9]= 0;
          work[34]= 0;
          work[49]= 1;
          work[16]= 0;
          work[2]= 0;
          work[32]= 3;
          work[33]= 0;
          work[10]= 0;
          work[12]= 1;
          work[35]= 0;
          work[43]= 0;
        }
	else {
          // Pausing plays sound 25 and freezes the state machine through work[16].
          if(work[0]==9&&work[16]==0){
	    work[16]= 1;
	    removeCommand(pauseCommand);
	    addCommand(restartCommand);
	    splay(25);
	  }
	  else {
            if(work[0]==9&&work[16]!=0){
	      work[16]= 0;
	      removeCommand(restartCommand);
	      addCommand(pauseCommand);
	    }
          }
        }
      } else {
	if(c==helpCommand||c==retCommand){

	  if(work[0]==3||work[0]==21){	// タイトル画面

            work[0]= 22;
	    work[49]= 1;
	    removeCommand(startCommand);
	    removeCommand(helpCommand);
	    addCommand(retCommand);
	  } else {

            if(work[0]==22&&menustate==0||work[0]==12||work[0]==24){
              work[49]= 1;    // 全再描画
              work[62]= 0;    // ハイスコア表示解除
              work[0]= 2;
            } else {
              menustate=0;
            }
          }
        }
      }
    }
  }
}

/*
 * Runs a timed chart screen: a scrolling line graph of sampled values, a clock gauge, a needle
 * gauge, and a result decided when elapsed seconds reach each mark. init must run first, since it
 * builds the sample buffers and takes font, tiles, marks and the background image from
 * GameController and the resources. update advances the clock and the graph by delta milliseconds,
 * and paint draws the current state. State 0 draws random samples and results and records them in
 * map and judge, state 2 replays those records, state 1 follows the end of the round, and state 3,
 * set by finish, shows the results and returns to state 2 once the dialog closes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ChartScreen {

	//遊戲物件
	public static MIDlet midlet;

	//畫面狀態
	public int state = 0;				//遊戲狀態

	//圖表
	private int numberOfPoints = 0;		//座標點數量
	/**
	 * Horizontal pixels between neighbouring graph points.
	 */
	private int scale = 2;				//單位網格像素
	/**
	 * Milliseconds gathered toward the next 30 ms graph step; the remainder also gives the
	 * sub-step scroll offset.
	 */
	private int scrollValue = 0;		//用來移動座標
	/**
	 * Columns generated in the current second, reset on each tick; it ranges up to 39 so map slots
	 * stay inside 40 per second.
	 */
	private int columnIndex = 0;
	/**
	 * Round length in seconds, copied from GameController in init.
	 */
	private int endLevelNo = 50;
	private int elapsedTime = 0;		//經過的秒數
	private int level = 0;				//目前階段
	/**
	 * Index of the next mark to reach.
	 */
	private int answerIndex = 0;
	/**
	 * Needle position on a 0 to 100 scale.
	 */
	private int gaugeValue = 0;			//手錶指針
	private String title = null;
	/**
	 * Title x offset in fixed point with 10 fraction bits (pixels shifted left by 10).
	 */
	private int scrollTitle = 0;

	//畫面元件
	private BitmapFont ft = null;
	private TileMap tile = null;			//畫面圖塊
	private Image background = null;	//背景圖
	private Vector samples = null;			//圖表資料
	private Sample[] points = null;	//點陣
	private int[] mark = null;	//答案位置
	/**
	 * Recorded sample bytes, 40 slots per second, read back when state 2 replays.
	 */
	private byte[] map = null;
	/**
	 * One result per mark: true or false, drawn in state 0 and replayed in state 2.
	 */
	private boolean[] judge  = null;

	//答題後經過的秒數
	private int timeCount = 0;

	//中央文字
	private boolean choose = false;

	//圖表末端標記的X座標
	public int drawX = -1;

	//計時
	public int frameDelay = 0;			//經過的毫秒數
	/**
	 * Milliseconds per elapsedTime tick.
	 */
	public int frameInterval = 1000;	//計時間隔毫秒數

	//建構子
	public ChartScreen(MIDlet midlet, int difficulty, int time) {
		// midlet is static, so the last constructed screen sets it for all; paint uses it for the
		// backlight.
		this.midlet = midlet;
	}

	//遊戲初始化
	public void init() {
		endLevelNo = GameController.endLevelNo;
		elapsedTime = columnIndex = 0;
		choose = false;

		numberOfPoints = 55;	//取樣數
		// 55 samples plus two extra so the line reaches both edges while scrolling: 57 points.
		numberOfPoints = numberOfPoints + 2;	//確保整個螢幕填滿
		ft = GameController.getInstance().font;
		tile = GameController.getInstance().tiles;

		title = display(elapsedTime);

		samples = new Vector();
		points = new Sample[numberOfPoints];
		// Covers every second up to and including endLevelNo at 40 slots each.
		map = new byte[(endLevelNo + 1) * 40];

		try {
			// An IOException leaves background null.
			InputStream in = Screen.getMidlet().getClass().getResourceAsStream("2.png");
			background = Image.createImage(in);
			in.close();
		} catch (IOException e) {
		}
		// Starting with zeros makes the graph begin as a flat full-width line.
		for (int i = 0; i < numberOfPoints; i++) {
			samples.addElement(new Integer(0));
		}
		for (int i = 0; i < numberOfPoints; i++) {
			points[i] = new Sample();
		}
		RandomUtil.seedRandom((int)new Date().getTime());
		GameController.getInstance().loadMarks();
		Vector temp = GameController.getInstance().marks;
		// With no marks, mark and judge stay null; display, judgeTimeline and finish check for
		// that.
		if (!temp.isEmpty()) {
			mark = new int[temp.size()];
			judge = new boolean[temp.size()];
			judge[0] = false;

			for (int i = 0; i < temp.size(); i++) {
				// Each mark is the elapsed second at which its result is decided.
				mark[i] = (Integer) temp.elementAt(i);
			}
		}

		GameController.getInstance().dialogOpen = false;
	}



	public static boolean finalTest(int count) {
		boolean max = false;
		if (count < 3)
			max = true;
		return max;
	}

	//遊戲進行中取得隨機的值
	private static Integer getLowGaugeValue() {				//單刻度值
		return new Integer((20 - RandomUtil.randomInt(0, 40)));
	}
	private static Integer getHighGaugeValue() {			//高位數
		return new Integer((100 - RandomUtil.randomInt(0, 200)));
	}
	private static int valueToY(Integer tag) {
		// Maps a value to a y offset: 100 gives 0, 0 gives 21, -100 gives 42, 50 gives 11.
		return 21 - (tag.intValue() * 21 / 100);
	}

	private static String prefixChar(int numerals, int digits) {
		// Left-pads with zeros: (5, 2) gives "05"; longer numbers are kept whole.
		String prefix = Integer.toString(numerals);
		while (prefix.length() < digits) {
			prefix = '0' + prefix;
		}
		return prefix;
	}

	private String levelText(int level, boolean flag) {
		String ret = ft.getText(29)+" "+level+": ";
		if (flag) {
			ret += ft.getText(13);
		} else {
			ret += ft.getText(14);
		}
		return ret;
	}

	public void finish() {
		state = 3;

		// One line per mark, or text 28 when there are no marks.
		String temp = "";
		if (judge!=null) {
			for (int i = 0; i < judge.length; i++) {
				temp += levelText(i+1, judge[i]) + "\n";
			}
		} else {
			temp = ft.getText(28);
		}

		GameController.getInstance().showText(temp);
		GameController.getInstance().manager.view.alignFlags = Graphics.VCENTER;
		GameController.getInstance().switchScreen();
	}

	//由Y座標換算數值
	private static int toGraphY(int y) {
		// Takes a y offset from valueToY: 0 gives 0, 11 gives -47, 42 gives 52.
		y -= 21;
		if (y < 21) {
			return y * 100 / 21;
		}
		return -1 * (((y - 21 - 22) >> 1) * 100 / 21);
	}

	//分秒顯示
	private String display(int totalseconds) {
		int result = 0;

		int min = totalseconds / 60;
		int sec = totalseconds % 60;	

		// Shows answerIndex+1, or answerIndex while level is 1 right after a mark, capped at
		// mark.length; 75 seconds shows as 01:15.
		result = answerIndex+1;
		if (level==1)
			result--;

		if (mark!=null && result > mark.length-1)	//超出成績指標
			result = mark.length;

		return ft.getText(15)
				+ result
				+ " "
				+prefixChar(min, 2)+
				":"+prefixChar(sec, 2);
	}

	//很棒 很糟糕
	private void judgeTimeline(Graphics g) {
		// While the round runs, level 1 shows text 13 or text 14 plus tile 3 for the mark just
		// reached; otherwise the next mark number and tile 7.
		if (elapsedTime < endLevelNo) {
			if (level == 1) {
				if (choose) {
					ft.drawKey(g, 13, 56, 136, 3);
				} else {
					tile.drawTile(g, 3, 0, 140, 72, 0);
					ft.drawKey(g, 14, 56, 136, 3);
				}
			} else {
				if (mark != null && answerIndex < mark.length)
					ft.drawString(g, ft.getText(30)+" "+(1+answerIndex), 56, 136, 3);
				tile.drawTile(g, 7, 0, 140, 72, 0);
			}
		}
		if (level == 0 || elapsedTime >= endLevelNo) {
			tile.drawTile(g, 7, 0, 140, 72, 0);
		}
	}

	//標題捲動
	private void updateScroll(String text, int delta) {
		// Titles up to 118 px are centred in the 118 px box; wider ones move left about 58.6 px
		// per second and restart from x=width once fully off the left edge.
		int width = ft.textWidth(text);
		if (width <= 118) {
			scrollTitle = (59 - ft.textWidth(text) / 2) << 10;
			return;
		}
		scrollTitle -= 60 * delta;
		if (scrollTitle >> 10 < -width) {
			scrollTitle = width << 10;
		}
	}

	//題目顯示
	private void drawTitle(Graphics g, String title) {
		int origin_clipW = g.getClipWidth();
		int origin_clipH = g.getClipHeight();
		int origin_clipX = g.getClipX();
		int origin_clipY = g.getClipY();
		g.setClip(49, 29 - ft.font.lineHeight, 118, 2*ft.font.lineHeight);
		// Anchor 6 is LEFT with VCENTER, so the line is centred on y=29 inside a clip two lines
		// tall.
		ft.drawString(g, title, 49 + (scrollTitle >> 10), 29, 6);
		g.setClip(origin_clipX, origin_clipY, origin_clipW, origin_clipH);
	}

	//畫座標線
	private static void drawPolyline(Graphics g, Sample[] points, int count) {
		g.setColor(0xFF00);
		// Drawing is clipped to x 10..120, and afterwards the clip is set to the full screen
		// rather than restored.
		g.setClip(10, 0, 110, Screen.getScreenHeight());
		for (int i = 0; i < count-1; i++) {
			int x1 = points[i].x;
			int y1 = points[i].y;
			int x2 = points[i + 1].x;
			int y2 = points[i + 1].y;
			if (x1!=-1 && x2!=-1) {
				g.drawLine(x1, y1, x2, y2);
			}
		}
		g.setClip(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
	}

	//座標
	private static void layoutPoints(Sample[] points, Vector data, int count, int start_x, int start_y, int scale, int scroll) {
		// Fills from the right so the newest sample is points[count-1]; with count 57, scale 2 and
		// start_x 10, its x is 122 minus scroll.
		int axis = 0;
		if (!data.isEmpty()) {
			for (int j = 0; j < data.size(); j++) {
				int i = count - 1 - j;
				points[i].x = start_x + i * scale - scroll;
				points[i].y = start_y + valueToY((Integer) data.elementAt(data.size() - j - 1));
			}
		}
	}

	//畫圖表
	private void drawGraph(Graphics g) {
		drawPolyline(g, points, numberOfPoints);
		if (drawX==-1) {
			// The end marker's x is fixed on first draw; only its y follows the newest point.
			drawX = points[numberOfPoints - 1].x;
		}
		tile.drawTile(g, 2, 0, drawX, points[numberOfPoints - 1].y, 0);
	}

	private static void gauge(Graphics g, int x, int y, int r, int originX, int originY, int length, int value, int max, int color) {

		int clip_h = g.getClipHeight();
		int clip_w = g.getClipWidth();
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		// Value 0 points at -160 degrees and max at -20; dividing by 1<<10 treats the Trig results
		// as fixed point with 10 fraction bits. The clip keeps only the upper half circle.
		int theta = 140 * value / max - 160;
		int sin = Trig.sin(theta);
		int cos = Trig.cos(theta);

		g.setClip(x-r, y-r, 2*r, r);
		g.setColor(color);
		g.drawLine(originX, originY, originX + length*cos/(1<<10), originY + length*sin/(1<<10));
		g.setClip(clip_x, clip_y, clip_w, clip_h);
	}

	private void drawTimer(Graphics g) {
		int time = elapsedTime;

		// The clock hand stops at the round length.
		if (time>this.endLevelNo)
			time = this.endLevelNo;

		int marginTop = 35;
		int marginLeft = 23;

		int cx = marginLeft;						//起始X座標
		int cy = marginTop;

		int height = 14;
		int length = 14;
		gauge(g, cx, cy, height, marginLeft, marginTop, length, time, this.endLevelNo, 0xFF0000);
	} //角度/最大值

	private void drawNeedle(Graphics g) {
		gauge(g, 133, 157, 23, 133, 157, 23, gaugeValue, 100, 0xFF0000);
	}

	//遊戲畫面更新
	public void update(int delta) {

		switch (state) {
		case 2:
		case 0:
			updateScroll(title, delta);

			// Key bit 128 while a redraw is pending leaves the screen through switchScreen.
			if (Screen.isKeyActive(128) && Screen.isRedrawNeeded()) {
				Screen.resetKeyState();
				GameController.getInstance().switchScreen();
			}
			if ((frameDelay += delta) >= frameInterval) {
				// Subtracting keeps the leftover so ticks don't drift: delta 1030 from 0 ticks
				// once and keeps 30.
				frameDelay -= frameInterval;	 //框架遊戲擬真延遲補正
				elapsedTime += 1;
				timeCount += 1;

				columnIndex = 0;
				if (elapsedTime < endLevelNo) {
					if (mark!=null &&  answerIndex<mark.length) {
						// On reaching a mark, state 0 draws a random result and stores it, while
						// state 2 replays the stored one.
						if (elapsedTime >= mark[answerIndex]) {
							if (state==0) {
								choose = RandomUtil.randomInt(0, 100) > 50;
								judge[answerIndex] = choose;
							} else {
								choose = judge[answerIndex];
							}
							// Resetting timeCount keeps level 1 samples for two ticks after a
							// mark.
							timeCount = 0;
							answerIndex++;
							if (level==0)
								level = 1;
						}
					}
				}

				title = display(elapsedTime);
			}

			break;

		case 1: {
			String temp = ft.getText(16)+"XX:XX";
			updateScroll(temp, delta);
			if (Screen.isKeyActive(128) && Screen.isRedrawNeeded()) {
				Screen.resetKeyState();
				GameController.getInstance().switchScreen();
			}

			// Key bit 64 in state 1 shows the results.
			if (Screen.isKeyActive(64) && Screen.isRedrawNeeded()) {
				Screen.resetKeyState();
				finish();
			}

			// Zeroing frameDelay stops the clock in this state.
			frameDelay = 0;
		}
		break;

		case 3:
			frameDelay = 0;

			// Closing the dialog resets the round for replay in state 2; while it is open, finish
			// keeps state 3.
			if (!GameController.getInstance().dialogOpen) {
				state = 2;
				
				elapsedTime = 0;
				columnIndex = 0;
				answerIndex = 0;
				scrollTitle = 0;
				choose = false;
				level = 0;
			} else {
				finish();
			}

			break;

		default:
			break;
		}

		/*
		 * 亂數產生
		 */
		int timeLine = 3;
		scrollValue += delta;

		// One column per 30 ms, at most three per update: delta 100 steps three and keeps 10;
		// delta 200 steps three and drops the rest.
		if (scrollValue >= 30) {
			int loop = scrollValue / 30;		//取時差
			if (loop>timeLine) {
				loop = timeLine;				//毫秒差超過3格
			}
			scrollValue -= 30*loop;
			if (scrollValue>=30) {
				scrollValue = 0;
			}

			for (int j = 0; j < loop; j++) {

				// While the round runs, stepping waits for the next tick once 39 columns are made
				// this second.
				if (!(columnIndex < 39) && elapsedTime < endLevelNo) {
					break;
				}

				columnIndex += 1;

				// Keeps the buffer at numberOfPoints by dropping the oldest sample.
				if (samples.size() >= numberOfPoints) {
					samples.removeElementAt(0);
				}
				if (elapsedTime >= endLevelNo) {
					if (state != 1) {

						//標題過長時從右側開始捲動
						int l = ft.textWidth(ft.getText(16)+" XX:XX");
						// A title too wide for the box starts at its right edge.
						if (l > 118) {
							scrollTitle = 118 << 10;
						}

						state = 1;
						choose = false;
					}
					samples.addElement(new Integer(0));

				} else {
					if (state==0) {
						switch (level) {
						case 0:
							choose = false;
							samples.addElement(getLowGaugeValue());
							break;
						case 1:
							// High samples follow a true result for two ticks; then level returns
							// to 0 and samples are low.
							if (choose) {
								if (timeCount<2) {
									samples.addElement(getHighGaugeValue());
								} else {
									level=0;
									samples.addElement(getLowGaugeValue());
								}
							} else {
								if (timeCount<2) {
									samples.addElement(getLowGaugeValue());
								} else {
									level=0;
									samples.addElement(getLowGaugeValue());
								}
							}
							break;
						default:
							break;
						}
						// The sample is recorded at slot elapsedTime*40+columnIndex, which replay
						// reads back.
						map[(elapsedTime)*40+columnIndex] = ((Integer)samples.lastElement()).byteValue();
					} else {
						switch (level) {
						case 0:
							choose = false;
							break;
						case 1:
							if (timeCount<2) {
							} else {
								level=0;
							}
							break;
						default:
							break;
						}
						samples.addElement(new Integer(map[(elapsedTime)*40+columnIndex]));
					}
				}
			}
		}

		// Sub-step offset in pixels: 15 ms with scale 2 gives 1 px.
		int scroll = (scale * scrollValue) / 30;

		if (!samples.isEmpty()) {
			layoutPoints(points, samples, numberOfPoints, 10, 61, scale, scroll);
			// From the newest point's height, a true result keeps the needle within 75..95 and
			// false within 5..25; height 0 gives 85 or 15.
			gaugeValue = toGraphY(points[numberOfPoints-1].y - 61);
			if (choose) {
				gaugeValue = 85 + gaugeValue/10;
				gaugeValue = (gaugeValue<75)?75:gaugeValue;
				gaugeValue = (gaugeValue>95)?95:gaugeValue;
			} else {
				gaugeValue = 15 + gaugeValue/2;
				gaugeValue = (gaugeValue<5)?5:gaugeValue;
				gaugeValue = (gaugeValue>25)?25:gaugeValue;
			}

			if (elapsedTime >= endLevelNo) {
				gaugeValue = 0;
			}
		}
	}

	//遊戲畫面重繪
	public void paint(Graphics g) {
		g.drawImage(this.background, 0, 0, 0);

		tile.drawTile(g, 1, 0, 0, Screen.getScreenHeight(), 0);

		drawNeedle(g);

		judgeTimeline(g);

		drawGraph(g);

	 	drawTimer(g);

		switch (state) {	//現在狀態
		case 0:
		case 2:
			GameController.getInstance().drawHint(g, -1, 5);
			drawTitle(g, title);
			break;
		case 1:
			// Swaps the font tiles to the cursor's selected look for text 27, then restores the
			// normal look.
			ft.font.tileSet.imageSet = GameController.getInstance().manager.cursor.selectedState;
			ft.drawString(g, ft.getText(27), 2, Screen.getScreenHeight()-tile.getCellHeight(1, 0)+3, Graphics.LEFT);
			ft.font.tileSet.imageSet = GameController.getInstance().manager.cursor.normalState;

			GameController.getInstance().drawHint(g, -1, 5);

			int sec = elapsedTime;
			String seconds = new StringBuffer().append("").append(sec%60).toString();
			if (seconds.length()==1)
				seconds = "0" +seconds;

			String minutes = new StringBuffer().append("").append(sec/60).toString();
			if (minutes.length()==1)
				minutes = "0" +minutes;

			drawTitle(g, (ft.getText(16)+" "+minutes+":"+seconds));
			break;
		default:
			break;
		}

		// Each paint flashes the backlight for 500 ms.
		Display.getDisplay(midlet).flashBacklight(500);
	}
}

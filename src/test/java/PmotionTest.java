/*
 * Drives a live pmotion applet through mouse and action events sent on the AWT event thread, then
 * checks its board arrays. table writes the four columns into ba, with the count in row 0 and the
 * cards in the rows below it, writes the stock into te and tenum, and then hands the new board to
 * the game. cx and cy turn a column and a card number into a point from bax, bay, cdw, w and h.
 * Static settings such as bafl and backnum are shared by every test in the run, so a test that
 * depends on them sets them first.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays pmotion through the applet host stand-in, with mouse events at the points where the game
 * draws its cards. Cards are n = suit * 13 + rank.
 */
public class PmotionTest {
	pmotion pm;
	Frame fr;

	@Before
	public void open() throws Exception {
		pm = new pmotion();
		fr = AppletHost.open(pm);
		// Every test starts from the state in which startDealsTheWholePack finds a complete deal.
		waitfor(() -> pm.mtnum == 2 && pm.th == null);
	}

	@After
	public void close() {
		fr.dispose();
	}

	/**
	 * Polls every 50 ms up to 200 times, about ten seconds, then asserts once more, so a condition
	 * that becomes true on the last check still passes.
	 */
	static void waitfor(BooleanSupplier cond) throws InterruptedException {
		for(int i=0;i<200 && !cond.getAsBoolean();i++){
			Thread.sleep(50);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Columns from left to right, each listed top card first; the stock is dealt from its end. */
	void table(int[] stock, int[]... cols) throws Exception {
		// The whole rewrite runs on the event thread, so no game handler sees a half-written
		// board.
		EventQueue.invokeAndWait(() -> {
			for(int i=0;i<4;i++){
				for(int j=0;j<36;j++){
					// e.g. cols[i] = {5, 1} gives ba[0] 2, ba[1] 5, ba[2] 1 and zeros below; 36
					// rows allow at most 35 cards.
					pm.ba[j][i] = j == 0 ? cols[i].length : j <= cols[i].length ? cols[i][j - 1] : 0;
				}
				pm.sqncheck(i);
			}
			// Clearing first keeps cards from the earlier deal from lingering past tenum.
			Arrays.fill(pm.te, 0);
			System.arraycopy(stock, 0, pm.te, 0, stock.length);
			pm.tenum = stock.length;
			pm.playgame(pm.gbf);
		});
	}

	int[] col(int i) {
		int[] c = new int[pm.ba[0][i]];
		for(int j=0;j<c.length;j++){
			c[j] = pm.ba[j + 1][i];
		}
		return c;
	}

	void mouse(int id, int x, int y) throws Exception {
		// Offsets zx and zy are added, so callers pass points in the game's own drawing
		// coordinates.
		MouseEvent e = new MouseEvent(pm, id, System.currentTimeMillis(), 0, x + pm.zx, y + pm.zy, 1, false, MouseEvent.BUTTON1);
		EventQueue.invokeAndWait(() -> pm.dispatchEvent(e));
	}

	void click(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void drag(int x, int y, int tx, int ty) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		// One midpoint step, then the target, so the game sees movement before the release.
		mouse(MouseEvent.MOUSE_DRAGGED, (x + tx) / 2, (y + ty) / 2);
		mouse(MouseEvent.MOUSE_DRAGGED, tx, ty);
		mouse(MouseEvent.MOUSE_RELEASED, tx, ty);
	}

	int cx(int i) {
		return pm.bax + i * (pm.cdw + pm.w) + 10;
	}

	/** y inside card j (from 1) of a column that is not squeezed */
	int cy(int j) {
		return pm.bay + (j - 1) * pm.h + 5;
	}

	void stock() throws Exception {
		click(pm.tex + 10, pm.tey + 10);
	}

	void press(Button bt) throws Exception {
		EventQueue.invokeAndWait(() -> bt.dispatchEvent(new ActionEvent(bt, ActionEvent.ACTION_PERFORMED, bt.getLabel())));
	}

	/**
	 * Every card 1..52 must appear exactly once among the four single-card columns and the 48
	 * stock slots, with nothing discarded and nothing selected.
	 */
	void dealt() {
		int[] all = new int[53];
		for(int i=0;i<4;i++){
			assertEquals(1, pm.ba[0][i]);
			all[pm.ba[1][i]]++;
		}
		for(int i=0;i<48;i++){
			all[pm.te[i]]++;
		}
		for(int n=1;n<=52;n++){
			assertEquals("card " + n, 1, all[n]);
		}
		assertEquals(48, pm.tenum);
		assertEquals(0, pm.dinum);
		assertFalse(pm.chofl);
	}

	@Test
	public void startDealsTheWholePack() {
		assertEquals(72, pmotion.cdw);
		assertEquals(96, pmotion.cdh);
		dealt();
	}

	@Test
	public void newDealAfterPlay() throws Exception {
		table(new int[] {9, 10, 11, 12, 13, 14, 15, 16}, new int[] {1}, new int[] {2}, new int[] {3}, new int[] {4});
		stock();
		click(cx(0), cy(2));
		assertTrue(pm.chofl);
		press(pm.trybt);
		dealt();
	}

	@Test
	public void stockDealsSkipsFullColumnsAndRedeals() throws Exception {
		// Dealt from the end, 9 goes to column 0 and 8, 7, 6 to the next columns, leaving 5 alone
		// in the stock.
		table(new int[] {5, 6, 7, 8, 9}, new int[] {1}, new int[] {2}, new int[] {3}, new int[] {4});
		stock();
		assertArrayEquals(new int[] {1, 9}, col(0));
		assertArrayEquals(new int[] {4, 6}, col(3));
		assertEquals(1, pm.tenum);

		int[] full = IntStream.rangeClosed(1, 35).toArray();
		// Column 0 already holds the maximum of 35 cards and is passed over: 43, 42 and 41 go to
		// columns 1 to 3, leaving 39 and 40.
		table(new int[] {39, 40, 41, 42, 43}, full, new int[] {36}, new int[] {37}, new int[] {38});
		stock();
		assertEquals(35, pm.ba[0][0]);
		assertArrayEquals(new int[] {36, 43}, col(1));
		assertArrayEquals(new int[] {38, 41}, col(3));
		assertEquals(2, pm.tenum);
		assertEquals(40, pm.te[1]);

		pmotion.bafl = true;
		// With bafl set, the empty stock is rebuilt from each column read from its last card back,
		// column 0 first: 2,1,3,6,5,4,8,7; dealing four from its end then gives 7, 8, 4, 5.
		table(new int[0], new int[] {1, 2}, new int[] {3}, new int[] {4, 5, 6}, new int[] {7, 8});
		stock();
		assertArrayEquals(new int[] {7}, col(0));
		assertArrayEquals(new int[] {8}, col(1));
		assertArrayEquals(new int[] {4}, col(2));
		assertArrayEquals(new int[] {5}, col(3));
		assertEquals(4, pm.tenum);
		assertArrayEquals(new int[] {2, 1, 3, 6}, Arrays.copyOf(pm.te, 4));
	}

	@Test
	public void clickDiscardsFourOfARankOrSelects() throws Exception {
		// 1, 14, 27 and 40 share a rank under n = suit*13 + rank; clicking the 5 above them only
		// selects, and a stock click clears that selection without dealing.
		table(new int[0], new int[] {5, 1, 14, 27, 40}, new int[] {2}, new int[] {3}, new int[] {4});
		click(cx(0), cy(1));
		assertTrue(pm.chofl);
		stock();
		assertFalse(pm.chofl);
		assertEquals(5, pm.ba[0][0]);

		click(cx(0), cy(2));
		assertArrayEquals(new int[] {5}, col(0));
		assertEquals(4, pm.dinum);
		assertArrayEquals(new int[] {1, 14, 27, 40}, pm.di);
		assertFalse(pm.chofl);

		// With 31 cards the column no longer uses spacing h, so the last card is located from
		// disth and must still lie above ally before it is clicked.
		int[] squeezed = IntStream.rangeClosed(1, 31).toArray();
		table(new int[0], squeezed, new int[] {41}, new int[] {42}, new int[] {43});
		int last = pm.bay + 30 * (pm.disth / 30 + 1);
		assertTrue(last + pmotion.cdh <= pm.ally);
		click(cx(0), last + 5);
		assertTrue(pm.chofl);
		assertEquals(31, pm.bfy);
	}

	@Test
	public void twoClicksMoveARunOntoItsRank() throws Exception {
		// 3, 16 and 29 share rank 3, so the run 3, 29 may join 16; 2 onto 7 is refused and only
		// clears the selection.
		table(new int[0], new int[] {2, 3, 29}, new int[] {16}, new int[] {7}, new int[] {4});
		click(cx(0), cy(2));
		click(cx(1), cy(1));
		assertArrayEquals(new int[] {2}, col(0));
		assertArrayEquals(new int[] {16, 3, 29}, col(1));
		assertFalse(pm.chofl);

		click(cx(0), cy(1));
		click(cx(2), cy(1));
		assertArrayEquals(new int[] {2}, col(0));
		assertArrayEquals(new int[] {7}, col(2));
		assertFalse(pm.chofl);
	}

	@Test
	public void dragMovesARunOntoItsRank() throws Exception {
		table(new int[0], new int[] {2, 3, 29}, new int[] {16}, new int[] {7}, new int[] {4});
		// The refused drag onto 7 leaves both columns untouched before the accepted drag onto 16.
		drag(cx(0), cy(2), cx(2), cy(1));
		assertArrayEquals(new int[] {2, 3, 29}, col(0));
		assertArrayEquals(new int[] {7}, col(2));

		drag(cx(0), cy(2), cx(1), cy(1));
		assertArrayEquals(new int[] {2}, col(0));
		assertArrayEquals(new int[] {16, 3, 29}, col(1));
	}

	@Test
	public void dragDiscardsOnlyFourOfARank() throws Exception {
		// Dragging from the 5 takes all five cards and is refused; from the second card the four
		// discard, landing in di in the reverse of the click order.
		table(new int[0], new int[] {5, 1, 14, 27, 40}, new int[] {2}, new int[] {3}, new int[] {4});
		drag(cx(0), cy(1), pm.dix + 10, pm.diy + 10);
		assertEquals(5, pm.ba[0][0]);
		assertEquals(0, pm.dinum);

		drag(cx(0), cy(2), pm.dix + 10, pm.diy + 10);
		assertArrayEquals(new int[] {5}, col(0));
		assertEquals(4, pm.dinum);
		assertArrayEquals(new int[] {40, 27, 14, 1}, pm.di);
	}

	@Test
	public void lastFourDiscardedWins() throws Exception {
		// Restarts the applet and lets it settle before checking mtnum.
		EventQueue.invokeAndWait(() -> { pm.stop(); pm.start(); });
		Thread.sleep(300);
		assertEquals(2, pm.mtnum);
		table(new int[0], new int[] {13, 26, 39, 52}, new int[0], new int[0], new int[0]);
		// 48 already discarded plus the four 13s reaches 52, after which mtnum must move to 17.
		pm.dinum = 48;
		click(cx(0), cy(1));
		assertEquals(52, pm.dinum);
		waitfor(() -> pm.mtnum == 17);
	}

	int[] pixels(int x, int y) throws Exception {
		int[] px = new int[pmotion.cdw * pm.h];
		new PixelGrabber(pm.imgbf, x, y, pmotion.cdw, pm.h, px, 0, pmotion.cdw).grabPixels(5000);
		return px;
	}

	/**
	 * Sums the three colour channels and ignores alpha.
	 */
	static long bright(int[] px) {
		long s = 0;
		for(int p : px){
			s += (p >> 16 & 255) + (p >> 8 & 255) + (p & 255);
		}
		return s;
	}

	@Test
	public void selectionIsDrawnDark() throws Exception {
		// The strip at bay + h covers the top of card 2, which becomes selected; DarkFilter halves
		// each channel, so it must fall below two thirds of its brightness, and after the refused
		// move onto 7 it must match exactly.
		table(new int[0], new int[] {2, 3}, new int[] {16}, new int[] {7}, new int[] {4});
		int x = pm.bax, y = pm.bay + pm.h;
		int[] before = pixels(x, y);
		click(cx(0), cy(2));
		assertTrue(bright(pixels(x, y)) < bright(before) * 2 / 3);
		click(cx(2), cy(1));
		assertArrayEquals(before, pixels(x, y));
	}

	/** presses 設定 on a thread of its own, since the modal dialog holds it until it closes */
	Thread settings() {
		// The press runs off the test thread because the modal dialog blocks its caller until it
		// closes.
		Thread t = new Thread(() -> {
			try {
				press(pm.setbt);
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	/**
	 * Waits until a SetPmt is showing and returns it.
	 */
	SetPmt dialog() throws InterruptedException {
		SetPmt[] d = new SetPmt[1];
		waitfor(() -> {
			for(Window wd : Window.getWindows()){
				if(wd instanceof SetPmt && wd.isShowing()){
					d[0] = (SetPmt)wd;
				}
			}
			return d[0] != null;
		});
		return d[0];
	}

	@Test
	public void settingsOkDealsAnewAndCancelKeepsAll() throws Exception {
		pmotion.bafl = true;
		table(new int[] {9, 10}, new int[] {1, 5}, new int[] {2}, new int[] {3}, new int[] {4});
		Thread t = settings();
		SetPmt d = dialog();
		// Unticking and then cancelling must leave bafl, backnum and the board unchanged.
		EventQueue.invokeAndWait(() -> d.bachk.setState(false));
		press(d.canbt);
		t.join(10000);
		assertFalse(t.isAlive());
		assertEquals(1, pmotion.backnum);
		assertTrue(pmotion.bafl);
		assertArrayEquals(new int[] {1, 5}, col(0));

		t = settings();
		SetPmt o = dialog();
		// The x offset 30 + 2*(cdw+10) lands 10 pixels inside back 2, so sel becomes 2 before OK.
		MouseEvent e = new MouseEvent(o, MouseEvent.MOUSE_PRESSED, 0, 0, o.in.left + 30 + 2 * (pmotion.cdw + 10), o.in.top + 30, 1, false, MouseEvent.BUTTON1);
		EventQueue.invokeAndWait(() -> { o.dispatchEvent(e); o.bachk.setState(false); });
		press(o.okbt);
		t.join(10000);
		assertFalse(t.isAlive());
		assertEquals(2, pmotion.backnum);
		assertFalse(pmotion.bafl);
		dealt();
		// Restores the statics for later tests.
		pmotion.backnum = 1;
		pmotion.bafl = true;
	}
}

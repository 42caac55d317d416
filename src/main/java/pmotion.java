/*
 * Runs a Perpetual Motion solitaire applet. The 52 cards are shuffled into four one-card columns
 * and a 48-card stock, dealt one per column, moved between columns in same-rank groups, and
 * discarded four of a rank at a time until none are left. A loader thread waits on MediaTracker
 * for the card and back sheets, cuts them into per-card images, then calls playgame. After each
 * release or button action, playgame redraws the whole table into the off-screen buffer gbf.
 * Shared state is the column matrix ba, the stock te, the run starts sq and the counters tenum and
 * dinum. mtnum moves from loading (0, 1) through play (2) to the win animation (3 and up).
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class pmotion extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable {
	private static final long serialVersionUID = 1L;

	/**
	 * Card images are indexed by card number, computed as suit row times 13 plus rank plus 1, so
	 * it runs 1..52. darkimg holds the matching crops of the darkened sheet, drawn for a
	 * click-selected group.
	 */
	Image cardimg[] = new Image[54], darkimg[] = new Image[54], cdimg, bkimg, dkimg;
	/**
	 * Up to 13 card backs cropped from back.gif; backnum picks the one the stock shows.
	 */
	static Image backimg[] = new Image[13];
	Graphics gfix, gbf, gdr;
	Image imgfix, imgbf, imgdr;
	MediaTracker mt;
	Thread th = null;

	/**
	 * ba[0][c] is the card count of column c and ba[1..35][c] its cards from top to bottom, so a
	 * column holds at most 35. sq[c] is the row where its trailing same-rank run starts. The next
	 * card dealt from te is te[tenum-1]. di keeps the last four discarded cards for display.
	 */
	int mtnum, di[] = new int[4], ba[][] = new int[36][4], sq[] = new int[4], te[] = new int[52];
	static int cdw, cdh, backmax, backnum;
	static boolean chngfl, bafl;
	int w, h, dinum, tenum;
	Button trybt, setbt;
	/**
	 * prspl records what a press hit: 0 nothing, 1 stock, 2 column card, 3 discard pile. chox/choy
	 * is the pressed column and row, bfx/bfy the click-selected one. w is the gap between columns,
	 * h the vertical step between stacked cards.
	 */
	int bax, bay, dix, diy, tex, tey, disth, dsh, dspm = 21, prspl, chox, choy, bfx, bfy, bfpl;
	boolean drgst;
	int drx, dry, distx, disty, dr1stx, dr1sty;
	boolean dspfl, chofl;

	/**
	 * Top-left corner of the play area inside the applet. Mouse coordinates are shifted by it, so
	 * game coordinates are relative to gbf.
	 */
	final int zx = 8, zy = 38;
	int allx, ally;

	Font f1 = new Font("TimesRoman",Font.BOLD,30);
	String kans = "CONGRATULATION!";
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	/**
	 * init
	 */
	public void init() {
		setLayout(null);
		// The play area is the applet minus a zx margin on each side, zy on top, and 23 pixels
		// more below for the footer text.
		allx = getSize().width - zx * 2;
		ally = getSize().height - (zy + 23);
		setBackground( new Color(208,158,0) );
		setForeground( Color.black );
		// gfix covers the whole applet. dspset draws the frame into it once, and paint then pastes
		// gbf over the play area.
		imgfix = createImage( getSize().width , getSize().height );
		gfix = imgfix.getGraphics();

		// The background turns green only after imgfix exists; getBackground later fills gbf and
		// imgdr with this green.
		setBackground( new Color(0,128,0) );
		setForeground( Color.black );
		imgbf = createImage( allx , ally );
		gbf = imgbf.getGraphics();

		imgdr = createImage( allx , ally );
		gdr = imgdr.getGraphics();

		dspfl = true;
		mtnum = 0;
		bafl = true;

		add(trybt = new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		mt = new MediaTracker(this);
		// Both sheets register under ID 0, which run must wait on before card sizes can be
		// measured.
		cdimg = getImage(getCodeBase(), "trump.gif");
		mt.addImage(cdimg,0);
		bkimg = getImage(getCodeBase(), "back.gif");
		mt.addImage(bkimg,0);
		backnum = 1;
		dspset(gfix);
	}

	/**
	 * cardini
	 */
	public void cardini(){
		mt = new MediaTracker(this);

		// Cropping needs cdw and cdh, so this runs only after run has measured the sheets; every
		// derived image goes under ID 1.
		ImageFilter fil = new DarkFilter();
		ImageProducer prod = new FilteredImageSource(cdimg.getSource(), fil);
		dkimg = createImage(prod);
		mt.addImage(dkimg, 1 );
                int k;
		for(int i=0;i<4;i++){
			for(int j=0;j<13;j++){
				k=i*13+j+1;
				// The sheet is 13 ranks across by 4 suit rows; e.g. i 1, j 4 crops at x 4*cdw, y
				// cdh and becomes card 18.
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}
		for(int i=0;i<backmax;i++){
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i*cdw, 0, cdw, cdh)));
			mt.addImage(backimg[i], 1);
		}
		// w splits the width left after six card widths and 200 pixels of margins into three
		// column gaps.
		w = (allx - cdw * 6 - 200) / 3;
		// h is clamped to cdh/6.4..cdh/5+1; e.g. ally 500, cdh 96 gives (500-96-10)/20 = 19,
		// inside 15..20, so h is 19.
		h = (ally - cdh - 10) / (dspm - 1);
		if(h < (int)(cdh / 6.4)){
			h = (int)(cdh / 6.4);
		}else{
			if(h > cdh / 5 + 1){
				h = cdh / 5 + 1;
			}
		}
		// dspm is recomputed for the clamped h; with h 19 it becomes 394/19+1 = 21.
		dspm = (ally - cdh - 10) / h + 1;
		tex = (allx - cdw * 6 - w * 3 - 100) / 2;
		tey = (ally - cdh - h * (dspm - 1)) / 2;
		bax = tex + cdw + 50;
		bay = tey;
		dix = bax + cdw * 4 + w * 3 + 50;
		diy = tey;
		// Height the tops of a squeezed column may span, so that its last card still ends inside the
		// play area; dsh = disth/(mai-1)+1 spreads mai cards over it and rounds up by at most a pixel
		// for each of the 34 gaps of a full column, e.g. disth 398 and 31 cards give 14.
		disth = ally - bay - cdh - 34;

		restart();
	}

	/**
	 * restart
	 */
	public void restart(){
		for(int i=0;i<4;i++){
			for(int j=0;j<36;j++){
				ba[j][i] = 0;
			}
			di[i] = 0;
		}
		prspl = 0;
		chofl = false;
		// mtnum 2 marks play and drops any count left by a win animation, so the next win starts
		// the thread again.
		mtnum = 2;
		cardset();
	}

	/**
	 * cardset
	 */
	public void cardset(){
		int rd[] = new int[52], num, es;

		for(int i=0;i<52;i++){
			rd[i] = i + 1;
		}

		// Fisher-Yates shuffle: step i swaps slot i with a random one of the 52-i slots at or
		// after it.
		for(int i=0;i<51;i++){
			num = (int)(Math.random() * (52 - i));
			es = rd[num+i];
			rd[num+i] = rd[i];
			rd[i]  = es;
		}

		// The first four shuffled cards each start a column as a run of one.
		for(int i=0;i<4;i++) {
			ba[1][i] = rd[i];
			ba[0][i] = 1;
			sq[i] = 1;
		}
		for(int i=4;i<52;i++) {
			te[i-4] = rd[i];
		}

		dinum = 0;
		bfpl = 0;
		bfx = bfy = 0;
		tenum = 48;
	}

	/**
	 * paint
	 *
	 * @param g Graphics
	 */
	public void paint( Graphics g ) {
		// gbf is composited into the framed image first, so the screen gets one drawImage per
		// paint.
		gfix.drawImage(imgbf, zx, zy, this);
		g.drawImage(imgfix, 0, 0, this);
	}

	/**
	 * update
	 *
	 * @param g Graphics
	 */
	public void update( Graphics g ) {
		// Skips the default background clear; paint already covers the whole applet.
		paint(g);
	}

	/**
	 * start
	 */
	public void start(){
		// Only loading starts here; a thread started once the game is on (mtnum 2) would play the
		// win animation.
		if( th == null && mtnum < 2 ){
			th = new Thread( this );
			th.start();
		}
		repaint();
	}

	/**
	 * stop
	 */
	public void stop() {
		// Only the reference is dropped; run calls this when done, so start or playgame can create
		// a new thread.
		if( th != null ) {
			th = null;
		}
	}

	/**
	 * destroy
	 */
	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener( this );
		removeMouseMotionListener( this );
	}

	/**
	 * run
	 */
	public void run() {
		if(mtnum < 2){
			dspfl = true;
			// checkID with true also starts loading; the message is redrawn every 500 ms until
			// both sheets arrive.
			while(!mt.checkID(0, true)){
				openwait(gbf);
				try {Thread.sleep(500);} catch(InterruptedException ie) {}
			}
		    // Card size comes from a 13-by-4 sheet, rounded so a sheet one pixel short still
		    // divides; e.g. width 922 gives 923/13 = 71.
		    cdw = (cdimg.getWidth(this) + 1) / 13;
		    cdh = (cdimg.getHeight(this) + 1) / 4;
			// Count of backs across back.gif, capped at the 13 slots of backimg.
			backmax = (bkimg.getWidth(this) + 1) / cdw;
			if(backmax > 13){
				backmax = 13;
			}

			openwait(gbf);
			mtnum = 1;

			cardini();

			while(!mt.checkID(1, true)){
				openwait(gbf);
				try {Thread.sleep(500);} catch(InterruptedException ie) {}
			}
			mtnum = 2;
			stop();
			playgame(gbf);
		}else if(mtnum == 2){
			// mtnum runs 3..17, revealing 1..15 letters of kans; a new deal (dinum 0) ends it.
			for( int i = 0; i < 15 && dinum == 52; i++ ){
				mtnum++;
				kansei(gbf);
				try {Thread.sleep(150);} catch(InterruptedException ie) {}
			}
			stop();
		}
	}

	/**
	 * openwait
	 *
	 * @param g Graphics
	 */
	public void openwait(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
	    g.setColor( new Color(255,255,0) );
	    // dspfl flips on each call, so the message shows on every other 500 ms tick and blinks.
	    if(! dspfl){
	    	dspfl = true;
	    }else{
	    	dspfl = false;
	    	if(mtnum == 0){
	    		g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
	    	}else{
	    		g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
	    	}
	    }
	    repaint();
	}

    /**
     * kansei
     *
     * @param g Graphics 
     */
    public void kansei(Graphics g){
    	// No clearing here: each longer prefix overdraws the last at the same spot, in the font
    	// and colour playgame set before starting the thread.
    	g.drawString(kans.substring(0,mtnum - 2), (allx-kanlen)/2, ally/2);
    	repaint();
    }

	/**
	 * dspset
	 *
	 * @param g Graphics
	 */
	public void dspset(Graphics g){
		// Paints the fixed frame into gfix once: border, title, footer and a two-tone bevel round
		// the play area.
		g.setColor( new Color(208,158,0) );
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor( Color.black );
		g.drawRect(zx - 3,zx - 3,getSize().width - zx - 3,getSize().height - zy + 12);
		g.drawLine(zx - 3,zy - 3,allx + zx + 2,zy - 3);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("P E R P E T U A L  M O T I O N", allx - 485, 30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("Perpetual motion  Ver1.1", zx + 7, ally + 54);
		g.drawString("Copyright (c) 2007- Taro  All rights reserved", allx - 235, ally + 54);

		g.setColor( new Color(0,96,0) );
		g.drawLine(zx - 2,zy - 2,allx + zx + 1,zy - 2);
		g.drawLine(zx - 2,zy - 1,allx + zx,zy - 1);
		g.drawLine(zx - 2,zy,zx - 2,ally + zy + 1);
		g.drawLine(zx - 1,zy,zx - 1,ally + zy);

		g.setColor( new Color(0,158,0) );
		g.drawLine(allx + zx + 1,zy - 1,allx + zx + 1,ally + zy + 1);
		g.drawLine(allx + zx,zy,allx + zx,ally + zy + 1);
		g.drawLine(zx,ally + zy,allx + zx - 1,ally + zy);
		g.drawLine(zx - 1,ally + zy + 1,allx + zx - 1,ally + zy + 1);
	}


	/**
	 * playgame
	 *
	 * @param g Graphics
	 */
	public void playgame(Graphics g){
        g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数：" + (52-dinum), tex, tey+cdh+20);
		g.setColor(new Color(0,158,0));
		if(tenum == 0){
			g.drawRect(tex,tey,cdw,cdh);
		}else{
			// An empty stock shows an outline, otherwise the chosen card back.
			g.drawImage(backimg[backnum], tex, tey, this);
		}
		for(int i=0;i<4;i++){
			int mai = ba[0][i];
			int prx = bax + i * (cdw + w);
			if(mai>0){
				dsh = h;
				if(mai > dspm){
					dsh = disth / (mai - 1) + 1;
				}
				// While a group in this column is click-selected, rows from bfy down are drawn
				// dark.
				if(chofl && bfx == i){
					for(int j=1;j<=mai;j++){
						int pry = bay + j * dsh - dsh;
						if(j>=bfy){
							g.drawImage(darkimg[ba[j][i]], prx, pry, this);
						}else{
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}else{
					for(int j=1;j<=mai;j++){
						int pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			}else{
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
		if(dinum > 0){
			for(int i=0;i<4;i++){
				// The discard pile fans the last four discarded cards at twice the step h.
				g.drawImage(cardimg[di[i]], dix, diy + i * h * 2, this);
			}
		}else{
			g.drawRect(dix,diy,cdw,cdh);
		}
		if(dinum == 52){
			g.setColor(Color.black);
			g.setFont(f1);
			// mtnum still 2 means the win animation has not run, so a thread is started to reveal
			// kans letter by letter. Once run has raised mtnum, redraws print the whole word.
			if(mtnum == 2){
				th = new Thread( this );
				th.start();
			}else{
				g.drawString(kans, (allx-kanlen)/2, ally/2);
			}
		}
		repaint();
	}

	/**
	 * dragimgfx
	 *
	 * @param g Graphics
	 */
	public void dragimgfx(Graphics g){
		// First half of the drag backdrop: clears imgdr and redraws the remaining-count label.
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数：" + (52-dinum), tex, tey+cdh+20);
	}

	/**
	 * dragimgba
	 *
	 * @param g Graphics
	 */
	public void dragimgba(Graphics g){
		g.setColor(new Color(0,158,0));
		if(tenum == 0){
			g.drawRect(tex,tey,cdw,cdh);
		}else{
			g.drawImage(backimg[backnum], tex, tey, this);
		}
		for(int i=0;i<4;i++){
			int mai = ba[0][i];
			int prx = bax + i * (cdw + w);
			if(mai>0){
				dsh = h;
				if(mai > dspm){
					dsh = disth / (mai - 1) + 1;
				}
				// In the dragged column only rows above choy are drawn, leaving out the moving
				// group; a one-card column shows its empty outline.
				if(chox != i){
					for(int j=1;j<=mai;j++){
						int pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}else{
					if(mai != 1){
						for(int j=1;j<choy;j++){
							int pry = bay + j * dsh - dsh;
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}else{
						g.drawRect(prx,bay,cdw,cdh);
					}
				}
			}else{
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
		if(dinum > 0){
			for(int i=0;i<4;i++){
				g.drawImage(cardimg[di[i]], dix, diy + i * h * 2, this);
			}
		}else{
			g.drawRect(dix,diy,cdw,cdh);
		}
	}

	/**
	 * dragameba
	 *
	 * @param g Graphics
	 */
	public void dragameba(Graphics g){
		// Restores the backdrop from imgdr, then draws the group from choy down with the column's
		// own spacing, offset to follow the pointer.
		g.drawImage(imgdr, 0, 0, this);
		int mai = ba[0][chox];

		dsh = h;
		if(mai > dspm){
			dsh = disth / (mai - 1) + 1;
		}
		for(int i=choy;i<=mai;i++){
			g.drawImage(cardimg[ba[i][chox]], drx , dry + (i - choy) * dsh, this);
		}
	}


	/**
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == trybt){
			restart();
			playgame(gbf);
		}else if(e.getSource() == setbt){
			// Cleared first, so a value left from earlier cannot trigger a redeal; the game is
			// redealt only if chngfl is true once setVisible returns.
			chngfl = false;
			SetPmt setei = new SetPmt(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl){
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	/**
	 * mousePressed
	 */
	public void mousePressed(MouseEvent e) {
		int x = e.getX() - zx , y = e.getY() - zy;
		int sitenx = 0, siteny, taka;
		drgst = true;
		// Each press resets the hit state, so a press on empty space leaves prspl 0 and is ignored
		// on release.
		prspl = 0;
		chox = choy = 0;
		dr1stx = x; dr1sty = y;

		if(x >= tex && x < tex + cdw && y >= tey && y < tey + cdh){
			prspl = 1;
		}else if(x >= bax && x < bax + cdw * 4 + w * 3 && y >= bay && y < bay + cdh + h * 20){
			for(int i=0;i<4;i++){
				sitenx = bax + i * (cdw + w);
				if(x >= sitenx && x < sitenx + cdw){
					int mai = ba[0][i];
					if(mai>0){
						dsh = h;
						if(mai > dspm){
							dsh = disth / (mai - 1) + 1;
						}
						for(int j=1;j<=mai;j++){
							siteny = bay + j * dsh - dsh;
							// Each card but the last is hit only on its exposed strip of dsh
							// pixels, while the last covers its full height. E.g. with dsh 19 and
							// bay 10, row 3 covers y 48..66.
							taka = dsh; if(j == mai){taka = cdh;}
							if(y >= siteny && y < siteny + taka){
								distx = x - sitenx;
								disty = y - siteny;
								chox = i;
								choy = j;
								prspl = 2;
								return;
							}
						}
					}
				}
			}
		}else if(x >= dix && x < dix + cdw && y >= diy && y < diy + h * 3 + cdh){
			prspl = 3;
		}
		return;
	}

	/**
	 * mouseReleased
	 */
	public void mouseReleased(MouseEvent e) {
		int x = e.getX() - zx , y = e.getY() - zy;
		int rlspl = 0, sitenx = 0, siteny, taka, canx, cany;
		// canx/cany stay 0 unless a column card is hit. A press and release on the stock, where
		// chox/choy are also 0, therefore passes the click test.
		canx = cany = 0;

		if(x >= tex && x < tex + cdw && y >= tey && y < tey + cdh){
			rlspl = 1;
		}else if(x >= bax && x < bax + cdw * 4 + w * 3 && y >= bay && y < bay + cdh + h * 20){
			search:
			for(int i=0;i<4;i++){
				sitenx = bax + i * (cdw + w);
				if(x >= sitenx && x < sitenx + cdw){
					int mai = ba[0][i];
					if(mai>0){
						dsh = h;
						if(mai > dspm){
							dsh = disth / (mai - 1) + 1;
						}
						for(int j=1;j<=mai;j++){
							siteny = bay + j * dsh - dsh;
							taka = dsh; if(j == mai){taka = cdh;}
							if(y >= siteny && y < siteny + taka){
								distx = x - sitenx;
								disty = y - siteny;
								canx = i;
								cany = j;
								rlspl = 2;
								break search;
							}
						}
					}
				}
			}
		}else if(x >= dix && x < dix + cdw && y >= diy && y < diy + h * 3 + cdh){
			rlspl = 3;
		}

		// a release close to the press point on the same spot counts as a click
		sitenx = Math.abs(x - dr1stx);
		siteny = Math.abs(y - dr1sty);
		if(sitenx < 7 && siteny < 7 && prspl > 0 && chox == canx && choy == cany){
			if(! chofl){
				switch(rlspl){
				case 1:
					// Deals one card from the stock top onto each of up to four columns, skipping
					// any holding 35. E.g. tenum 10 deals te[9], te[8], te[7], te[6].
					if(tenum > 0){
						int num, n = 0;
						if(tenum > 3){
							num = 4;
						}else{
							num = tenum;
						}
						for(int i=0;i<num;i++){
							int mai = ba[0][i];
							if(mai < 35){
								ba[mai+1][i] = te[tenum-n-1];
								te[tenum-n-1] = 0;
								ba[0][i]++;
								sqncheck(i);
								n++;
							}
						}
						tenum -= n;
					}else{
						// Empty stock: each column is gathered into te from its bottom card up,
						// then one card is redealt per column. Cards are shuffled only when bafl
						// is false.
						int num = 0, es, n;
						for(int i=0;i<4;i++){
							int mai = ba[0][i];
							if(mai>0){
								for(int j=mai;j>=1;j--){
									te[num] = ba[j][i];
									ba[j][i] = 0;
									num++;
								}
							}
						}
						if(! bafl){
							for(int i=0;i<num-1;i++){
								n = (int)(Math.random() * (num - i));
								es = te[n+i];
								te[n+i] = te[i];
								te[i]  = es;
							}
						}
						if(num > 3){
							n = 4;
						}else{
							n = num;
						}
						for(int i=0;i<n;i++){
							ba[0][i] = 1;
							// The new columns take the last gathered cards, and the rest stay as
							// the stock in gathered order.
							ba[1][i] = te[num-i-1];
							sq[i] = 1;
						}
						tenum = num - n;
					}
					break;
				case 2:
					int mai = ba[0][canx];
					if(mai > 0){
						// If the clicked card starts the last four and they form one run (cany >=
						// sq), all four are discarded; e.g. mai 9 needs cany 6. Otherwise the
						// group from that row is selected.
						if(mai - cany == 3 && cany >= sq[canx]){
							for(int i=0;i<4;i++){
								di[i] = ba[cany + i][canx];
								ba[cany + i][canx] = 0;
							}
							ba[0][canx] -= 4;
							dinum += 4;
							sqncheck(canx);
						}else{
							bfpl = 2;
							bfx = canx;
							bfy = cany;
							chofl = true;
						}
					}
					break;
				}
			}else{
				// With a selection, only a click on another column tries the move; any other click
				// just drops the selection.
				if(prspl == 2 && canx != bfx){
					int mai = ba[0][canx];
					int num = ba[0][bfx];
					if(mai > 0){
						int nxnum = ba[mai][canx];
						int nxcd = (nxnum - 1) % 13 + 1;
						int bfnum = ba[bfy][bfx];
						int bfcd = (bfnum - 1) % 13 + 1;
						// Ranks compare as (n-1)%13+1, so cards 5 and 31 both give rank 5. A group
						// moves only onto a column whose last card matches its first card's rank,
						// and only if the result fits in 35 rows.
						if(nxcd == bfcd && mai + num - bfy + 1 <= 35){
							for(int i=1;i<=num-bfy+1;i++){
								ba[mai + i][canx] = ba[bfy + i - 1][bfx];
								ba[bfy + i - 1][bfx] = 0;
								ba[0][canx]++;
								ba[0][bfx]--;
							}
							sqncheck(bfx);
							sqncheck(canx);
						}
					}
				}
				chofl = false;
			}
		}else{
			// Not a click: a drag from a column card dropped on another column moves the group.
			// Dropped on the discard pile, it discards the column's last four if they form one
			// run.
			if(prspl == 2){
				if(rlspl == 2){
					if(chox != canx){
						int mai = ba[0][canx];
						int num = ba[0][chox];
						if(num > 0 && mai > 0){
							int nxnum = ba[mai][canx];
							int nxcd = (nxnum - 1) % 13 + 1;
							int bfnum = ba[choy][chox];
							int bfcd = (bfnum - 1) % 13 + 1;
							if(nxcd == bfcd && mai + num - choy + 1 <= 35){
								for(int i=1;i<=num-choy+1;i++){
									ba[mai + i][canx] = ba[choy + i - 1][chox];
									ba[choy + i - 1][chox] = 0;
									ba[0][canx]++;
									ba[0][chox]--;
								}
								sqncheck(chox);
								sqncheck(canx);
							}
						}
					}
				}else if(rlspl == 3){
					int mai = ba[0][chox];
					if(choy >= sq[chox] && mai > 0 && mai - choy == 3){
						for(int i=0;i<4;i++){
							// di fills from the bottom up here, so di[0] is the column's last
							// card.
							di[i] = ba[mai - i][chox];
							ba[mai - i][chox] = 0;
						}
						ba[0][chox] -= 4;
						dinum += 4;
						sqncheck(chox);
					}
				}
			}
		}
		playgame(gbf);
	}

	/**
	 * mouseClicked
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * mouseMoved
	 */
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * mouseEntered
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * mouseExited
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * mouseDragged
	 */
	public void mouseDragged(MouseEvent e) {
		int x = e.getX() - zx , y = e.getY() - zy;
		// Dragging is off while a group is click-selected.
		if(prspl == 2 && ! chofl){
			drx = x - distx;
			dry = y - disty;
			int mai = ba[0][chox];
			if(mai>0){
				// On the first move after a press, imgdr is rendered once without the dragged
				// group; later moves only composite it.
				if(drgst){
					drgst = false;
					dragimgfx(gdr);
					dragimgba(gdr);
				}
				dragameba(gbf);
				repaint();
			}
		}
	}

	/**
	 * sqncheck
	 * Sets sq[x] to the row where the trailing run of same-rank cards in column x starts.
	 */
	public void sqncheck(int x){
		int bc, nc, nn;
		int n = ba[0][x];
		int bn = ba[n][x];
		sq[x] = 1;
		if(n > 1){
			bc = (bn - 1) % 13 + 1;
			// Walks up from the bottom card; e.g. ranks 5,7,7,7 in rows 1..4 mismatch at row 1 and
			// set sq to 2. An empty column leaves sq at 1.
			for(int i=n-1;i>=1;i--){
				nn =ba[i][x];
				nc = (nn - 1) % 13 + 1;
				if(bc != nc){
					sq[x] = i + 1;
					return;
				}
				bc = nc;
			}
		}
	}

	/**
	 * getFrame
	 */
	public Frame getFrame(){
		Container parent;
		// Climbs the container tree to the enclosing Frame and returns null if no ancestor is one.
		for(parent = getParent(); ((!(parent instanceof Frame))&&(parent != null)); parent = parent.getParent());
		return (Frame)parent;
	}
}

/*
 * Shows every card back in pmotion.backimg side by side with a checkbox for pmotion.bafl, lets a
 * mouse press choose a back, and writes the choice into pmotion's static fields only when OK is
 * pressed. The back shown as chosen lives in sel, which starts from pmotion.backnum and changes
 * only through presses inside a back. Layout is absolute and computed from cdw, cdh, backmax and
 * the insets. Either button, or closing the window, disposes the dialog.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Settings of pmotion: the card back, and whether an empty stock is redealt in order.
 */
public class SetPmt extends Dialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Index of the framed back, from 0 to backmax-1; Cancel or closing never copies it out, so the
	 * setting stays as it was.
	 */
	int sel;
	Insets in;
	Checkbox bachk;
	Button okbt, canbt;

	/**
	 * SetPmt
	 */
	public SetPmt(Frame fr, String title, boolean modal) {
		super(fr, title, modal);
		setLayout(null);
		sel = pmotion.backnum;
		// Creating the peer first makes getInsets return the real borders, which every setBounds,
		// the click mapping and paint rely on.
		addNotify();
		in = getInsets();
		// One slot of cdw+10 per back plus margins, at least 260 so the 220-wide checkbox at x 20
		// fits; with cdw 72 and three backs, 3*82+30 = 276.
		int sw = Math.max(pmotion.backmax * (pmotion.cdw + 10) + 30, 260);
		int by = pmotion.cdh + 40;
		setSize(sw + in.left + in.right, by + 100 + in.top + in.bottom);
		add(bachk = new Checkbox("順番通りに配り直す", pmotion.bafl));
		bachk.setBounds(in.left + 20, in.top + by, 220, 20);
		add(okbt = new Button("決　定"));
		okbt.setBounds(in.left + sw / 2 - 80, in.top + by + 50, 60, 20);
		add(canbt = new Button("取　消"));
		canbt.setBounds(in.left + sw / 2 + 20, in.top + by + 50, 60, 20);
		okbt.addActionListener(this);
		canbt.addActionListener(this);
		// A click on a back chooses it.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Coordinates are taken relative to the first back; presses in the 10-pixel gaps
				// are ignored, e.g. with cdw 72, x 174 gives 174/82 = 2 and 174%82 = 10 < 72, so
				// back 2.
				int x = e.getX() - in.left - 20, y = e.getY() - in.top - 20;
				if(x >= 0 && y >= 0 && y < pmotion.cdh && x % (pmotion.cdw + 10) < pmotion.cdw && x / (pmotion.cdw + 10) < pmotion.backmax){
					sel = x / (pmotion.cdw + 10);
					repaint();
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		setLocationRelativeTo(fr);
	}

	/**
	 * paint
	 *
	 * @param g Graphics
	 */
	public void paint(Graphics g) {
		for(int i=0;i<pmotion.backmax;i++){
			g.drawImage(pmotion.backimg[i], in.left + 20 + i * (pmotion.cdw + 10), in.top + 20, this);
		}
		// The chosen back is framed in red.
		g.setColor(Color.red);
		// Two rectangles 3 and 4 pixels outside the card make a 2-pixel frame.
		g.drawRect(in.left + 17 + sel * (pmotion.cdw + 10), in.top + 17, pmotion.cdw + 5, pmotion.cdh + 5);
		g.drawRect(in.left + 16 + sel * (pmotion.cdw + 10), in.top + 16, pmotion.cdw + 7, pmotion.cdh + 7);
	}

	/**
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
		// Only OK writes back, and it also raises pmotion.chngfl.
		if(e.getSource() == okbt){
			pmotion.backnum = sel;
			pmotion.bafl = bachk.getState();
			pmotion.chngfl = true;
		}
		dispose();
	}
}

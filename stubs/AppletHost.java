import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Stand-in for the applet host (a browser's Java plug-in), not part of the game. It shows the
 * applet in a Frame, is its AppletStub and AppletContext, and calls init, start, stop and destroy
 * as a browser does. Members that pmotion never calls do nothing.
 */
public class AppletHost implements AppletStub, AppletContext {
	URL base;

	/**
	 * The code base is the place that holds the card pictures, in target/classes or in the jar.
	 */
	AppletHost() throws MalformedURLException {
		base = new URL(AppletHost.class.getResource("trump.gif"), ".");
	}

	/**
	 * main
	 */
	public static void main(String[] args) throws MalformedURLException {
		open(new pmotion());
	}

	/**
	 * open: sizes the applet, runs init while it is hidden, then shows it and calls start.
	 */
	static Frame open(final Applet ap) throws MalformedURLException {
		final Frame fr = new Frame("Perpetual Motion");
		ap.setStub(new AppletHost());
		ap.setPreferredSize(new Dimension(800, 600));
		ap.setSize(800, 600);
		ap.setVisible(false);
		fr.add(ap);
		fr.addNotify();
		ap.init();
		ap.setVisible(true);
		fr.pack();
		fr.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ap.stop();
				ap.destroy();
				fr.dispose();
				System.exit(0);
			}
		});
		fr.setVisible(true);
		ap.start();
		return fr;
	}

	public URL getCodeBase() {
		return base;
	}

	public URL getDocumentBase() {
		return base;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public boolean isActive() {
		return false;
	}

	public String getParameter(String name) {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}

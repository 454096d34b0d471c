package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Form;

/**
 * The behaviour every screen shares: a node in the widget tree under GameCore.
 * Events climb from a widget to its parent up to GameCore; type 0 tells that the
 * tree changed (param 1 a child was added, 0 a child finished), which makes GameCore
 * rebuild the list of widgets it paints and ticks.
 */
public class BaseScreen implements ScreenListener {

	/** the widget this one is shown in */
	private ScreenListener parent;

	/** the widgets shown in this one, painted after it */
	private Vector children = new Vector(2, 2);

	/** set by close(), cleared before a reused widget is shown again */
	private boolean closed;

	/** a visible widget takes the ticks: the ones below it stop */
	private boolean visible;

	/** a scrolling text panel shown in this widget, or null */
	private TextRenderer textPanel;

	public void paint(Painter painter) {
		if (textPanel != null) {
			textPanel.paint(painter);
		}
	}

	public final void setTextPanel(TextRenderer panel) {
		textPanel = panel;
	}

	/** Reads the widget's settings from the scripts, where it has any */
	public void loadConfig() {
	}

	/** The tick of one frame */
	public void tick() {
	}

	public void close() {
		// Runs once: a second call does nothing until setClosed(false) lets the widget be reused.
		if (closed) {
			return;
		}
		closed = true;
		// The parent unlinks the widget and sends the finish event before release runs.
		if (parent != null) {
			parent.removeChild(this);
		}
		release();
	}

	public final boolean isClosed() {
		return closed;
	}

	public final void setClosed(boolean closed) {
		this.closed = closed;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public void addChild(ScreenListener child) {
		if (child == null) {
			return;
		}
		children.addElement(child);
		child.setParent(this);
		// Sent after setParent, from this widget upwards, so the child is already in place when
		// the tree is rebuilt.
		sendEvent(0, child, new Integer(1));
	}

	public void removeChild(ScreenListener child) {
		// A child this widget does not hold is ignored and sends no event.
		if (children.removeElement(child)) {
			child.setParent(null);
			sendEvent(0, child, new Integer(0));
		}
	}

	/** Closes every child, the last shown first */
	public final void clearChildren() {
		while (!children.isEmpty()) {
			ScreenListener child = (ScreenListener) children.lastElement();
			child.close();
			// close() normally calls removeChild on this widget already; this removal covers a
			// child already closed, which would otherwise stay and loop forever.
			children.removeElement(child);
		}
	}

	public final void setParent(ScreenListener parent) {
		this.parent = parent;
	}

	public void dispose() {
		// Drops the children without closing them; clearChildren closes them.
		children.removeAllElements();
	}

	/** Keys a widget does not take go to its parent */
	public void handleKey(int key, int state) {
		if (parent != null) {
			parent.handleKey(key, state);
		}
	}

	public void handleKeyRepeated(int key, int state) {
	}

	/** Releases what the widget holds once it is closed */
	public void release() {
	}

	public void sendEvent(int type, Object source, Object param) {
		if (parent != null) {
			parent.sendEvent(type, source, param);
		}
	}

	/**
	 * The live Vector, not a copy: changing it changes the tree.
	 */
	public final Vector getChildren() {
		return children;
	}

	public boolean attach(Form form) {
		return true;
	}

	public void show(Form form, int commandType) {
	}
}

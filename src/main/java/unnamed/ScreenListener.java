package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Form;

/**
 * Listen to all kinds of user events
 * 
 */
public interface ScreenListener {


	/**
	 * show the current component at screen
	 * @param painter
	 */
	public abstract void paint(Painter painter);

	/**
	 * The tick of one frame
	 * 
	 */
	public abstract void tick();

	/**
	 * Close the component
	 */
	public abstract void close();

	/**
	 * See if the component is closed and will not display anymore.
	 * 
	 * @return True if the component will not occur
	 */
	public abstract boolean isClosed();

	/**
	 * Set the visible status of component
	 */
	public abstract void setVisible(boolean visible);

    /**
     * See if the component is visible
     * 
     * @return True if component is visible
     */
    public abstract boolean isVisible();

	/**
	 * Add a child to this component
	 * 
	 * @param child
	 *            The component to add
	 */
	public abstract void addChild(ScreenListener child);

	/**
	 * Remove the child out of this component
	 * 
	 * @param child
	 *            The component to remove
	 */
	public abstract void removeChild(ScreenListener child);

	/**
	 * Set the parent of component
	 * 
	 * @param parent
	 *            The new parent component
	 */
	public abstract void setParent(ScreenListener parent);

	/**
	 * Dispose this component
	 */
	public abstract void dispose();

	/**
	 * Handle the key event
	 * 
	 * @param key
	 *            The integer code of key
	 * @param state
	 *            The press state of key
	 */
	public abstract void handleKey(int key, int state);

	/**
	 * Handle the repeated key event
	 * 
	 * @param key
	 *            The integer code of key
	 * @param state
	 *            The press state of key
	 */
	public abstract void handleKeyRepeated(int key, int state);

	/**
	 * Release the component's resources, once it is closed
	 */
	public abstract void release();

	/**
	 * Send a event to the subscriber.
	 * 
	 * @param type
	 *            The type code of qualifier
	 * @param source
	 *            The object originated the event
	 * @param param
	 *            The custom param, optional object
	 */
	public abstract void sendEvent(int type, Object source, Object param);

	/**
	 * Get the child elements stored in container.
	 * 
	 * @return The Vector collection of children elements
	 */
	public abstract Vector getChildren();

	/**
	 * Check the input of the form the component showed, when its OK is chosen.
	 * 
	 * @param form
	 *            The form
	 * @return False keeps the form shown, the input being refused; true goes on
	 *         to show(form, Command.OK)
	 */
	public abstract boolean attach(Form form);
	
	/**
	 * Receives the type of the form command chosen. For OK, attach is asked first and this runs
	 * only when it returned true, so the input it checked has already been accepted here.
	 */
	public abstract void show(Form form, int commandType);
}

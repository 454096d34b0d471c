/*
 * A dialog that acts on key presses according to the mode given at construction: it closes itself,
 * quits the game, shows a popup scene or opens a browser. exitGame instead passes the mode as a
 * Long to the script global gameExit.
 */
package unnamed;

public final class ExitMenu extends BaseScreen implements ScreenListener {
    private int mode;
    
    public ExitMenu(final int mode) {
        this.mode = mode;
        setVisible(true);
    }
    ////////////////////////////////////////////////////////////////
    public final void exitGame(){
        final GameCore core = GameCore.getInstance();
        final EventDispatcher engine = core.getScriptEngine();
        final FunctionRef funcRef = (FunctionRef)engine.getGlobals().get("gameExit");
        engine.call( funcRef, this, new Long(mode), null);
    }
    ////////////////////////////////////////////////////////////////
    public final void handleKey(final int key, final int state) {
        // Key states 1, 3 and 4 are ignored. Key 1 closes and, in mode 1, also quits. Key 0 shows
        // popup scene 1 in mode 0 and otherwise opens the browser and quits.
        if(state==1 || state==3 || state==4 )
			return;
        final GameCore core = GameCore.getInstance();
        if(key==1)
        {
            close();
            if( mode==1 ){ core.quit(); return; }
        }
        else if(key==0)
        {
            if( mode==0 ){
                close();
                core.showPopupScene(1);
            }else {
                core.getCanvas().getMidlet().openBrowser("http://portal.example/go/more");
                core.quit();
            }
        }
    }
    ////////////////////////////////////////////////////////////////
    public final void paint(final Painter g) {
        super.paint(g);
    }
    public final void release() { dispose();      }
}

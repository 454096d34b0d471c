/*
 * Adapts Painter drawing calls onto a MIDP Graphics object, which must be set with setGraphics
 * first because every drawing method goes through that field. Most calls pass straight through.
 * drawImage works out anchors itself, and drawRegion handles untransformed regions with a clip.
 * fillTranslucentRect builds an ARGB pixel buffer, and resetClip restores a fixed 240 by 320 clip.
 * anchorForTransform is a static helper that maps a transform code to a corner anchor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CanvasGraphics implements Painter {
    private Graphics    graphics;
    /**
     * Clip size that resetClip restores.
     */
    private int screenWidth = 240;
    private int screenHeight= 320;
    public CanvasGraphics(int w, int h) {}
    
    public final void setGraphics(final Graphics g) {    graphics = g;   }
    
    public final void drawRegion(final Image img, final int srcX, final int srcY, final int w, final int h, final int transform, final int destX, final int destY, final int anchor) {
        // With no transform the region is cut out by clipping: the whole image is shifted so
        // (srcX,srcY) lands on (destX,destY). For example, srcX 16 and destX 100 draw the image at
        // x 84, and the clip shows w columns starting at x 100.
        if(transform==0) {
            graphics.setClip(destX, destY, w,h);
            graphics.drawImage(img, destX-srcX, destY-srcY, anchor);
            // Replaces the clip with the full 240 by 320 area, so any clip the caller set before
            // this call is lost.
            resetClip();
        }else
            graphics.drawRegion(img, srcX,srcY,w,h,transform,destX,destY,anchor);
    }
    public final void setColor(final int color) {   graphics.setColor(color);    }
    public final void setFont(final Font font) {    graphics.setFont(font); }
    
    public final void drawImage(final Image img, final int x, final int y, final int anchor) {
        int anchorX = x;
        int anchorY = y;
        
        // Converts the anchor to a top-left position by hand, then draws with anchor 0, which MIDP
        // treats as TOP|LEFT. For example, RIGHT with x 100 and a 20-pixel-wide image gives 80,
        // and HCENTER with a 21-pixel width subtracts 10.
        if((anchor&Graphics.RIGHT)!=0)
            anchorX -= img.getWidth();
        else if((anchor&Graphics.HCENTER)!=0)
            anchorX -= img.getWidth()>>1;
        if((anchor&Graphics.BOTTOM)!=0)
            anchorY -= img.getHeight();
        else if((anchor&Graphics.VCENTER)!=0)
            anchorY -= img.getHeight()>>1;
        
        graphics.drawImage(img, anchorX, anchorY, 0);
    }
    
    public final void drawRect(final int x, final int y, final int w, final int h) {
        graphics.drawRect(x,y, w, h);
    }
    
    public final void drawRoundRect(final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        graphics.drawRoundRect(x,y, w, h, 10,10);
    }
    
    public final void fillRect(final int x, final int y, final int w, final int h) {
        graphics.fillRect(x, y, w, h);
    }
    
    public final void fillRoundRect(final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        graphics.fillRoundRect(x,y,w,h,arcW,arcH);
    }
    
    public final void drawString(final String str, final int x, final int y, final int anchor) {
        graphics.drawString(str, x, y, anchor);
    }
    
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        graphics.drawLine(x1,y1,x2,y2);
    }
    public final void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        graphics.fillTriangle(x1,y1,x2,y2,x3,y3);
    }
    public final void setClip(final int x, final int y, final int w, final int h) {     graphics.setClip(x,y, w,h);  }
    public final void fillTranslucentRect(final int x, final int y, final int w, final int h, final int color, final int alpha) {
        // Alpha is a percentage capped at 100 and scaled to 0 to 255, so 50 gives 127 in the top
        // byte. The buffer holds one pixel per cell of w*h, and drawRGB blends it because
        // processAlpha is true.
        final int alphaPercent = alpha>100 ? 100 : alpha;
        final int[] rgb = new int[(w*h)];
        final int size = rgb.length;
        final int colorARGB = (((255*alphaPercent)/100) << 24)|(color&0xFFFFFF);
        for(int i=0; i<size; ++i){
            rgb[i] = colorARGB;
        }
        graphics.drawRGB(rgb, 0, w, x, y,w,h, true);
    }
    
    public final void fillArc(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle) {
        graphics.fillArc( x,y,w,h,startAngle,arcAngle);
    }
    
    public final void resetClip() {     graphics.setClip(0,0, screenWidth, screenHeight); }
    //////////////////////////////////////////////////////////////////
    public static int anchorForTransform(int transform) {
        // Codes pair by target corner: 0 and 4 top-left, 1 and 6 bottom-left, 2 and 5 top-right, 3
        // and 7 bottom-right. Any other code falls back to top-left.
        switch(transform){
            case 0 : return Graphics.TOP | Graphics.LEFT;
            case 4 : return Graphics.TOP | Graphics.LEFT;
            case 1 : return Graphics.BOTTOM | Graphics.LEFT;
            case 6 : return Graphics.BOTTOM | Graphics.LEFT;
            case 2 : return Graphics.TOP | Graphics.RIGHT;
            case 5 : return Graphics.TOP | Graphics.RIGHT;
            case 3 : return Graphics.BOTTOM | Graphics.RIGHT;
            case 7 : return Graphics.BOTTOM | Graphics.RIGHT;
            default: break;
        }
        return Graphics.TOP | Graphics.LEFT;
    }
}

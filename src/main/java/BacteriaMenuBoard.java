/*
 * Draws a menu board on a MIDP canvas. The constructor stores the item strings and loads the board
 * image at a fixed origin. The visibility flag decides whether paintMenu draws anything. paintMenu
 * draws the title, then a few item rows chosen through a caller-supplied index array, then fixed
 * Select and Back labels. The prev/selected/next fields are rewritten on each paint and keep the
 * rows last drawn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BacteriaMenuBoard
{
    boolean visible = false;
    String[] items;
    String title;
    Image boardImage;
    /**
     * Board origin; every text position in paintMenu is an offset from it.
     */
    int boardX, boardY;
    /**
     * These hold slots of orderedItemStringIndices, not positions in items.
     */
    int prevIndex;
    int selectedIndex;
    int nextIndex;
    
    public BacteriaMenuBoard(String[] items)
    {
        this.items = items;
        this.title = "Bacteria war";
        boardX = 12;
        boardY = 22;
        try
        {
            // When the resource cannot be read, the exception is swallowed and boardImage stays
            // null.
            boardImage = Image.createImage("/menuboard.png");
        }
        catch (IOException e)
        {
            
        }
    }
    
    void setVisible(boolean b)
    {
        visible = b;
    }
    
    boolean isVisible()
    {
        return visible;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    // With three or more items, shows the focused item between its wrapped-around neighbours;
    // with fewer, shows the first two items and highlights the focused one.
    void paintMenu(Graphics g, byte menuFocus, byte menuItemCount, byte[] orderedItemStringIndices)
    {
        // A zero or negative count draws nothing, even while visible.
        if (menuItemCount<=0)
            return;
        if (visible)
        {
            g.drawImage(boardImage, boardX, boardY, Graphics.LEFT|Graphics.TOP);
            g.setColor(0x00000000);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(title,
                    boardX+14, boardY+11, Graphics.LEFT | Graphics.TOP);
            if (menuItemCount>=3)
            {
                // Wrap example: with 4 items and focus 0, prev becomes 3 and next 1; focus 3 gives
                // prev 2 and next 0.
                prevIndex = menuFocus-1;
                selectedIndex = menuFocus;
                nextIndex = menuFocus+1;
                if (prevIndex<0) prevIndex=menuItemCount-1;
                if (nextIndex>=menuItemCount) nextIndex=0;
                // Each row needs two lookups: the slot picks a byte from orderedItemStringIndices,
                // and that byte picks the string from items.
                g.drawString(items[orderedItemStringIndices[prevIndex]],
                        boardX+14, boardY+28, Graphics.LEFT | Graphics.TOP);
                g.drawString(items[orderedItemStringIndices[nextIndex]],
                        boardX+14, boardY+48, Graphics.LEFT | Graphics.TOP);
                // The focused row is drawn last, in blue, between the neighbours at +28 and +48.
                g.setColor(3, 14, 248);
                g.drawString(items[orderedItemStringIndices[selectedIndex]],
                        boardX+14, boardY+38, Graphics.LEFT | Graphics.TOP);    
            }
            else
            {
                // Slots 0 and 1 are always read here, so even a one-item menu needs two entries in
                // orderedItemStringIndices.
                prevIndex = 0;
                selectedIndex = 1;
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // Focus 1 highlights the second row; any other focus value highlights the first.
                if (menuFocus==selectedIndex)
                {
                    g.drawString(items[orderedItemStringIndices[prevIndex]],
                            boardX+16, boardY+28, Graphics.LEFT | Graphics.TOP);
                    g.setColor(3, 14, 248);
                    g.drawString(items[orderedItemStringIndices[selectedIndex]],
                            boardX+16, boardY+48, Graphics.LEFT | Graphics.TOP);    
                }
                else
                {
                    g.setColor(3, 14, 248);
                    g.drawString(items[orderedItemStringIndices[prevIndex]],
                            boardX+16, boardY+28, Graphics.LEFT | Graphics.TOP);    
                    // Back to black so the second row is not drawn in the highlight colour.
                    g.setColor(0x00000000);
                    g.drawString(items[orderedItemStringIndices[selectedIndex]],
                            boardX+16, boardY+48, Graphics.LEFT | Graphics.TOP);                    
                }
            }
            
            // Either branch may leave blue set, so black is restored before the labels.
            g.setColor(0x00000000);
            g.drawString("Select",
                    boardX+8, boardY+67, Graphics.LEFT | Graphics.TOP);
            g.drawString("Back",
                    boardX+61+5, boardY+68, Graphics.LEFT | Graphics.TOP);
        }
    }
}

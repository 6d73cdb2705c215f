package trace;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A row of the code display: one line of the program as written.
 */
public final class MethodEntry {

    /**
     * The line as written.
     */
    public String line;

    /**
     * Creates the row of a line.
     * @param line the line as written
     */
    public MethodEntry(String line){
        this.line = line;
    }

    /**
     * Paints the current code at the indentation of the line, with the call depth left of x.
     * @param g the graphics context
     * @param code the code of the current frame
     * @param depth the call depth of the current frame
     * @param marker the color of the call depth
     * @param text the color of the code
     * @param x the left edge of the rows
     * @param y the baseline of the row
     */
    public final void paint(Graphics g, String code, int depth, Color marker, Color text, int x, int y){
        FontMetrics fm = g.getFontMetrics();
        //the leading blanks of the line as written
        int k = 0;
        while(   k < line.length() && Character.isWhitespace(line.charAt(k))   ){
            k++;
        }
        String depthMark = depth + ">";
        g.setColor(marker);
        g.drawString(depthMark,x - fm.stringWidth(depthMark + " "),y);
        g.setColor(text);
        g.drawString(code,x + fm.stringWidth(line.substring(0,k)),y);
    }

}//end class MethodEntry

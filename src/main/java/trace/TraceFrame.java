package trace;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A Trace Frame holds the state of the program at one step of the trace.
 * <p>
 * It holds the line, its code and one or more tables of variables and values.
 */

public final class TraceFrame {
    /**
     * The code of the line of this frame.
     */
    public String code;
    /**
     * The index of the line of this frame.
     */
    public int lineId;
    /**
     * The call depth read after the line id.
     */
    public int callDepth;
    /**
     * A list of {@link VariableTable}s with the variables and their values.
     */
    public ArrayList variables = new ArrayList(); //this will be a set of VariableTables
    /**
     * The font size of the text.
     */
    private static int fontSize = 16;
    /**
     * The font used to paint the frame.
     */
    private static Font font = new Font("Ariel", Font.BOLD, fontSize);
    /**
     * The colors of the variable tables, one per table.
     */
    private static Color[] palette = { Color.blue, new Color(0,150,0), Color.red, Color.orange,
            Color.pink, Color.yellow, Color.gray, Color.magenta, Color.cyan};
    /**
     * The width of the name column.
     */
    private int columnWidth = 10 * fontSize;
    /**
     * The base width of the value column; it is multiplied depending on the type of the variable.
     */
    private int valueWidth = 3 * fontSize;
    /**
     * The height of each row in the table.
     * @see #paintFrame(Graphics)
     */
    private int rowHeight = fontSize*2;
    /**
     * The horizontal padding of the text within a cell.
     */
    private int padding = 5;
    /**
     * The distance from the top of a row to the baseline of its text.
     */
    private int baseline = fontSize * 3 /2;

    /**
     * Reads a frame from one line of the trace.
     * <p>
     * The line is split at <code>#</code> into <code>lineId=...</code>, <code>code=...</code>
     * and variable entries of the form <code>type name=value</code>.
     * @param s one line of the trace
     */
    public TraceFrame(String s){
        // StringTokenizer skips empty tokens, so leading, trailing or doubled '#' add nothing, as
        // in "#lineId=-1#code= dummy;#".
        StringTokenizer st = new StringTokenizer(s,"#");
        VariableTable vt = null;
        while(  st.hasMoreTokens()  ){
            String tk = st.nextToken();
            // Each lineId token opens a new table, so one line can hold several tables; lineId and
            // callDepth keep the values of the last one.
            if(  tk.startsWith("lineId=")  ){
                //new variable table
                vt = new VariableTable();
                //save this vt
                variables.add(vt);
                callDepth=0;
                //unpack this
                // For "lineId=12,3" the line id is 12 and the call depth is 3; without a comma the
                // depth stays 0. Index 7 is just past "lineId=".
                if(   tk.indexOf(',') > 0      ){
                    int c = tk.indexOf(',');
                    callDepth = Integer.parseInt(tk.substring(c+1));
                    lineId = Integer.parseInt(tk.substring(7,c));
                } else {
                    lineId = Integer.parseInt(tk.substring(7));
                }
            } else if(  tk.startsWith("code=")  ){
                // The code keeps everything after "code=", including any leading blank.
                code = tk.substring(5);
            } else {
                //e.g. int x=12
                int i = tk.indexOf(' ');
                int j = tk.indexOf('=');
                // For "int x=12", types gets int, names gets x and values gets 12.
                vt.types.add(tk.substring(0,i));
                vt.names.add(tk.substring(i+1,j));
                vt.values.add(tk.substring(j+1));
            }
        }
    }

    /**
     * Paints the variable tables as rows of boxes, one color per table.
     * <p>
     * The width of the value column depends on the type of the variable.
     * @param g The graphics context to paint on.
     * @see #font
     * @see VariableTable
     */
    public final void paintFrame(Graphics g){
        //set the font to be special
        g.setFont(font);
        //paint the variables
        int h = 50;
        // Each table gets the next palette color; after nine tables the colors repeat.
        for(int i=0;i<variables.size();i++){
            //extract the element
            VariableTable vt = (VariableTable)variables.get(i);
            //get the color for this
            //the colors are like blue, green, red, orange etc..
            Color color = palette[i % palette.length];
            g.setColor(color);
            //draw the elements
            //the rows of this element are vt.size
            for(int j=0;j<vt.names.size();j++){
                String n = (String)vt.types.get(j);
                int w;
                // n is the declared type. With fontSize 16, valueWidth is 48, so an int row is
                // 160+192=352 pixels wide.
                if(  (n.equals("int")) || (n.equals("float"))  ){
                    w = 4*valueWidth;
                } else if(  (n.equals("double")) || (n.equals("long"))   ){
                    w = 8 * valueWidth;
                } else if(  (n.equals("short")) || (n.equals("char"))  ){
                    w = 2 * valueWidth;
                } else if(  (n.equals("boolean")) || (n.equals("byte"))   ){
                    w = valueWidth;
                } else {
                    w = 4 * valueWidth;
                }
                //draw box at specified location
                g.drawRect(50,h,columnWidth+w,rowHeight);
                //draw line
                g.drawLine(50+columnWidth,h,50+columnWidth,h+rowHeight);
                //draw the content with a baseline
                g.drawString((String)vt.names.get(j),50+padding,h+baseline);
                String v = (String)vt.values.get(j);
                // Values marked "(n.i.)" are shown only as "n.i.", which hides the stored value.
                if(  v.indexOf("(n.i.)") >= 0  ){
                    //show n.i.
                    v = "n.i.";
                }
                g.drawString(v,50+columnWidth+padding,h+baseline);
                // Rows are 32 high with a 5 pixel gap and continue down across all tables,
                // starting at y=50.
                h=h+rowHeight+5;
            }//end for j - all rows in this trace table
        } //end for i - all trace tables
    }//end paint

    /**
     * Provides a string with each table in [] and each variable as (name=value).
     * @return the variable tables as a string
     */
    @Override
    public final String toString(){
        StringBuilder s = new StringBuilder();
        for(int i=0;i<variables.size();i++){
            //extract the element
            VariableTable vt = (VariableTable)variables.get(i);
            s.append("[");
            //the rows of this element are vt.size
            for(int j=0;j<vt.names.size();j++){
                // This prints the variable name and its value, e.g. "[(x=12)]" for the entry "int
                // x=12".
                s.append("("+vt.names.get(j)+"="+vt.values.get(j)+")");
            }
            s.append("]");
        }
        return s.toString();
    }
}

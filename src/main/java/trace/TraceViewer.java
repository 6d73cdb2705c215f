package trace;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Coordinates the two {@link DisplayPanel}s and lets the user step through the frames of a trace
 * with the up and down arrow keys.
 */

public final class TraceViewer implements KeyListener {
    // current index, (i.e. line) in the frames
    private int currentIndex, currentDepth;
    // line of the current frame
    private int currentLine;
    // current code line
    private String currentCode;
    // list of frames
    private ArrayList frames;
    //list of entries, one per line of the program
    private ArrayList lines;
    //name of main class
    public static String programName;
    //panels for the app
    private DisplayPanel codePanel,stackPanel;


    /**
     * Loads all the frames and opens the two display windows.
     * @param name Name of the main class.
     * @param programLines   the lines of the program
     * @param trace      the trace, one frame per text line
     */
    public TraceViewer(String name, ArrayList programLines, byte[] trace){
        // programName is static, so the last viewer constructed sets it for all of them.
        programName = name;
        // The frames are loaded before the panels exist. loadFrames always appends a closing
        // frame, so frame 0 below exists even for an empty trace.
        loadFrames(programLines,trace);
        //
        int codeWidth = Toolkit.getDefaultToolkit().getScreenSize().width * 3 / 5;
        // For a 1920 pixel wide screen, codeWidth is 1152 and stackWidth is 768; the stack window
        // starts where the code window ends.
        int stackWidth = Toolkit.getDefaultToolkit().getScreenSize().width - codeWidth;
        //
        stackPanel = new DisplayPanel("JrJava: Stack Display",codeWidth,0,stackWidth,Toolkit.getDefaultToolkit().getScreenSize().height);
        // The stack window uses mode 'm' and paints the variables; the code window uses 'c' and
        // paints the program lines.
        stackPanel.setContent(this,'m');
        //
        codePanel = new DisplayPanel("JrJava: Code Display",0,0,codeWidth,Toolkit.getDefaultToolkit().getScreenSize().height);
        // Only the code panel gets the key listener, so stepping works only while that panel has
        // focus.
        codePanel.setContent(this,'c');
        //
        codePanel.addKeyListener(this);
        //initialize the currentIndex to 0, i.e. the first frame in frames
        currentIndex = 0;
        // currentDepth keeps its default 0 until the first key press.
        currentLine = ((TraceFrame)frames.get(currentIndex)).lineId;
        currentCode = ((TraceFrame)frames.get(currentIndex)).code;
        //paint this
        codePanel.repaint();
        stackPanel.repaint();
    }//end c'tor

    /**
     * Steps to the next frame on the down arrow key and to the previous frame on the up arrow key.
     * @param arg0 the key event
     */
    @Override
    public final void keyPressed(KeyEvent arg0){
        //only interested in down and up arrow keys
        if(   arg0.getKeyCode() == KeyEvent.VK_DOWN   ){
            //paint next
            this.currentIndex++;
            // The index is clamped, so pressing down on the last frame stays on the closing dummy
            // frame.
            if(  this.currentIndex >= this.frames.size()  ){
                this.currentIndex = frames.size() - 1;
            }
        } else if(  arg0.getKeyCode() == KeyEvent.VK_UP){
            //paint previous
            this.currentIndex--;
            if(  this.currentIndex < 0  ){
                this.currentIndex = 0;
            }
        } //else do nothing with other key
        //
        this.currentLine = ((TraceFrame)this.frames.get(this.currentIndex)).lineId;
        this.currentCode = ((TraceFrame)this.frames.get(this.currentIndex)).code;
        this.currentDepth = ((TraceFrame)this.frames.get(this.currentIndex)).callDepth;
        //draw
        this.codePanel.repaint();
        this.stackPanel.repaint();
    }//end keyPressed

    /**
     * Not used.
     */
    @Override
    public final void keyReleased(KeyEvent arg0){
    }

    /**
     * Not used.
     */
    @Override
    public final void keyTyped(KeyEvent arg0){
        //not interested in this event
    }

    /**
     * Paints the lines of the program, highlighting the line of the current frame.
     * @param g the graphics context
     */
    public final void paintCode(Graphics g){
        g.setFont(new Font("Courier New",Font.BOLD,18));
        //
        for(int i=0;i<this.lines.size();i++){
            // Rows are 20 pixels apart from y=50, and row i shows program line i; lineId must
            // index lines. The dummy frame's -1 matches no row.
            int y = 50 + 20 * i;
            if(   i == this.currentLine  ){
                //current line
                int k = currentCode.indexOf(' ');
                if(    k >= 0   ){
                    String firstWord = currentCode.substring(0,k);
                    // A current line that starts with a type name is a declaration, so its marked
                    // defaults are removed before it is painted; this changes currentCode until
                    // the next key.
                    if(     SourceRewriter.isTypeName(firstWord)    ){
                        stripInsertedDefaults();
                    }
                }
                ((MethodEntry)lines.get(i)).paint(g,this.currentCode,this.currentDepth,Color.darkGray,Color.red,100,y);
            } else {
                //just draw the thing
                g.setColor(Color.darkGray);
                g.drawString(((MethodEntry)lines.get(i)).line,100,y);
            }
        }
    }//end paint

    /**
     * Paints the variables of the current frame.
     * @param g the graphics context
     */
    public final void paintStack(Graphics g){
        //paint all the variables in the current frame
        g.setFont(new Font("Courier New", Font.BOLD,18));
        g.setColor(Color.blue);
        //
        ((TraceFrame)this.frames.get(this.currentIndex)).paintFrame(g);
        //
    }//end paint

    /**
     * Removes the default values that were inserted into the declarations of the current code
     * for variables that are not initialized, e.g. <code>int x=0</code> is shown as <code>int x</code>.
     */
    private void stripInsertedDefaults(){
        //the last variable table of the current frame
        int last = ((TraceFrame)frames.get(currentIndex)).variables.size() - 1;
        // Only the last table of the current frame is consulted; a frame without tables makes last
        // -1 and get throws.
        VariableTable table = (VariableTable)((TraceFrame)frames.get(currentIndex)).variables.get(last);
        for(int v=0;v<table.names.size();v++){
            String variableName = (String)table.names.get(v);
            String value = (String)table.values.get(v);
            if(  value.indexOf("(n.i.)") >= 0      ){
                //strip stuff
                int k = currentCode.indexOf(' ');
                int countPars = 0;
                int countCurly = 0;
                // As in collectParameters, separators inside parentheses or braces are skipped.
                for(int i=k;i<currentCode.length();i++){
                    char ci = currentCode.charAt(i);
                    if( ci=='('){
                        countPars++;
                    } else if( ci==')' ){
                        countPars--;
                    } else if( ci=='{' ){
                        countCurly++;
                    } else if( ci=='}' ){
                        countCurly--;
                    }
                    if(       ((ci==',') || (ci==';')) && (countPars ==0) && (countCurly == 0)       ){
                        // declarator runs from after k to this separator, and only the part after
                        // its last comma is kept; e.g. "int a=0, b=5;" first gives "a=0" with
                        // declaredName a.
                        String declarator = currentCode.substring(k+1,i);
                        int l = declarator.lastIndexOf(',');
                        if(  l >= 0  ){
                            declarator = declarator.substring(l+1);
                        }
                        int l2 = declarator.indexOf('=');
                        if(   l2 >= 0      ){
                            String declaredName = declarator.substring(0,l2).trim();
                            if(  declaredName.equals(variableName)  ){
                                //remove the inserted default value
                                if(  value.indexOf("0(n.i.)") >= 0  ){
                                    // replace removes every "=0" in the declarator, e.g. "a=0"
                                    // becomes "a".
                                    declarator = declarator.replace("=0", "");
                                } else if(  value.indexOf("false(n.i.)") >= 0  ){
                                    declarator = declarator.replace("=false", "");
                                } else if(  value.indexOf("null(n.i.)") >= 0  ){
                                    declarator = declarator.replace("=null","");
                                } else if(  value.indexOf("\0(n.i.)") >= 0  ){
                                    // A char default is shown as the NUL character, but
                                    // collectParameters inserted "=0" for char, so "=0" is removed
                                    // here too.
                                    declarator = declarator.replace("=0", "");
                                }
                                //re-assemble the command already here
                                String p1 = currentCode.substring(0,k+1);
                                if(  l >= 0  ){
                                    // p1 keeps everything up to and including the last comma
                                    // inside declarator, so the earlier declarators stay
                                    // unchanged.
                                    p1 = currentCode.substring(0,k+1+l+1);
                                }
                                String p2 = currentCode.substring(i);
                                // After one rewrite, the scan stops; the next entry starts again
                                // from the first blank of the rewritten code.
                                currentCode = p1+declarator+p2;
                                //break out of the thing
                                break;
                            } //end if declaredName==variableName
                            // Otherwise, the next declarator is read starting at this separator.
                            k=i;
                            if(  ci == ';'  ){
                                break;
                            }
                        } //end if l2>=0
                    } //end if ci == ','
                } //end for i
            } //end if value is not initialized
        } //end for
    }//end method

    /**
     * Creates the entries of the lines and reads the {@link #frames}, one per text line,
     * followed by a closing dummy frame.
     * @param programLines the lines of the program
     * @param trace the trace
     */
    private void loadFrames(ArrayList programLines, byte[] trace){
        lines = new ArrayList();
        frames = new ArrayList();
        for(int i=0;i<programLines.size();i++){
            // There is one MethodEntry per program line, in order, so row i of paintCode is line
            // i.
            lines.add(new MethodEntry((String)programLines.get(i)));
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(trace);
        // InputStreamReader decodes the bytes with the platform default charset.
        InputStreamReader isr = new InputStreamReader(bais);
        BufferedReader br = new BufferedReader(isr);
        String line=null;
        // After an IOException, the loop reads on from the same reader.
        while(true){
            try{
                while(   (line = br.readLine()) != null   ){
                    frames.add(new TraceFrame(line));
                }
                //last - initialize close
                frames.add(new TraceFrame("#lineId=-1#code= dummy;#"));
                return;
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }
    }//end loadFrames

}

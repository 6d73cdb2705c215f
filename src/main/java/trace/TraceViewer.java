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
    private ArrayList callStack;
    //name of main class
    public static String programName;
    //panels for the app
    private DisplayPanel codePanel,stackPanel;


    /**
     * Loads all the frames and opens the two display windows.
     * @param programNameI Name of the main class.
     * @param callStackI   the lines of the program
     * @param fvalsO      the trace, one frame per text line
     */
    public TraceViewer(String programNameI, ArrayList callStackI, byte[] fvalsO){
        // programName is static, so the last viewer constructed sets it for all of them.
        programName = programNameI;
        // The frames are loaded before the panels exist. loadFrames always appends a closing
        // frame, so frame 0 below exists even for an empty trace.
        loadFrames(callStackI,fvalsO);
        //
        int wf1 = Toolkit.getDefaultToolkit().getScreenSize().width * 3 / 5;
        // For a 1920 pixel wide screen, wf1 is 1152 and wf2 is 768; the stack window starts where
        // the code window ends.
        int wf2 = Toolkit.getDefaultToolkit().getScreenSize().width - wf1;
        //
        stackPanel = new DisplayPanel("JrJava: Stack Display",wf1,0,wf2,Toolkit.getDefaultToolkit().getScreenSize().height);
        // The stack window uses mode 'm' and paints the variables; the code window uses 'c' and
        // paints the program lines.
        stackPanel.setContent(this,'m');
        //
        codePanel = new DisplayPanel("JrJava: Code Display",0,0,wf1,Toolkit.getDefaultToolkit().getScreenSize().height);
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
        for(int i=0;i<this.callStack.size();i++){
            // Rows are 20 pixels apart from y=50, and row i shows program line i; lineId must
            // index callStack. The dummy frame's -1 matches no row.
            int i_h = 50 + 20 * i;
            if(   i == this.currentLine  ){
                //current line
                int k = currentCode.indexOf(' ');
                if(    k >= 0   ){
                    String j_Name = currentCode.substring(0,k);
                    // A current line that starts with a type name is a declaration, so its marked
                    // defaults are removed before it is painted; this changes currentCode until
                    // the next key.
                    if(     SourceRewriter.isTypeName(j_Name)    ){
                        stripInsertedDefaults();
                    }
                }
                ((MethodEntry)callStack.get(i)).paint(g,this.currentCode,this.currentDepth,Color.darkGray,Color.red,100,i_h);
            } else {
                //just draw the thing
                g.setColor(Color.darkGray);
                g.drawString(((MethodEntry)callStack.get(i)).name,100,i_h);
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
        VariableTable ttc = (VariableTable)((TraceFrame)frames.get(currentIndex)).variables.get(last);
        for(int rdx=0;rdx<ttc.names.size();rdx++){
            String vpi = (String)ttc.names.get(rdx);
            String vvi = (String)ttc.values.get(rdx);
            if(  vvi.indexOf("(n.i.)") >= 0      ){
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
                        // s_i runs from after k to this separator, and only the part after its
                        // last comma is kept; e.g. "int a=0, b=5;" first gives "a=0" with msg a.
                        String s_i = currentCode.substring(k+1,i);
                        int l = s_i.lastIndexOf(',');
                        if(  l >= 0  ){
                            s_i = s_i.substring(l+1);
                        }
                        int l2 = s_i.indexOf('=');
                        if(   l2 >= 0      ){
                            String msg = s_i.substring(0,l2).trim();
                            if(  msg.equals(vpi)  ){
                                //remove the inserted default value
                                if(  vvi.indexOf("0(n.i.)") >= 0  ){
                                    // replace removes every "=0" in the declarator, e.g. "a=0"
                                    // becomes "a".
                                    s_i = s_i.replace("=0", "");
                                } else if(  vvi.indexOf("false(n.i.)") >= 0  ){
                                    s_i = s_i.replace("=false", "");
                                } else if(  vvi.indexOf("null(n.i.)") >= 0  ){
                                    s_i = s_i.replace("=null","");
                                } else if(  vvi.indexOf("\0(n.i.)") >= 0  ){
                                    // A char default is shown as the NUL character, but
                                    // collectParameters inserted "=0" for char, so "=0" is removed
                                    // here too.
                                    s_i = s_i.replace("=0", "");
                                }
                                //re-assemble the command already here
                                String p1 = currentCode.substring(0,k+1);
                                if(  l >= 0  ){
                                    // p1 keeps everything up to and including the last comma
                                    // inside s_i, so the earlier declarators stay unchanged.
                                    p1 = currentCode.substring(0,k+1+l+1);
                                }
                                String p2 = currentCode.substring(i);
                                // After one rewrite, the scan stops; the next entry starts again
                                // from the first blank of the rewritten code.
                                currentCode = p1+s_i+p2;
                                //break out of the thing
                                break;
                            } //end if msg==vpi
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
     * @param sr the lines of the program
     * @param fv the trace
     */
    private void loadFrames(ArrayList sr, byte[] fv){
        callStack = new ArrayList();
        frames = new ArrayList();
        for(int i=0;i<sr.size();i++){
            // There is one MethodEntry per program line, in order, so row i of paintCode is line
            // i.
            callStack.add(new MethodEntry((String)sr.get(i)));
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(fv);
        // InputStreamReader decodes the bytes with the platform default charset.
        InputStreamReader isr = new InputStreamReader(bais);
        BufferedReader br = new BufferedReader(isr);
        String tz_line=null;
        // After an IOException, the loop reads on from the same reader.
        while(true){
            try{
                while(   (tz_line = br.readLine()) != null   ){
                    frames.add(new TraceFrame(tz_line));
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

/*
 * Builds TraceViewer over a fixed program and trace, with DisplayPanel construction mocked, and
 * checks its drawing through calls on a mocked Graphics. paintCode draws the program rows, the
 * call-depth marker and the highlighted current line. paintStack draws the variable tables of the
 * current frame. keyPressed moves between frames with the up and down keys. TraceFrame parsing is
 * checked separately on raw trace lines.
 */
package trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.mockito.MockedConstruction;

class TraceViewerTest {

    /**
     * Rows are indexed from 0, so "    int a;" is row 1 and the header of f is row 5. These match
     * the lineIds used in TRACE.
     */
    private static final String[] PROGRAM = {
        "static void main(){",
        "    int a;",
        "    a = f(a);",
        "}",
        "",
        "static int f(int n){",
        "    return n+1;",
        "}"};

    /**
     * The three frames are: a declaration whose default was inserted, the calling line in main,
     * and that line followed by the callee's first table at depth 1.
     */
    private static final String TRACE =
        "#lineId=1,0#code=int a=0;#int a=0(n.i.)\n"
        + "#lineId=2,0#code=a = f(a);#int a=0\n"
        + "#lineId=2,0#code=a = f(a);#int a=0#lineId=5,1#code=static int f(int n){#int n=0\n";

    /**
     * Real font metrics are taken from an image because the expected positions add string widths,
     * which a mock would return as 0.
     */
    private final FontMetrics metrics =
        new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics();

    private TraceViewer viewer(String... trace){
        try(MockedConstruction<DisplayPanel> panels = mockConstruction(DisplayPanel.class)){
            TraceViewer v = new TraceViewer("P",new ArrayList(Arrays.asList(PROGRAM)),
                    String.join("\n",trace).getBytes());
            assertEquals(2,panels.constructed().size());
            return v;
        }
    }

    private Graphics graphics(){
        Graphics g = mock(Graphics.class);
        when(g.getFontMetrics()).thenReturn(metrics);
        return g;
    }

    /**
     * The same mocked event is passed on each press, so every press sends the same key.
     */
    private void press(TraceViewer v, int key, int times){
        KeyEvent e = mock(KeyEvent.class);
        when(e.getKeyCode()).thenReturn(key);
        for(int i=0;i<times;i++){
            v.keyPressed(e);
        }
    }

    @Test
    void stepsThroughTheFramesWithTheArrowKeys(){
        TraceViewer v = viewer(TRACE);
        Graphics g = graphics();
        v.paintCode(g);
        // the inserted default is hidden and the depth is shown left of the line
        InOrder order = inOrder(g);
        // Rows start at y 50 and are 20 apart, for example row 1 at 70 and row 5 at 150. The
        // current row is drawn in red, as written without the inserted "=0", and shifted right of
        // x 100 by the width of its indentation.
        order.verify(g).setColor(Color.red);
        order.verify(g).drawString("int a;",100 + metrics.stringWidth("    "),70);
        verify(g).drawString(0 + ">",100 - metrics.stringWidth("0> "),70);
        verify(g).drawString("static int f(int n){",100,150);
        v.paintStack(g);
        verify(g).drawString("n.i.",215,50 + 24);

        // Two presses of down reach the third frame. Only the innermost line, row 5, gets the
        // highlight and the "1>" marker, while the caller's row 2 is drawn as written at x 100.
        press(v,KeyEvent.VK_DOWN,2);
        g = graphics();
        v.paintCode(g);
        verify(g).drawString("static int f(int n){",100,150);
        verify(g).drawString("1>",100 - metrics.stringWidth("1> "),150);
        verify(g).drawString("    a = f(a);",100,90);
        v.paintStack(g);
        // one table per call, each in its color
        order = inOrder(g);
        // Tables are stacked 37 pixels apart, the caller's in blue and the callee's in green, with
        // names at x 55.
        order.verify(g).setColor(Color.blue);
        order.verify(g).drawString("a",55,50 + 24);
        order.verify(g).setColor(new Color(0,150,0));
        order.verify(g).drawString("n",55,50 + 37 + 24);

        // clamped at the end: the closing frame highlights no line
        press(v,KeyEvent.VK_DOWN,5);
        g = graphics();
        v.paintCode(g);
        verify(g,never()).setColor(Color.red);

        // other keys change nothing; up is clamped at the first frame
        press(v,KeyEvent.VK_LEFT,1);
        g = graphics();
        v.paintCode(g);
        verify(g,never()).setColor(Color.red);
        // Nine presses of up would pass the first frame, so the view stops there and row 1 is
        // highlighted again.
        press(v,KeyEvent.VK_UP,9);
        g = graphics();
        v.paintCode(g);
        verify(g).drawString("int a;",100 + metrics.stringWidth("    "),70);
    }

    @Test
    void stripsOnlyTheInsertedDefaults(){
        // Pairs of a trace line and the text expected on row 1. Only variables marked (n.i.) lose
        // their "=default" in the shown code, so b=0 written in the source survives. The defaults
        // 0, false, null and the char 0 are all removed, and an unmarked line is shown unchanged.
        String[] cases = {
            "#lineId=1,0#code=int a=0, b=5;#int a=0(n.i.)#int b=5", "int a, b=5;",
            "#lineId=1,0#code=int b=0, a=0;#int b=0#int a=0(n.i.)", "int b=0, a;",
            "#lineId=1,0#code=boolean f=false;#boolean f=false(n.i.)", "boolean f;",
            "#lineId=1,0#code=String s=null;#String s=null(n.i.)", "String s;",
            "#lineId=1,0#code=char c=0;#char c=\0(n.i.)", "char c;",
            "#lineId=1,0#code=int a=0;#int a=0", "int a=0;"};
        for(int i=0;i<cases.length;i+=2){
            Graphics g = graphics();
            viewer(cases[i]).paintCode(g);
            verify(g).drawString(cases[i+1],100 + metrics.stringWidth("    "),70);
        }
    }

    @Test
    void readsSeveralTablesAndTheCallDepth(){
        // lineId, call depth and code come from the last table, while the variables keep one table
        // per call in order. toString writes each table in brackets as "(name=value)" pairs.
        TraceFrame f = new TraceFrame("#lineId=12,3#code=a = f(a);#int a=1#String[] args=1b6d#lineId=40,4#code=x;#double d=0.5");
        assertEquals(40,f.lineId);
        assertEquals(4,f.callDepth);
        assertEquals("x;",f.code);
        assertEquals(2,f.variables.size());
        VariableTable first = (VariableTable)f.variables.get(0);
        assertEquals(Arrays.asList("int","String[]"),first.types);
        assertEquals(Arrays.asList("a","args"),first.names);
        assertEquals(Arrays.asList("1","1b6d"),first.values);
        assertEquals("[(a=1)(args=1b6d)][(d=0.5)]",f.toString());

        // Without ",depth" the depth is 0. The code keeps its leading blank, and the trailing "#"
        // adds no variables.
        f = new TraceFrame("#lineId=7#code= dummy;#");
        assertEquals(7,f.lineId);
        assertEquals(0,f.callDepth);
        assertEquals(" dummy;",f.code);
    }
}

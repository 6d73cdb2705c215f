/*
 * Runs Trace.main end to end on small programs written into a temporary directory and compares the
 * frames it records in Trace.buffer. DisplayPanel construction is mocked so no window opens. Each
 * buffer line is one frame: the last table of each caller, outermost first, then the current one.
 * Each table is "#lineId=index,depth#code=..." followed by "#type name=value" pairs, where index
 * is the 0-based program line and depth the call depth.
 */
package trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;

class TraceTest {

    @TempDir
    Path dir;

    private List<String> trace(String name, String... program) throws Exception{
        Path file = dir.resolve(name + ".java");
        Files.write(file,Arrays.asList(program));
        // The buffer is static and shared by every run, so without the reset the frames of earlier
        // runs would precede these.
        Trace.buffer.reset();
        try(MockedConstruction<DisplayPanel> panels = mockConstruction(DisplayPanel.class)){
            Trace.main(new String[]{file.toString()});
            // The viewer is expected to build exactly two panels, the first given the viewer and
            // the character m.
            assertEquals(2,panels.constructed().size());
            verify(panels.constructed().get(0)).setContent(any(TraceViewer.class),eq('m'));
        }
        // identity hashes change from run to run
        return Arrays.stream(Trace.buffer.toString().split("\n"))
            .map(l -> l.replaceAll("(#String(\\[\\])? \\w+=)\\w+","$1")).toList();
    }

    @Test
    void tracesEveryCallOfARecursiveProgram() throws Exception{
        // Line indices count from 0, so the fact header is 1 and the main header 7. x starts at 3
        // and the one-line loop runs twice, so main calls fact(5) and every main table shows x=5.
        List<String> lines = trace("Fact",
            "public class Fact {",
            "    static int fact(int n){",
            "        if(n<=1) return 1;",
            "        int r;",
            "        r = n*fact(n-1);",
            "        return r;",
            "    }",
            "    public static void main(String[] args){",
            "        int x = 3;",
            "        for(int i=0;i<2;i++) x++;",
            "        System.out.println(fact(x));",
            "    }",
            "}");
        String main = "#lineId=10,0#code=System.out.println(fact(x));#String[] args=#int x=5";
        assertEquals("#lineId=7,0#code=public static void main(String[] args){#String[] args=",lines.get(0));
        assertTrue(lines.contains("#lineId=9,0#code=x++;#String[] args=#int x=4#int i=0"));
        // The trace placed after the for header runs at every entry to the body. The second pass
        // therefore shows i already 1 and x already 4.
        assertTrue(lines.contains("#lineId=9,0#code=for(int i=0;i<2;i++){#String[] args=#int x=4#int i=1"));
        // A line that calls a known method is also traced before it runs, here with r still at its
        // default 0. The callee's first frame, at depth 2 with n=4, is appended after the caller's
        // tables.
        assertTrue(lines.contains(main + "#lineId=4,1#code=r = n*fact(n-1);#int n=5#int r=0"
                + "#lineId=1,2#code=static int fact(int n){#int n=4"));
        // "int r;" was rewritten to "int r=0;", and on its own line r is marked (n.i.) because it
        // holds only that default.
        assertTrue(lines.contains(main + "#lineId=3,1#code=int r=0;#int n=5#int r=0(n.i.)"));
        assertTrue(lines.get(21).endsWith("#lineId=4,4#code=r = n*fact(n-1);#int n=2#int r=0#lineId=2,5#code=return 1;#int n=1"));
        // After the recursion returns, the trace after the line shows r=120, that is 5*24.
        assertTrue(lines.contains(main + "#lineId=4,1#code=r = n*fact(n-1);#int n=5#int r=120"));
        // The last frame is main's line again with no callee tables, since printTable drops the
        // tables deeper than the current depth.
        assertEquals(main,lines.get(lines.size()-1));
    }

    @Test
    void scopesEscapesAndSkipsLines() throws Exception{
        List<String> lines = trace("Scopes",
            "public class Scopes {",
            "    public static void main(String[] args){",
            "        // a comment",
            "        boolean b;",
            "        while(!b){",
            "            String s = \"a\\\"b\\\\\";",
            "            b = true;",
            "        }",
            "        char c = 'x';",
            "    }",
            "}");
        assertEquals(Arrays.asList(
            "#lineId=1,0#code=public static void main(String[] args){#String[] args=",
            "#lineId=3,0#code=boolean b=false;#String[] args=#boolean b=false(n.i.)",
            "#lineId=4,0#code=while(!b){#String[] args=#boolean b=false",
            "#lineId=5,0#code=String s = \"a\\\"b\\\\\";#String[] args=#boolean b=false#String s=",
            "#lineId=6,0#code=b = true;#String[] args=#boolean b=true#String s=",
            "#lineId=8,0#code=char c = 'x';#String[] args=#boolean b=true#char c=x"),
            lines);
    }

    @Test
    void tracesBlocksOpenedOnTheNextLine() throws Exception{
        // Braces on separate lines exercise the scope rules. The for header ends no statement, so
        // it is traced before it runs and without c. The next line's "{" already shows c, since a
        // header's variable is assigned to the block one brace deeper. The "else" header gets no
        // frame, but its "{" does. The "final" modifier is dropped from n's type. The name of c
        // keeps a trailing blank, hence "char c =a".
        List<String> lines = trace("Blocks",
            "public class Blocks {",
            "    static int count(final int n){",
            "        int s = 0;",
            "        for(char c : \"ab\".toCharArray())",
            "        {",
            "            if(c > 'a')",
            "            {",
            "                s = s + n;",
            "            }",
            "            else",
            "            {",
            "                s = s - 1;",
            "            }",
            "        }",
            "        return s;",
            "    }",
            "    public static void main(String[] args){",
            "        System.out.println(count(5));",
            "    }",
            "}");
        String main = "#lineId=17,0#code=System.out.println(count(5));#String[] args=";
        assertEquals(Arrays.asList(
            "#lineId=1,1#code=static int count(final int n){#int n=5",
            "#lineId=2,1#code=int s = 0;#int n=5#int s=0",
            "#lineId=3,1#code=for(char c : \"ab\".toCharArray())#int n=5#int s=0",
            "#lineId=4,1#code={#int n=5#int s=0#char c =a",
            "#lineId=5,1#code=if(c > 'a')#int n=5#int s=0#char c =a",
            "#lineId=10,1#code={#int n=5#int s=0#char c =a",
            "#lineId=11,1#code=s = s - 1;#int n=5#int s=-1#char c =a",
            "#lineId=4,1#code={#int n=5#int s=-1#char c =b",
            "#lineId=5,1#code=if(c > 'a')#int n=5#int s=-1#char c =b",
            "#lineId=6,1#code={#int n=5#int s=-1#char c =b",
            "#lineId=7,1#code=s = s + n;#int n=5#int s=4#char c =b",
            "#lineId=14,1#code=return s;#int n=5#int s=4"),
            lines.stream().filter(l -> l.startsWith(main + "#")).map(l -> l.substring(main.length())).toList());
    }
}

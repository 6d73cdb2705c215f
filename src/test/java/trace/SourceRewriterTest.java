/*
 * Tests the four static helpers of SourceRewriter on single lines, with no compiling or running.
 * They cover splitting a one-statement loop or branch into braced child lines, recognizing method
 * headers, and collecting declared variables while inserting defaults into declarations that lack
 * an initializer. They also cover spotting calls to the names in the shared
 * SourceLine.knownMethods list. findsCallsOfKnownMethods replaces that static list, so anything
 * reading it later in the same run sees only foo and bar.
 */
package trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SourceRewriterTest {

    /**
     * Returns the rewritten line followed by the code of its children. It also asserts that each
     * child keeps the parent's line number 4, which Trace relies on when it traces every split-off
     * part under its program line.
     */
    private static List<String> expand(String code){
        SourceLine line = new SourceLine(4,code);
        SourceRewriter.expandBlocks(line);
        List<String> codes = new ArrayList<>(List.of(line.code));
        for(Object child : line.children){
            assertEquals(4,((SourceLine)child).lineNumber);
            codes.add(((SourceLine)child).code);
        }
        return codes;
    }

    @Test
    void expandsSingleStatementBlocks(){
        // Parentheses are matched as a whole, so the call f(3) inside the for header does not end
        // the header early. The "} else if" line keeps its leading brace and only the statement
        // after the condition is moved out.
        assertEquals(List.of("  for(i=0;i<f(3);i++){","     a++;","}"),expand("  for(i=0;i<f(3);i++) a++;"));
        assertEquals(List.of("while(x>0){","     x--;","}"),expand("while(x>0) x--;"));
        assertEquals(List.of("while(next());"),expand("while(next());"));
        assertEquals(List.of("  } else if(a){","     b();","}"),expand("  } else if(a) b();"));
        assertEquals(List.of("else{","    foo();","}"),expand("    else foo();"));
        assertEquals(List.of("if(a){"),expand("if(a){"));
        // a block or statement on the next line is left to that line
        for(String header : new String[]{"  for(int i=0;i<3;i++)", "while(x>0) ", "} else if(a)", "    else"}){
            assertEquals(List.of(header),expand(header));
        }
    }

    @Test
    void extractsTheNamesOfDeclaredMethods(){
        // A name comes back only for a header with a return type before the name and an opening
        // brace after it. A bare call, an assignment holding a call, an else-if with a brace and a
        // class header all give null.
        assertEquals("foo",SourceRewriter.extractDeclaredName("public static int foo(int a){"));
        assertEquals("main",SourceRewriter.extractDeclaredName("  public static void main(String[] args){"));
        assertEquals("make",SourceRewriter.extractDeclaredName("Node make(){"));
        assertNull(SourceRewriter.extractDeclaredName("int a = foo(b);"));
        assertNull(SourceRewriter.extractDeclaredName("foo(a)"));
        assertNull(SourceRewriter.extractDeclaredName("} else if(a){"));
        assertNull(SourceRewriter.extractDeclaredName("public class Fact {"));
    }

    @Test
    void collectsVariablesAndInsertsDefaults(){
        // Each triple is the input line, the code after the rewrite, and the collected variables
        // as "type name" joined by commas. For example, "    int a, b=5;" becomes "    int a=0,
        // b=5;", keeping its indentation. Defaults are 0, false or null by type. Method and for
        // headers stay unchanged. The modifier final is dropped from the type, "String[]args"
        // splits into type String[] and name args, and a typeless loop variable or a plain
        // assignment yields nothing.
        String[] cases = {
            "    int a, b=5;", "    int a=0, b=5;", "int a,int b",
            "int a=f(1,2), b;", "int a=f(1,2), b=0;", "int a,int b",
            "boolean done;", "boolean done=false;", "boolean done",
            "String s, t;", "String s=null, t=null;", "String s,String t",
            "static int f(int n, double d){", "static int f(int n, double d){", "int n,double d",
            "for(int i=0;i<3;i++){", "for(int i=0;i<3;i++){", "int i",
            "for(i=0;i<3;i++){", "for(i=0;i<3;i++){", "",
            "for(char c : s.toCharArray()){", "for(char c : s.toCharArray()){", "char c ",
            "void f(final int n, String[]args){", "void f(final int n, String[]args){", "int n,String[] args",
            "x = 5;", "x = 5;", ""};
        for(int c=0;c<cases.length;c+=3){
            SourceLine line = new SourceLine(2,cases[c]);
            ArrayList variables = new ArrayList();
            SourceRewriter.collectParameters(line,2,variables);
            assertEquals(cases[c+1],line.code);
            List<String> found = new ArrayList<>();
            for(Object v : variables){
                found.add(((LocalVariable)v).type + " " + ((LocalVariable)v).name);
            }
            assertEquals(cases[c+2],String.join(",",found));
        }
        // only a variable whose default was inserted is not initialized on its own line
        SourceLine line = new SourceLine(2,"int a, b=5;");
        ArrayList variables = new ArrayList();
        SourceRewriter.collectParameters(line,2,variables);
        assertFalse(((LocalVariable)variables.get(0)).isPastEnd(2));
        assertTrue(((LocalVariable)variables.get(0)).isPastEnd(3));
        assertTrue(((LocalVariable)variables.get(1)).isPastEnd(2));
    }

    @Test
    void findsCallsOfKnownMethods(){
        SourceLine.knownMethods = new ArrayList(Arrays.asList("foo","bar"));
        // A known name counts only when followed by an opening parenthesis and not reached through
        // a dot. A known name without a call, or a call of an unknown name like baz, does not
        // count.
        assertTrue(SourceRewriter.callsKnownMethod("x = y*foo(a);"));
        assertTrue(SourceRewriter.callsKnownMethod("bar(1);"));
        assertFalse(SourceRewriter.callsKnownMethod("obj.foo(a);"));
        assertFalse(SourceRewriter.callsKnownMethod("x = foo + baz(a);"));
    }
}

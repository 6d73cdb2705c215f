package trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Traces a Java program: rewrites its source with a trace print per line, compiles and runs it,
 * and shows the recorded frames in a {@link TraceViewer}.
 * <p>
 * Usage: <code>java trace.Trace Prog.java</code>
 */
public final class Trace {

    /**
     * The trace, one frame per text line.
     */
    public static ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * The writer into {@link #buffer}, used by {@link SourceRewriter#printLine(String)}.
     */
    public static PrintWriter writer = new PrintWriter(buffer);

    /**
     * The last table printed at each call depth, outermost first.
     */
    private static ArrayList tables = new ArrayList();

    /**
     * Rewrites, compiles and runs the program, then opens the viewer on its trace.
     * @param args the path of the source file, whose public class is named as the file
     * @throws Exception if the file cannot be read or the program fails
     */
    public static void main(String[] args) throws Exception{
        File file = new File(args[0]);
        //e.g. Fact.java -> Fact; the frames of this class give the call depth
        TraceViewer.programName = file.getName().substring(0,file.getName().lastIndexOf('.'));
        ArrayList lines = new ArrayList(Files.readAllLines(file.toPath()));
        ArrayList sourceLines = new ArrayList();
        for(int i=0;i<lines.size();i++){
            String name = SourceRewriter.extractDeclaredName((String)lines.get(i));
            if(  name != null  ){
                SourceLine.knownMethods.add(name);
            }
            sourceLines.add(new SourceLine(i,(String)lines.get(i)));
        }
        StringBuilder source = new StringBuilder();
        //the variables in scope, and the brace depth of the block that holds each of them
        ArrayList variables = new ArrayList();
        ArrayList blocks = new ArrayList();
        int depth = 0;
        //the brace depth outside the current method body, -1 outside a method
        int bodyDepth = -1;
        for(int i=0;i<sourceLines.size();i++){
            SourceLine line = (SourceLine)sourceLines.get(i);
            SourceRewriter.expandBlocks(line);
            ArrayList parts = new ArrayList();
            parts.add(line);
            parts.addAll(line.children);
            for(int p=0;p<parts.size();p++){
                SourceLine part = (SourceLine)parts.get(p);
                String code = part.code.trim();
                boolean declaration = bodyDepth < 0 && SourceRewriter.extractDeclaredName(part.code) != null;
                if(  declaration  ){
                    //a method declaration opens a body
                    bodyDepth = depth;
                }
                //the closing braces end the blocks of their variables
                int lowest = Integer.MAX_VALUE;
                for(int c=0;c<part.code.length();c++){
                    if(  part.code.charAt(c) == '{'  ){
                        depth++;
                    } else if(  part.code.charAt(c) == '}'  ){
                        depth--;
                        lowest = Math.min(lowest,depth);
                    }
                }
                if(  bodyDepth < 0  ){
                    //outside a method: copied unchanged
                    source.append(part.code).append('\n');
                    continue;
                }
                //a header whose block or statement starts on the next line
                boolean header = code.indexOf('{') < 0 && !code.endsWith(";")
                        && code.matches("(}\\s*)?(if|for|while|else)\\b.*");
                int before = variables.size();
                SourceRewriter.collectParameters(part,part.lineNumber,variables);
                String printBefore = tracePrint(part,variables,before);
                for(int v=before;v<variables.size();v++){
                    //a for header's variable belongs to the block on the next line
                    blocks.add(Integer.valueOf(header ? depth+1 : depth));
                }
                for(int v=before-1;v>=0;v--){
                    if(  ((Integer)blocks.get(v)).intValue() > lowest  ){
                        variables.remove(v);
                        blocks.remove(v);
                    }
                }
                //blank lines, comments and lines that only close a block get no trace
                //nor do else headers, as a trace before them would end the block of their if
                boolean traced = !(code.startsWith("//") || code.startsWith("/*") || code.startsWith("*")
                        || code.replace("}","").trim().length() == 0 || (header && code.matches("(}|else).*")));
                //after these the trace would be unreachable, or the body of the header
                boolean jumps = header || code.matches("(return|break|continue|throw)\\b.*");
                if(  traced && (jumps || (!declaration && SourceRewriter.callsKnownMethod(part.code)))  ){
                    //the caller's table shows the calling line while the called method runs
                    source.append(printBefore).append('\n');
                }
                source.append(part.code).append('\n');
                if(  traced && !jumps  ){
                    source.append(tracePrint(part,variables,variables.size())).append('\n');
                }
                if(  depth <= bodyDepth  ){
                    //the method body is closed
                    bodyDepth = -1;
                    variables.clear();
                    blocks.clear();
                }
            }
        }
        MemoryClassLoader loader = new MemoryClassLoader(TraceViewer.programName,source.toString());
        Class program;
        try{
            program = loader.loadClass(TraceViewer.programName);
        }catch(ClassNotFoundException cnfe){
            //the program does not compile; javac has shown its messages
            return;
        }
        program.getMethod("main",String[].class).invoke(null,(Object)new String[0]);
        writer.flush();
        new TraceViewer(TraceViewer.programName,lines,buffer.toByteArray());
    }

    /**
     * Builds the statement that prints the trace of a line with the first variables of a list.
     * @param line the rewritten line
     * @param variables the variables in scope
     * @param count how many of the variables are printed
     * @return the call of {@link #printTable(int, String)}
     */
    private static String tracePrint(SourceLine line, ArrayList variables, int count){
        String code = line.code.trim().replace("\\","\\\\").replace("\"","\\\"");
        StringBuilder s = new StringBuilder("trace.Trace.printTable(" + line.lineNumber + ",\"#code=" + code + "\"");
        for(int v=0;v<count;v++){
            LocalVariable lv = (LocalVariable)variables.get(v);
            s.append("+\"#" + lv.type + " " + lv.name + "=\"+" + lv.toExpression());
            if(  !lv.isPastEnd(line.lineNumber)  ){
                //the value is only the inserted default
                s.append("+\"(n.i.)\"");
            }
        }
        return s.append(");").toString();
    }

    /**
     * Prints a frame of the trace, called by the rewritten program for each traced line.
     * <p>
     * The frame holds the last table of each caller, outermost first, followed by this one.
     * @param lineNumber the index of the line
     * @param table the code of the line and the variables in scope
     */
    public static void printTable(int lineNumber, String table){
        //the call depth counts the frames of the program's class below this one
        int depth = -1;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for(int i=0;i<stack.length;i++){
            if(  stack[i].getClassName().equals(TraceViewer.programName)  ){
                depth++;
            }
        }
        while(  tables.size() > depth  ){
            tables.remove(tables.size()-1);
        }
        tables.add("#lineId=" + lineNumber + "," + depth + table);
        StringBuilder s = new StringBuilder();
        for(int i=0;i<tables.size();i++){
            s.append((String)tables.get(i));
        }
        SourceRewriter.printLine(s.toString());
    }

}//end class Trace

package trace;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A set of static utility methods used to analyse and rewrite lines of source code for tracing.
 */

public final class SourceRewriter {
    /**
     * The writer of {@link Trace} that the print methods write to.
     */
    private static PrintWriter traceWriter;

    static {
        // The writer is read once, when this class is loaded; the print methods keep using that
        // writer object even if the field in Trace is later set to another one.
        traceWriter = Trace.writer;
    }

    /**
     * Decides whether a given word names a type: a primitive, a primitive array,
     * or a single word starting with an upper case letter.
     * @param word the word to be checked
     * @return <code>true</code> - if the word names a type;
     *         <code>false</code> - if not.
     */
    public static boolean isTypeName(String word){
        // Every test trims the word, so blanks around it do not matter. An empty or all-blank word
        // passes none of the tests below and throws at charAt(0).
        if(               word.trim().equals("int")
                          || word.trim().equals("boolean")
                          || word.trim().equals("double")
                          || word.trim().equals("float")
                          || word.trim().equals("long")
                          || word.trim().equals("short")
                          || word.trim().equals("byte")
                          || word.trim().equals("char")          ){
            return true;
        } else if(        word.trim().equals("int[]")
                          || word.trim().equals("boolean[]")
                          || word.trim().equals("double[]")
                          || word.trim().equals("float[]")
                          || word.trim().equals("long[]")
                          || word.trim().equals("short[]")
                          || word.trim().equals("byte[]")
                          || word.trim().equals("char[]")          ){
            return true;
        } else if(     word.trim().indexOf('.') >= 0    ){
            return false;
        } else if(    word.trim().indexOf(',') >= 0   ){
            return false;
        } else if(    word.trim().indexOf(' ') >= 0   ){
            return false;
        } else if(    word.trim().indexOf(';') >= 0   ){
            return false;
        } else if (    word.trim().charAt(0) >= 'A'
                && word.trim().charAt(0) <= 'Z'  ){
            //a class type
            return true;
        }
        // Class arrays such as String[] pass the upper case test above; lower case words other
        // than the primitives, e.g. void or var, end here.
        return false;
    }

    /**
     * Expands single statement blocks,
     * e.g. <code>if(a) foo();</code> -> <code>if(a){</code>, <code>    foo();</code>, <code>}</code>.
     * <p>
     * The statement and the closing brace are added as children of the given line.
     * @param source the line to be expanded
     */
    public static void expandBlocks(SourceLine source){
        //for loop without a block
        //e.g. for(...) foo();
        if(     source.code.indexOf("for(") >= 0 && source.code.indexOf("{") < 0  ){
            // This is the first '(' on the line, which is the one of for( only when nothing before
            // it has a parenthesis.
            int j = source.code.indexOf('(');
            // If the parenthesis is not closed on this line, j becomes -1, the head is empty and
            // the whole line becomes the child.
            j = findClosingParen(source.code,j+1);
            String s = source.code.substring(0,j+1);
            String t = source.code.substring(j+1);
            if(  t.trim().length() == 0  ){
                //the block or the statement starts on the next line
                return;
            }
            // For example "for(i=0;i<3;i++) a++;" becomes "for(i=0;i<3;i++){" with the children "
            // a++;" and "}".
            source.code = s + "{";
            source.children.add(new SourceLine(source.lineNumber,"    " + t));
            // There is no return here; the line now contains '{', so the while, if and else tests
            // below fail and the line is not expanded twice.
            source.children.add(new SourceLine(source.lineNumber,"}"));
        }
        //while loop without a block
        //e.g. while(...) foo();
        if(    source.code.indexOf("while(") >= 0 && source.code.indexOf("{") < 0 ){
            int j = source.code.indexOf('(');
            j = findClosingParen(source.code,j+1);
            String t = source.code.substring(j+1);
            // A body that is only ';', e.g. "while(next());", or that starts on the next line
            // leaves the line unchanged and adds no children.
            if(  t.trim().equals(";") || t.trim().length() == 0  ){
                //while loop is empty
                return;
            }
            String s = source.code.substring(0,j+1);
            t = source.code.substring(j+1);
            source.code = s + "{";
            source.children.add(new SourceLine(source.lineNumber,"    " + t));
            source.children.add(new SourceLine(source.lineNumber,"}"));
            return;
        }
        //if without a block
        //e.g. if(...) foo();
        if(        source.code.indexOf("if(") >= 0 && source.code.indexOf("{") < 0   ){
            int j = source.code.indexOf('(');
            j = findClosingParen(source.code,j+1);
            String s = source.code.substring(0,j+1);
            String t = source.code.substring(j+1);
            if(  t.trim().length() == 0  ){
                //the block or the statement starts on the next line
                return;
            }
            // This also covers "else if(a) foo();", which becomes "else if(a){" because everything
            // before the parenthesis is kept.
            source.code = s + "{";
            source.children.add(new SourceLine(source.lineNumber,"    " + t));
            source.children.add(new SourceLine(source.lineNumber,"}"));
        } else if( source.code.trim().startsWith("else") && source.code.indexOf("if(")<0
                && source.code.indexOf("{") < 0   ){
            //else without a block
            //e.g. else foo();
            int j = source.code.trim().indexOf(' ');
            String s = "else";
            // The body starts after the first blank of the trimmed line, e.g. "else foo();" gives
            // "foo();". A line that is only "else" has its body on the next line.
            if(  j < 0  ){
                return;
            }
            String t = source.code.trim().substring(j+1);
            // Unlike the other cases, the indentation of the original line is dropped here.
            source.code = s + "{";
            source.children.add(new SourceLine(source.lineNumber,"    " + t));
            source.children.add(new SourceLine(source.lineNumber,"}"));
        }
    }

    /**
     * Extracts the name of a declared method,
     * e.g. <code>void foo(int a)</code> -> <code>foo</code>.
     * <p>
     * The word before the name must be a primitive type, contain <code>void</code>
     * or start with an upper case letter.
     * @param line is the line of code
     * @return the name of the method, or <code>null</code> if the line is no method declaration.
     */
    public static String extractDeclaredName(String line){
        // A '=' or ';' anywhere rules the line out, so initialisations, calls and declarations
        // ending in ';' give null.
        int eq = line.indexOf('=');
        int sc = line.indexOf(';');
        if(      (eq < 0) && (sc < 0)    ){
            //neither an assignment nor a statement
            int op = line.indexOf('(');
            int cp = line.indexOf(')');
            if(       (op>=0) && (cp >=0)         ){
                //it may be a method declaration
                String s = line.substring(0,op).trim();
                String[] parts = s.split(" ");
                if( parts.length > 1 ){
                    // Only the two words before '(' count, so modifiers are skipped; e.g. "public
                    // static int foo(int a)" gives the type int and the name foo.
                    String type = parts[parts.length-2];
                    String name = parts[parts.length-1];
                    // This is a substring test, so any type text that occurs inside the list is
                    // accepted, not only whole entries.
                    if( ("int double boolean float short long byte char int[] double[]"
                            + " boolean[] float[] short[] long[] byte[] char[]").indexOf(type) >= 0 ){
                        //a method returning a builtin type
                        return name;
                    } else if( type.indexOf("void") >= 0    ){
                        //a void method
                        return name;
                    } else if(     (type.charAt(0) >='A') && (type.charAt(0) <= 'Z')     ){
                        //a method of a class type
                        return name;
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        // This is reached when fewer than two words precede '(' or the type fits no rule, e.g.
        // "foo(a)" or "if(a)".
        return null;
    }

    /**
     * Identifies whether the line calls a known method.
     * <p>
     * In the case <code>x*foo(a)</code>, it returns <code>true</code> if <code>foo</code> is
     * known to the system and <code>false</code> otherwise. A call through a <code>.</code> does not count.
     * @param line is the line of code as string
     * @return whether the line calls a known method
     */
    public static boolean callsKnownMethod(String line){
        // The first occurrence of each known name decides for that name; a call through a '.' lets
        // the next name be tried. Names are matched as text, so foo also matches inside myfoo(.
        for(int i=0;i<SourceLine.knownMethods.size();i++){
            String knownName = (String)SourceLine.knownMethods.get(i);
            if( line.indexOf(knownName+"(") >= 0   ){
                //ok, we now found the name of the method
                int j = line.indexOf(knownName+"(");
                // The j-1 >= 0 test covers a call at the very start of the line; e.g. "obj.foo(a)"
                // gives false and "x*foo(a)" gives true.
                if(      (j-1 >= 0 )  && (line.charAt(j-1)=='.')        ){
                    continue;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the location where the name of a known method, ending at the given index, starts.
     * @param line   is the line of code
     * @param j   is the index just after the name
     * @return    the start of the name, or <code>-1</code> if the name is not a known method
     */
    public static int findKnownCallStart(String line, int j){
        // This walks left from just before j to the nearest delimiter; the text between that
        // delimiter and j is the candidate name.
        for(int k=j-1;k>=0;k--){
            // '.' is a delimiter here, so for "a.foo(" the candidate is just foo.
            if(       " =.,,:()[]{}+-*/?<>".indexOf(line.charAt(k)) >= 0    ){
                String name;
                if(   k == 0   ){
                    //our method name starts just after the delimiter at the start of the string
                    name = line.substring(1,j).trim();
                } else {
                    name = line.substring(k+1,j).trim();
                }
                //test whether this is a known method
                for(int v=0;v<SourceLine.knownMethods.size();v++){
                    String knownName = (String)SourceLine.knownMethods.get(v);
                    if(  knownName.equals(name)  ){
                        if(   k == 0   ){
                            return 1;
                        } else {
                            return k + 1;
                        }
                    }
                }
                //ok, that was no known method.Stop the search
                return -1;
            } else if(  k == 0  ){
                // When there is no delimiter at all, the name runs from the start of the line,
                // e.g. "foo(a)" with j=3 gives foo and 0.
                String name = line.substring(0,j).trim();
                //test whether this is a known method
                for(int v=0;v<SourceLine.knownMethods.size();v++){
                    String knownName = (String)SourceLine.knownMethods.get(v);
                    if(  knownName.equals(name) ) {
                        return 0;
                    }
                }
                //ok, that was no known method
                return -1;
            }
        }
        // This is reached only when j is 0 or less; otherwise the loop ends at a delimiter or at
        // index 0.
        return -1;
    }

    /**
     * Returns the location of the closing parenthesis, see {@link #findClosingParen(String, int)}.
     * @param line the line of code
     * @param j the index just after the opening parenthesis
     * @return the index of the closing parenthesis
     */
    public static int closingParenIndex(String line, int j){
        return findClosingParen(line,j);
    }

    /**
     * Collects the variables declared in a line.
     * <p>
     * Handles the parameters of a method declaration, a declaration in the header of a <code>for</code> loop
     * and local variable declarations such as <code>int a, b=5;</code>. Local variables declared without a value
     * get a default value inserted into the line, e.g. <code>int a, b=5;</code> becomes <code>int a=0, b=5;</code>.
     * @param source the line in which the variables are declared
     * @param startLine the index of the line
     * @param variables the list to which the variables are added
     */
    public static void collectParameters(SourceLine source, int startLine, ArrayList variables){
        //get first element
        String line = source.code;
        // The trimmed copy supplies the words; the positions below are taken in source.code, which
        // keeps its indentation.
        line = line.trim();
        String declaredName = extractDeclaredName(source.code);
        if( declaredName == null ){
            //declaration in the header of a for loop
            if(      line.indexOf("for(") >= 0    ){
                // This is the index just after "for(", as findClosingParen expects.
                int j = line.indexOf("for(")+4;
                int k = findClosingParen(line,j);
                String header = line.substring(j,k);
                // Only the part before the first ';' can declare a variable; in a for-each, which
                // has no ';', the part before the ':'.
                int  k1 = header.indexOf(';');
                if(  k1 < 0  ){
                    k1 = header.indexOf(':');
                }
                header  = header.substring(0,k1);
                if(        header.trim().length() == 0     ){
                    //there is no declaration in the header
                    return;
                }
                //might have the form int a = 0
                if(  header.indexOf('=') >= 0  ){
                    int l = header.indexOf('=');
                    // For example "int i = 0" becomes "int i ".
                    header = header.substring(0,l);
                }
                j = header.trim().indexOf(' ');
                if( j < 0 ){
                    return;
                }
                String type = header.substring(0,j);
                // The name is not trimmed, so "int i = 0" gives "i " with the trailing blank.
                String name = header.substring(j+1);
                // This uses the same substring test as extractDeclaredName; class types such as
                // Integer are not collected from a for header.
                if( ("int double boolean float short long "
                        + "byte char int[] double[] boolean[] float[]"
                        + " short[] long[] byte[] char[]").indexOf(type) < 0      ) {
                    return;
                }
                //save this
                LocalVariable lv = new LocalVariable(type,name,source.lineNumber,startLine,source.lineNumber);
                variables.add(lv);
                return;
            }//end if line.indexOf("for(")>=0
            // The first word of the trimmed line must be a type name, e.g. "int a, b=5;" gives
            // int. A line without a blank declares nothing.
            int j = line.indexOf(' ');
            if(    j < 0 ){
                return;
            }
            String type = line.substring(0,j).trim();
            if(  !isTypeName(type)  ){
                return;
            }
            // The type begins the trimmed line, so its first occurrence in the untrimmed code is
            // the declared type; e.g. "    int a;" gives 7.
            int theBeg = source.code.indexOf(type) + type.length(); //end of the 1st occurrence of type (e.g. int)
            //after theBeg is the name of the variable
            //save all characters until the , or ; appears that is not inside parentheses or braces
            int countPar=0,countCurly=0;
            // The bound is read again on every pass, so the loop follows the line as defaults are
            // inserted into it.
            for(int i=theBeg;i < source.code.length();i++){
                char ci = source.code.charAt(i);
                if( ci=='('){
                    countPar++;
                } else if( ci==')' ){
                    countPar--;
                } else if( ci=='{' ){
                    countCurly++;
                } else if( ci=='}' ){
                    countCurly--;
                }
                // Commas inside calls or initialisers, e.g. "int a=f(1,2), b;" or "int[]
                // c={1,2};", do not end a declarator.
                if(       ((ci==',') || (ci==';')) && (countPar==0) && (countCurly == 0)       ){
                    //ok, we found the end
                    String name = source.code.substring(theBeg+1,i).trim();
                    if(  name.indexOf('=') >= 0  ){
                        //ok, it is declared and then immediately assigned to
                        //separate out the name from the assignment
                        int x = name.indexOf('=');
                        String vt = name.substring(0,x).trim();
                        //test that vt has no more than one word
                        if( vt.indexOf(' ') < 0 ){
                            //ok, this is a simple variable
                            LocalVariable v = new LocalVariable(type,vt,source.lineNumber,startLine,source.lineNumber);
                            variables.add(v);
                        }
                    } else {
                        //e.g. int a,b,c, or int a;
                        LocalVariable v = new LocalVariable(type,name,source.lineNumber,startLine,startLine+1);
                        variables.add(v);
                        //insert a default value so that the variable is initialized
                        String part1 = source.code.substring(0,theBeg);
                        String part2 = source.code.substring(theBeg,i);
                        String part3 = source.code.substring(i);
                        String withDefault;
                        if(   (type.equals("int")) || (type.equals("double")) ||  (type.equals("float"))
                                || (type.equals("long")) || (type.equals("short")) || (type.equals("byte"))
                                || (type.equals("char"))     ) {
                            withDefault =part2 + "=0";
                            // i is moved past the inserted text so that it indexes the separator
                            // again in the longer line: 2 for "=0", 6 for "=false" and 5 for
                            // "=null".
                            i = i + 2;
                        } else if(  type.equals("boolean")  ){
                            withDefault = part2 + "=false";
                            i = i + 6;
                        } else {
                            // Any other type, including primitive arrays and class types, gets
                            // null.
                            withDefault = part2 + "=null";
                            i = i + 5;
                        }
                        source.code=part1+ withDefault + part3;
                    }
                    // The next declarator starts at this separator; its text begins at theBeg+1.
                    theBeg=i;
                    // A ';' ends the declaration, so anything after it on the line is not scanned.
                    if(  ci == ';'  ){
                        return;
                    }
                } //end if ci == ','
            } //end for i
        } else {
            //start  at ( and stop at )
            int j = line.indexOf('(');
            int k = line.indexOf(')');
            // The parameters lie between the first '(' and the first ')'. An empty list yields no
            // tokens and adds nothing.
            String params = line.substring(j+1,k);
            StringTokenizer st = new StringTokenizer(params,",");
            while(  st.hasMoreTokens()  ){
                // The name is the identifier at the end and the type the word before it, so "final
                // int a" gives int and a, and "String[]args" gives String[] and args.
                String param = st.nextToken().trim();
                //a parameter has the form: type name
                j = param.length();
                while(  j > 0 && Character.isJavaIdentifierPart(param.charAt(j-1))  ){
                    j--;
                }
                String type = param.substring(0,j).trim();
                type = type.substring(type.lastIndexOf(' ')+1);
                String name = param.substring(j).trim();
                //create a declaration for this
                LocalVariable d = new LocalVariable(type,name,source.lineNumber,startLine,source.lineNumber);
                variables.add(d);
            }
        }
    }

    /**
     * Inserts a value into a line at the given index and returns the resulting string,
     * e.g. <code>insertAt("int r;",5,"=0")</code> -> <code>"int r=0;"</code>.
     * @param line the line into which the value is inserted
     * @param j the index at which the value is inserted
     * @param value the value to be inserted
     * @return the line with the value inserted
     */
    public static String insertAt(String line, int j, String value){
        // j must lie in 0..line.length(), otherwise substring throws.
        String before = line.substring(0,j);
        String after = line.substring(j);
        //combine them with the value in the middle
        return before+value+after;
    }

    /**
     * Finds the index of the closing parenthesis in a string, starting at a particular point.
     * <p>
     * Nested parentheses are skipped, e.g. for <code>if(a==foo(b))</code> and <code>j=3</code> the result is 12.
     *
     * @param line  the line of code
     * @param j  the index just after the opening parenthesis
     * @return  the index of the closing parenthesis, or <code>-1</code> if there is none
     */
    public static int findClosingParen(String line, int j){
        //get location of the closing paren
        int countParen = 0;
        // The count starts at 0 because j is already past the opening '('. Parentheses inside
        // string or char literals are counted too.
        for(int i=j;i<line.length();i++){
            if(   line.charAt(i)==')'  ){
                if(	 countParen == 0 ){
                    return i;
                } else {
                    countParen--;
                }
            } else if(     line.charAt(i)=='('  ){
                countParen++;
            }
        }
        // The result is -1 when the line ends before the matching ')', e.g. a condition that
        // continues on the next line.
        return -1;
    }

    /**
     * Writes a line to the trace writer.
     * @param line The line to be written.
     */
    public static void printLine(String line){
        // Print the line on a new line.
        traceWriter.println(line);
    }

    /**
     * Writes a message to the trace writer.
     * @param s The text to be written.
     */
    public static void printMessage(String s) {
        // Write the entire string in one line.
        traceWriter.println(s);
    }
}

package trace;

import java.util.ArrayList;

/**
 * A line of the traced program as it is rewritten by {@link SourceRewriter}.
 * <p>
 * The lines split off a line by {@link SourceRewriter#expandBlocks(SourceLine)} are its children.
 */
public final class SourceLine {

    /**
     * The names of the methods declared by the traced program.
     */
    public static ArrayList knownMethods = new ArrayList();

    /**
     * The code of the line; it is rewritten in place.
     */
    public String code;

    /**
     * The index of the program line the code comes from.
     */
    public int lineNumber;

    /**
     * The lines split off this line, in order; they carry the same line number.
     */
    public ArrayList children = new ArrayList();

    /**
     * Creates a line without children.
     * @param lineNumber the index of the program line
     * @param code the code of the line
     */
    public SourceLine(int lineNumber, String code){
        this.lineNumber = lineNumber;
        this.code = code;
    }

}//end class SourceLine

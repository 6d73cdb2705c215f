package trace;

import java.util.ArrayList;

/**
 * A table of variables of a {@link TraceFrame}.
 * <p>
 * The three lists hold the parts of each entry <code>first second=value</code> at the same index.
 */
public final class VariableTable {

    /**
     * The first part of each entry, the declared type.
     */
    public ArrayList types;

    /**
     * The second part of each entry, the name of the variable.
     * @see TraceFrame
     */
    public ArrayList names;

    /**
     * The value of each entry.
     * @see TraceFrame
     * @see #names
     */
    public ArrayList values;

    /**
     * Creates an empty table.
     */
    public VariableTable(){
        // The three lists must grow together so that one index addresses one entry; TraceFrame
        // adds to all three for each entry.
        types = new ArrayList();
        names = new ArrayList();
        values = new ArrayList();
    }

}//end class VariableTable

package trace;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * Holds the trace of the traced program.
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

}//end class Trace

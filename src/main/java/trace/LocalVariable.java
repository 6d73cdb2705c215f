/*
 * Describes a local variable by type, name, line and location range, and renders it as an
 * expression for its value.
 */
package trace;

public final class LocalVariable {
	public String type;
	public String name;
	public int line;
	public int start;
	public int end;

	public LocalVariable(final String type, final String name,
			final int line, final int start, final int end) {
		this.type = type;
		this.name = name;
		this.line = line;
		this.start = start;
		this.end = end;
	}

	/**
	 * End is exclusive: with end 12, location 12 is already past.
	 */
	public final boolean isPastEnd(final int location) {
		return location >= this.end;
	}

	// Primitive values are used directly; anything else is shown by its identity hash.
	public final String toExpression() {
		final String prims = "int double boolean float short long byte char "
				+ "int[] double[] boolean[] float[] short[] long[] byte[] char[]";
		// Type int yields the bare name; int[] passes the substring check but fails the bracket
		// check, so it takes the identity-hash form.
		if ((prims.indexOf(this.type) >= 0)
				&& (this.type.indexOf('[') < 0 && this.type.indexOf(']') < 0)) {
			return this.name;
		}
		return "(" + this.name + "==null? null: Integer.toHexString"
				+ "(System.identityHashCode(" + this.name + ")))";
	}
}

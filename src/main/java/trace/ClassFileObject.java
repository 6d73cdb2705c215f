/*
 * Captures one compiler output in memory: the compiler writes through openOutputStream and the
 * loader later reads the collected bytes with getBytes.
 */
package trace;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

final class ClassFileObject
		extends
			SimpleJavaFileObject {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	ClassFileObject(final String name, final JavaFileObject.Kind kind) {
		super(URI.create(
				"memo:///" + name.replace('.', '/') + kind.extension), kind);
	}

	final byte[] getBytes() {
		return this.buffer.toByteArray();
	}

	@Override
	public final OutputStream openOutputStream() {
		// Returns the same buffer on each call, so repeated writes accumulate.
		return this.buffer;
	}
}

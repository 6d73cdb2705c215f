/*
 * Wraps the compiler's standard file manager so class output goes to in-memory objects instead of
 * files, while other requests are forwarded.
 */
package trace;

import java.util.HashMap;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

final class MemoryFileManager
		extends
			ForwardingJavaFileManager {

	/**
	 * Filled during compilation and drained by MemoryClassLoader.findClass; a repeated class name
	 * replaces the earlier entry.
	 */
	public final Map<String, ClassFileObject> outputs = new HashMap();

	MemoryFileManager(final JavaCompiler compiler) {
		super(compiler.getStandardFileManager(null, null, null));
	}

	@Override
	public final JavaFileObject getJavaFileForOutput(final JavaFileManager.Location location,
			final String className, final JavaFileObject.Kind kind, final FileObject sibling) {
		final ClassFileObject cfo = new ClassFileObject(className, kind);
		this.outputs.put(className, cfo);
		return cfo;
	}
}

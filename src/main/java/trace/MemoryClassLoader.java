/*
 * Compiles string-held Java source on construction and defines classes from the compiled bytes on
 * request.
 */
package trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

final class MemoryClassLoader
		extends
			ClassLoader {

	private final JavaCompiler compiler;
	private final MemoryFileManager fileManager;

	public MemoryClassLoader(final String className, final String source) {
		this(Collections.singletonMap(className, source));
	}

	private MemoryClassLoader(final Map<String, String> classes) {
		this.compiler = ToolProvider.getSystemJavaCompiler();
		this.fileManager = new MemoryFileManager(this.compiler);
		final List<SourceFileObject> compilationUnits = new ArrayList<SourceFileObject>();
		for (final Map.Entry<String, String> c : classes.entrySet()) {
			compilationUnits.add(new SourceFileObject(c.getKey(),
					JavaFileObject.Kind.SOURCE, c.getValue()));
		}
		// Every class file this compilation emits lands in the file manager's outputs map, keyed
		// by class name.
		this.compiler.getTask(null, this.fileManager, null, null, null,
				compilationUnits).call();
	}

	@Override
	protected final Class<?> findClass(final String name)
			throws ClassNotFoundException {
		byte[] buf = null;
		// Removing the entry under the manager's lock hands out each class's bytes only once.
		synchronized (this.fileManager) {
			final ClassFileObject cfo = this.fileManager.outputs
					.remove(name);
			if (cfo != null) {
				buf = cfo.getBytes();
			}
		}
		if (buf == null) {
			// Names this compilation did not produce go to ClassLoader's default, which throws
			// ClassNotFoundException.
			return super.findClass(name);
		}
		return this.defineClass(name, buf, 0, buf.length);
	}
}

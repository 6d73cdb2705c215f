package trace;

import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

final class SourceFileObject
		extends
			SimpleJavaFileObject {

	private final String content;

	SourceFileObject(final String name, final JavaFileObject.Kind kind, final String content) {
		super(URI.create(
				"memo:///" + name.replace('.', '/') + kind.extension), kind);
		this.content = content;
	}

	@Override
	public final CharSequence getCharContent(
			final boolean ignoreEncodingErrors) {
		// Returns the stored text whatever the flag says.
		return this.content;
	}
}

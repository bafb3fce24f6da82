/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.compilers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.apache.commons.jci.problems.CompilationProblem;
import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;

/**
 * Hands the compilation to the JDK's own compiler (javax.tools). The class path is that of the
 * URLClassLoaders up the given loader's parent chain, plus java.class.path.
 */
public class EclipseJavaCompiler implements JavaCompiler {

	/**
	 * The settings argument is ignored in this stub, unlike the jci compiler, which keeps it and
	 * builds its Eclipse compiler options from it.
	 */
	public EclipseJavaCompiler(EclipseJavaCompilerSettings settings) {
	}

	public CompilationResult compile(String[] classNames, ResourceReader reader,
			final ResourceStore store, ClassLoader classLoader) {
		List sources = new ArrayList();
		for (int i = 0; i < classNames.length; i++) {
			String fileName = classNames[i].replace('.', '/') + ".java";
			final String code = new String(reader.getBytes(fileName));
			sources.add(new SimpleJavaFileObject(URI.create("string:///" + fileName),
					JavaFileObject.Kind.SOURCE) {
				public CharSequence getCharContent(boolean ignoreEncodingErrors) {
					return code;
				}
			});
		}

		javax.tools.JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector diagnostics = new DiagnosticCollector();
		JavaFileManager fileManager = new ForwardingJavaFileManager(javac
				.getStandardFileManager(null, null, null)) {
			public JavaFileObject getJavaFileForOutput(Location location,
					final String className, JavaFileObject.Kind kind, FileObject sibling) {
				return new SimpleJavaFileObject(URI.create("bytes:///" + className), kind) {
					public OutputStream openOutputStream() {
						return new ByteArrayOutputStream() {
							public void close() {
								store.write(className, toByteArray());
							}
						};
					}
				};
			}
		};
		List options = Arrays.asList(new String[] { "-nowarn", "-proc:none", "--release", "8",
				"-classpath", classPath(classLoader) });
		javac.getTask(null, fileManager, diagnostics, options, null, sources).call();

		List errors = new ArrayList();
		for (Iterator i = diagnostics.getDiagnostics().iterator(); i.hasNext();) {
			final Diagnostic diagnostic = (Diagnostic) i.next();
			// Only errors are kept, so warnings are dropped in this stub, unlike jci, whose result
			// reports warnings as well as errors.
			if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
				errors.add(new CompilationProblem() {
					public String getFileName() {
						Object source = diagnostic.getSource();
						return source == null ? "" : ((JavaFileObject) source).toUri().getPath()
								.substring(1);
					}

					public String getMessage() {
						return diagnostic.getMessage(null);
					}
				});
			}
		}
		return new CompilationResult((CompilationProblem[]) errors
				.toArray(new CompilationProblem[errors.size()]));
	}

	private static String classPath(ClassLoader loader) {
		StringBuffer buf = new StringBuffer(System.getProperty("java.class.path"));
		for (; loader != null; loader = loader.getParent()) {
			if (loader instanceof URLClassLoader) {
				URL[] urls = ((URLClassLoader) loader).getURLs();
				for (int i = 0; i < urls.length; i++) {
					try {
						buf.append(File.pathSeparator).append(new File(urls[i].toURI()).getPath());
					} catch (Exception notAFile) {
						// only files and folders go on the class path
					}
				}
			}
		}
		return buf.toString();
	}
}

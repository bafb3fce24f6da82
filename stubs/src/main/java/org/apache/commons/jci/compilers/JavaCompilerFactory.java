/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.compilers;

/**
 * Every name gives the one compiler the stand-in has, the JDK's own.
 */
public class JavaCompilerFactory {
	private static final JavaCompilerFactory INSTANCE = new JavaCompilerFactory();

	public static JavaCompilerFactory getInstance() {
		return INSTANCE;
	}

	public JavaCompiler createCompiler(String hint) {
		return new EclipseJavaCompiler(new EclipseJavaCompilerSettings());
	}
}

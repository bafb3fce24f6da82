/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.compilers;

import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;

public interface JavaCompiler {
	/**
	 * Compiles the dotted class names, reading each from pkg/Cls.java in the reader and writing
	 * each class file to the store under its dotted name.
	 */
	CompilationResult compile(String[] classNames, ResourceReader reader, ResourceStore store,
			ClassLoader classLoader);
}

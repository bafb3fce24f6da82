/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.problems;

public interface CompilationProblem {
	/** The source's resource name, such as pkg/Cls.java. */
	String getFileName();

	String getMessage();
}

/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.compilers;

import org.apache.commons.jci.problems.CompilationProblem;

public class CompilationResult {
	private CompilationProblem[] errors;

	public CompilationResult(CompilationProblem[] errors) {
		this.errors = errors;
	}

	public CompilationProblem[] getErrors() {
		return errors;
	}
}

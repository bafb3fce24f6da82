/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.compilers;

import java.util.HashMap;
import java.util.Map;

/**
 * Drools puts its language level here. The stand-in compiles at release 8 whatever it holds,
 * since the JDK's compiler no longer targets 1.4.
 */
public class EclipseJavaCompilerSettings {
	private Map map = new HashMap();

	public Map getMap() {
		return map;
	}
}

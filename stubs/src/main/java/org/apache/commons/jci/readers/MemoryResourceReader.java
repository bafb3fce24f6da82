/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.readers;

import java.util.HashMap;
import java.util.Map;

public class MemoryResourceReader implements ResourceReader {
	private Map resources = new HashMap();

	public void add(String resourceName, byte[] content) {
		resources.put(resourceName, content);
	}

	public boolean isAvailable(String resourceName) {
		return resources.containsKey(resourceName);
	}

	public byte[] getBytes(String resourceName) {
		return (byte[]) resources.get(resourceName);
	}
}

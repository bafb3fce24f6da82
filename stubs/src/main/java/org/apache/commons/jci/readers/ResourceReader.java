/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.readers;

public interface ResourceReader {
	boolean isAvailable(String resourceName);

	byte[] getBytes(String resourceName);
}

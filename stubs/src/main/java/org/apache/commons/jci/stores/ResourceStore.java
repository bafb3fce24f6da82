/*
 * Stand-in for org.apache.commons.jci 1.0-406301, which no registry serves (see README).
 * Only the members that drools-compiler 3.0.4 calls.
 */
package org.apache.commons.jci.stores;

public interface ResourceStore {
	void write(String resourceName, byte[] content);

	byte[] read(String resourceName);

	void remove(String resourceName);
}

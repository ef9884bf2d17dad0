/*
 * Lets callers define a class from a complete byte array of class file data.
 */
package jeus.server.classloader;

public interface DefinableClassLoader {

	public Class defineClass(String name, byte[] b);
}

/*
 * A URLClassLoader whose resource lookups can be routed to a second engine container loader that
 * can be swapped. While that loader is set, getResource asks only that loader, and findResources
 * joins this loader's own results with that loader's results. When it is unset, both lookups fall
 * back to plain URLClassLoader behaviour. Class loading stays with the parent chain and this
 * loader's URLs, which addClassPath can extend at run time.
 */
package jeus.server.classloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import jeus.util.CompoundEnumeration;
import jeus.util.properties.JeusClassLoaderProperties;

/**
 * RootClassLoader delegates resource loading to the engine container class
 * loader when one is set.
 */
public class RootClassLoader extends URLClassLoader implements DefinableClassLoader {
	/**
	 * Engine container loader, where null means no delegation. It is set, cleared and read through
	 * the three accessors, and unset returns the previous value.
	 */
	private URLClassLoader loader;

	public static final URL[] DUMMY_URL = new URL[] {};

	static {
		final boolean enable_parallel_loading;
		// Registration runs once, before any instance exists. If concurrent loading is enabled but
		// registration is refused, class initialization fails with an Error.
		if (JeusClassLoaderProperties.ENABLE_CONCURRENT_CLASS_LOADING) {
			enable_parallel_loading = ClassLoader.registerAsParallelCapable();

			if (!enable_parallel_loading)
				throw new Error("Failed to register " + RootClassLoader.class.getName() + " as concurrent class loader.");
		} else {
			enable_parallel_loading = false;
		}

		concurrent_loading = enable_parallel_loading;
	}

	private final static boolean concurrent_loading;

	public RootClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public void setEngineContainerClassLoader(URLClassLoader loader) {
		this.loader = loader;
	}

	public URLClassLoader unsetEngineContainerClassLoader() {
		URLClassLoader tmp = loader;
		this.loader = null;
		return tmp;
	}

	public URLClassLoader getEngineContainerClassLoader() {
		return this.loader;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return super.findClass(name);
	}


	/**
	 * Finds the resource with the given name.
	 *
	 * @param name
	 *            The resource name
	 * @return A <tt>URL</tt> object for reading the resource, or <tt>null</tt>
	 *         if the resource could not be found.
	 */
	@Override
	public URL getResource(String name) {
		if (loader == null) {
			return super.getResource(name);
		}

		return loader.getResource(name);

	}

	public URL getResourceFromSuper(String name) {
		return super.getResource(name);
	}

	@Override
	public Enumeration findResources(String name) throws IOException {
		if (loader == null)
			return super.findResources(name);

		// This loader's own entries come first in the combined enumeration, followed by those of
		// the engine container loader.
		Enumeration[] temp = new Enumeration[2];
		temp[0] = super.findResources(name);
		temp[1] = loader.findResources(name);

		return new CompoundEnumeration(temp);
	}

	/**
	 * Returns only this loader's URLs, never those of the engine container loader.
	 */
	@Override
	public URL[] getURLs() {
		return getOriginalURLs();
	}

	public URL[] getOriginalURLs() {
		return super.getURLs();
	}

	public void addClassPath(URL[] urls) {
		for (URL url : urls)
			super.addURL(url);
	}

	@Override
	public Class defineClass(String name, byte[] b) {
		return defineClass(name, b, 0, b.length);
	}
}

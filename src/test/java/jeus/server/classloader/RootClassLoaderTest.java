/*
 * Checks RootClassLoader's slot for an engine-container loader and its defineClass from bytes.
 * Parents are null, so only the given URLs answer, and each folder holds an empty r.txt so the
 * returned URL shows which loader found it.
 */
package jeus.server.classloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RootClassLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private URL folderWithResource(String name) throws Exception {
		File folder = tmp.newFolder(name);
		new File(folder, "r.txt").createNewFile();
		return folder.toURI().toURL();
	}

	@Test
	public void engineContainerLoaderAnswersResourcesWhileSet() throws Exception {
		URL root = folderWithResource("root");
		URL engine = folderWithResource("engine");
		RootClassLoader loader = new RootClassLoader(new URL[] { root }, null);
		URLClassLoader engineLoader = new URLClassLoader(new URL[] { engine }, null);

		loader.setEngineContainerClassLoader(engineLoader);
		assertSame(engineLoader, loader.getEngineContainerClassLoader());
		// While the engine loader is set, getResource takes its copy, whereas findResources lists
		// the root copy first and the engine copy second.
		assertEquals(new URL(engine, "r.txt"), loader.getResource("r.txt"));
		assertEquals(Arrays.asList(new URL(root, "r.txt"), new URL(engine, "r.txt")),
				Collections.list(loader.findResources("r.txt")));

		// Unsetting hands back the loader that was set, and root answers again; addClassPath then
		// appends after the existing URLs.
		assertSame(engineLoader, loader.unsetEngineContainerClassLoader());
		assertEquals(new URL(root, "r.txt"), loader.getResource("r.txt"));
		loader.addClassPath(new URL[] { engine });
		assertArrayEquals(new URL[] { root, engine }, loader.getURLs());
	}

	@Test
	public void defineClassFromItsBytes() throws Exception {
		// Reads a compiled class from target/classes, so the main sources must be built first.
		byte[] bytes = Files.readAllBytes(Paths.get("target/classes/jeus/util/CompoundEnumeration.class"));
		RootClassLoader loader = new RootClassLoader(RootClassLoader.DUMMY_URL, null);
		Class defined = loader.defineClass("jeus.util.CompoundEnumeration", bytes);
		assertEquals("jeus.util.CompoundEnumeration", defined.getName());
		// The new class belongs to this loader, not to the test's own class path.
		assertSame(loader, defined.getClassLoader());
	}
}

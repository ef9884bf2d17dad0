/*
 * Checks each bootstrapper entry point end to end. Two JEUS homes are built once per class by a
 * shell script plus hand-written jars. Each test starts a child JVM on target/classes with
 * -Djeus.home set, captures its merged output and exit code, and compares the text with what the
 * launched main class prints: its name, its arguments, its loader class and that loader's URLs.
 * patchContentsAreParsed instead calls the Bootstrapper's static patch parser inside the test JVM.
 */
package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each bootstrapper's main in a child JVM against JEUS homes laid out by
 * stubs/jeus-home.sh, and reads what the stand-in main class prints.
 */
public class BootstrapperTest {
	/**
	 * A class rule, so the folder lives through every test and holds both static homes below.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File home;
	/**
	 * Second home, whose lib/jext holds two jars that both contain a/A.class; only the
	 * overlapping-patch tests use it.
	 */
	private static File patchHome;

	@BeforeClass
	public static void layOutHomes() throws Exception {
		home = layOut("home");
		// Empty jars at fixed spots. same.jar sits at both server and domain level to raise the
		// duplicate-name warning, and the tool, ant, jlext and jnext jars are the ones the
		// per-bootstrapper tests look for.
		for (String lib : new String[] { "lib/system/jext.jar", "lib/system/other.jar", "lib/system/sub/sub.jar",
				"lib/thirdparty/third.jar", "domains/domain1/servers/server1/lib/application/same.jar",
				"domains/domain1/lib/application/same.jar", "lib/datasource/ds.jar", "lib/extra.jar",
				"lib/jlext/jlext1.jar", "lib/jnext/jnext1.jar", "lib/tool/tool.jar", "lib/etc/ant/lib/ant.jar" }) {
			jar(new File(home, lib));
		}
		patchHome = layOut("patches");
		// jext1 carries a patch-contents file with two indented Content lines, while jext2 has
		// none, so jext2 is expected to show No Description.
		jar(new File(patchHome, "lib/jext/jext1.jar"), "a/A.class", "",
				"META-INF/patch-contents.txt", "# Target : JEUS 8\n# Content :\n # fix one\n # fix two\n");
		jar(new File(patchHome, "lib/jext/jext2.jar"), "a/A.class", "");
	}

	/**
	 * The script path is relative, so tests must run with the project root as working directory
	 * and bash available; a nonzero script exit fails the whole class setup.
	 */
	private static File layOut(String name) throws Exception {
		// Canonical, so expected URLs built from these paths compare equal to the ones the child
		// JVM prints.
		File dir = tmp.newFolder(name).getCanonicalFile();
		Process p = new ProcessBuilder("bash", "stubs/jeus-home.sh", dir.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return dir;
	}

	// writes a jar of the given entry names and contents
	private static File jar(File file, String... entries) throws IOException {
		// Parents are created first because several paths, such as lib/system/sub/sub.jar, are
		// nested.
		file.getParentFile().mkdirs();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
		// Entries come as name and content pairs, so an odd count throws at entries[i + 1], and no
		// arguments writes a jar with no entries.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new JarEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return file;
	}

	// runs the bootstrapper's main as JEUS is started; gives the exit code and all that it printed
	private static String run(File jeusHome, String... args) throws Exception {
		// The child runs on the same Java runtime with only target/classes on its class path; the
		// first argument is the bootstrapper class and the rest are its own arguments.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", "target/classes", "-Djeus.home=" + jeusHome));
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout so errors and normal lines keep their order in one text,
		// and the pipe is read to the end before waitFor so the child cannot block on a full
		// buffer.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		// A clean run therefore yields "exit 0" plus a newline and then the output, which is what
		// the assertions match with startsWith.
		return "exit " + p.waitFor() + "\n" + out.toString("UTF-8");
	}

	// the stand-in's first line and the class path entries that it prints
	private static String started(String mainClass, String args, Object... entries) throws Exception {
		// Example: started("jeus.server.Server", "[]") gives "jeus.server.Server [] loaded by
		// jeus.server.classloader.RootClassLoader" and a newline with no URL lines; args must be
		// written as Arrays.toString prints them.
		return mainClass + " " + args + " loaded by jeus.server.classloader.RootClassLoader\n" + urls(entries);
	}

	// class path entries as the stand-in prints them: files, or paths in the JEUS home
	private static String urls(Object... entries) throws Exception {
		StringBuilder lines = new StringBuilder();
		for (Object entry : entries) {
			// Strings resolve only against home, never patchHome, which is why the patch test
			// passes File objects.
			File file = entry instanceof File ? (File) entry : new File(home, (String) entry);
			// toURI().toURL() gives the same file: form the child prints, and adds a trailing
			// slash for an existing directory, as for the lib/application folders.
			lines.append("  ").append(file.toURI().toURL()).append('\n');
		}
		return lines.toString();
	}

	/**
	 * Pins only the exit code and the front of the class path: the listed entries must follow the
	 * header line, but more may come after them.
	 */
	private static void assertStarts(String output, String mainClass, Object... entries) throws Exception {
		assertTrue(output, output.startsWith("exit 0\n"));
		assertTrue(output, output.contains(started(mainClass, "[-domain, domain1, -server, server1]", entries)));
	}

	/**
	 * Runs the generic Bootstrapper, with the main class as its first argument and every class
	 * path option set. The expected list fixes the full order: prepend folder, jext, jeus.jar,
	 * tools.jar, then system and thirdparty jars, then server and domain application folders each
	 * followed by their jars, then datasource, the appended path, append dirs, and the
	 * auto-exploded jar.
	 */
	@Test
	public void bootsMainClassWithOptions() throws Exception {
		File prepend = tmp.newFolder("prepend");
		File dirs = tmp.newFolder("dirs");
		jar(new File(dirs, "dir.jar"));
		File exploded = jar(new File(tmp.newFolder("explode"), "app.jar"), "x/Y.class", "y");
		File properties = tmp.newFile("boot.properties");
		FileOutputStream out = new FileOutputStream(properties);
		// A relative path, expected back as lib/system/../extra.jar, so it is resolved against
		// lib/system without being normalised.
		out.write("jeus.classloader.append.class.path=../extra.jar\n".getBytes("UTF-8"));
		out.close();

		String output = run(home, "jeus.server.Bootstrapper", "jeus.server.Server", "-Djeus.prepend.class.path="
				+ prepend, "-properties=" + properties, "-Djeus.classloader.append.dirs=" + dirs,
				"-Djeus.classloader.append.dirs.autoexplode=" + exploded, "-Djeus.tool.console.patchinfo=false",
				"-domain", "domain1", "-server", "server1", "arg");

		// The autoexplode jar is expected under the server's .workspace, and the final assertion
		// checks that its class was extracted there.
		File autoExploded = new File(home, "domains/domain1/servers/server1/.workspace/autoExploded/app.jar");
		// Expected as lib/tools.jar in the parent of java.home; for example /jdk/jre gives
		// /jdk/lib/tools.jar.
		File tools = new File(new File(System.getProperty("java.home")).getParentFile(), "lib/tools.jar");
		// The prepend folder is echoed as a plain path under a banner before anything else.
		assertTrue(output, output.startsWith("exit 0\n=================== PREPEND CLASSPATH ===================\n"
				+ prepend + "\n"));
		// The server-level same.jar is reported as winning over the domain-level one, yet both
		// stay on the class path.
		assertTrue(output, output.contains("Warning [same classpath-name] : [" + home
				+ "/domains/domain1/servers/server1/lib/application/same.jar] is registered earlier than [" + home
				+ "/domains/domain1/lib/application/same.jar] in JEUSClassLoader."));
		// patchinfo=false on the command line keeps the patch banner away while no patches
		// overlap.
		assertFalse(output, output.contains("PATCH INFORMATION"));
		// Arguments after "-server server1" pass through unchanged, so "arg" ends the printed
		// array.
		assertTrue(output, output.endsWith(started("jeus.server.Server", "[-domain, domain1, -server, server1, arg]",
				prepend, "lib/system/jext.jar", "lib/system/jeus.jar", tools, "lib/system/jeus-nodemanager.jar",
				"lib/system/other.jar", "lib/system/sub/sub.jar", "lib/thirdparty/third.jar",
				"domains/domain1/servers/server1/lib/application",
				"domains/domain1/servers/server1/lib/application/same.jar", "domains/domain1/lib/application",
				"domains/domain1/lib/application/same.jar", "lib/datasource/ds.jar", "lib/system/../extra.jar",
				new File(dirs, "dir.jar"), autoExploded)));
		assertTrue(new File(autoExploded, "x/Y.class").isFile());
	}

	/**
	 * Both failures must exit 1: with no main class the usage text is printed, and an unloadable
	 * class is named in the last line.
	 */
	@Test
	public void noArgumentOrUnknownMainClassExits1() throws Exception {
		assertTrue(run(home, "jeus.server.Bootstrapper").startsWith("exit 1\nError: It needs main class name"
				+ " as the first argument.\nusage:\n"));
		String output = run(home, "jeus.server.Bootstrapper", "jeus.Unknown");
		assertTrue(output, output.startsWith("exit 1\n"));
		assertTrue(output, output.endsWith("Error: Could not load the main class jeus.Unknown\n"));
	}

	/**
	 * Same home as the others; the bootstrappers differ only in the main class and the leading
	 * class path entries.
	 */
	@Test
	public void serverBootstrapper() throws Exception {
		assertStarts(run(home, "jeus.server.ServerBootstrapper", "-domain", "domain1", "-server", "server1"),
				"jeus.server.Server", "lib/system/jext.jar", "lib/system/jeus.jar");
	}

	@Test
	public void domainAdminServerBootstrapper() throws Exception {
		assertStarts(run(home, "jeus.server.admin.DomainAdminServerBootstrapper", "-domain", "domain1", "-server",
				"server1"), "jeus.server.admin.DomainAdminServer", "lib/system/jext.jar", "lib/system/jeus.jar");
	}

	/**
	 * Launchers put jlext jars before jeus-launcher.jar and xalan.jar instead of jext and
	 * jeus.jar.
	 */
	@Test
	public void launcherBootstrapper() throws Exception {
		assertStarts(run(home, "jeus.server.LauncherBootstrapper", "-domain", "domain1", "-server", "server1"),
				"jeus.launcher.DomainAdminServerLauncher", "lib/jlext/jlext1.jar", "lib/system/jeus-launcher.jar",
				"lib/system/xalan.jar");
	}

	/**
	 * Expected to end its class path with jeus-management.jar and to leave jeus.jar off entirely.
	 */
	@Test
	public void managedServerLauncherBootstrapper() throws Exception {
		String output = run(home, "jeus.server.ManagedServerLauncherBootstrapper", "-domain", "domain1", "-server",
				"server1");
		assertStarts(output, "jeus.launcher.ManagedServerLauncher", "lib/jlext/jlext1.jar",
				"lib/system/jeus-launcher.jar", "lib/system/xalan.jar");
		assertTrue(output, output.endsWith(urls("lib/system/jeus-management.jar")));
		assertFalse(output, output.contains("lib/system/jeus.jar"));
	}

	/**
	 * jnext jars come before the node manager and jeusapi jars.
	 */
	@Test
	public void nodemanagerBootstrapper() throws Exception {
		assertStarts(run(home, "jeus.server.NodemanagerBootstrapper", "-domain", "domain1", "-server", "server1"),
				"jeus.nodemanager.JeusNodeManager", "lib/jnext/jnext1.jar", "lib/system/jeus-nodemanager.jar",
				"lib/system/jeusapi.jar");
	}

	/**
	 * The console class path ends with ds.jar followed by the tool jars.
	 */
	@Test
	public void consoleBootstrapper() throws Exception {
		String output = run(home, "jeus.tool.console.ConsoleBootstrapper", "-domain", "domain1", "-server", "server1");
		assertStarts(output, "jeus.tool.console.console.ConsoleMain", "lib/system/jext.jar", "lib/system/jeus.jar");
		assertTrue(output, output.endsWith(urls("lib/datasource/ds.jar", "lib/tool/tool.jar")));
	}

	/**
	 * The compiler class path ends with ds.jar and then the ant jar from lib/etc/ant/lib.
	 */
	@Test
	public void appCompilerBootstrapper() throws Exception {
		String output = run(home, "jeus.tool.compiler.AppCompilerBootstrapper", "-domain", "domain1", "-server",
				"server1");
		assertStarts(output, "jeus.tool.compiler.AppCompiler", "lib/system/jext.jar", "lib/system/jeus.jar");
		assertTrue(output, output.endsWith(urls("lib/datasource/ds.jar", "lib/etc/ant/lib/ant.jar")));
	}

	/**
	 * patchinfo=false does not hide the banner once patches overlap. jext2 is listed first and
	 * marked as loaded, and without ignorepatchoverlap the run exits 1.
	 */
	@Test
	public void overlappingPatchesStopTheBoot() throws Exception {
		String output = run(patchHome, "jeus.server.ServerBootstrapper", "-Djeus.tool.console.patchinfo=false");
		assertTrue(output, output.startsWith("exit 1\n=================== PATCH INFORMATION ===================\n"
				+ "PATCHES : \njext/jext2.jar\n   - No Description\njext/jext1.jar\n   - fix one\n   - fix two\n"
				+ "WARNINGS : \na/A.class overlapped, check following files :\n   - jext/jext2.jar(loaded)\n"
				+ "   - jext/jext1.jar\n"));
		assertTrue(output, output.endsWith("   - The process can not be booted.\n   - If you want to force a boot,"
				+ " modify the value of property '-Djeus.boot.ignorepatchoverlap' to 'true'.\n"));
	}

	/**
	 * With the override the overlap is still reported, then Server starts with no arguments:
	 * jext2, then jext1, then patchHome's own jeus.jar.
	 */
	@Test
	public void overlappingPatchesBootWhenIgnored() throws Exception {
		String output = run(patchHome, "jeus.server.ServerBootstrapper", "-Djeus.boot.ignorepatchoverlap=true");
		assertTrue(output, output.contains("   - The process is forcibly booted with patch files overlapping.\n"
				+ "   - If you do not want to force a boot, modify the value of property"
				+ " '-Djeus.boot.ignorepatchoverlap' to 'false'.\n" + started("jeus.server.Server", "[]",
				new File(patchHome, "lib/jext/jext2.jar"), new File(patchHome, "lib/jext/jext1.jar"),
				new File(patchHome, "lib/system/jeus.jar"))));
	}

	/**
	 * The first Content item follows the colon on the header line and the next one is indented,
	 * yet both come back without the marker; Files lines have no marker and are kept as written.
	 */
	@Test
	public void patchContentsAreParsed() throws Exception {
		File patch = jar(new File(tmp.newFolder("parse"), "jext3.jar"), "META-INF/patch-contents.txt",
				"# Target : JEUS 8\n# Content : # fix one\n  # fix two\n# Files :\na/A.class\nb/B.class\n");
		File plain = jar(new File(tmp.getRoot(), "parse/jext4.jar"));
		// Results land in a static map in Bootstrapper, keyed by absolute file path, and are read
		// back through getPatchInfo.
		Bootstrapper.buildPatchNameAndContentsMap(Arrays.asList(patch.toURI().toURL(), plain.toURI().toURL()));

		HashMap<String, ArrayList<String>> contents = Bootstrapper.getPatchInfo().get(patch.getAbsolutePath());
		assertEquals(Arrays.asList("JEUS 8"), contents.get("# Target"));
		assertEquals(Arrays.asList("fix one", "fix two"), contents.get("# Content"));
		assertEquals(Arrays.asList("a/A.class", "b/B.class"), contents.get("# Files"));
		// A header absent from the file has no key at all, rather than an empty list.
		assertEquals(null, contents.get("# Fixed"));
		// A jar without patch-contents.txt still gets a key, whose value is null.
		assertTrue(Bootstrapper.getPatchInfo().containsKey(plain.getAbsolutePath()));
		assertEquals(null, Bootstrapper.getPatchInfo().get(plain.getAbsolutePath()));
	}
}

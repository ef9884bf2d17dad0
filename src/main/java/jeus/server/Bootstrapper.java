/*
 * Builds a class path for a server process and starts a named main class through a RootClassLoader
 * over it. The instance main strips -D and -properties= arguments after applying them as system
 * properties, records the names after -domain and -server, and hands the remaining arguments to
 * callMain. callMain runs initDirectory, then initClassloader (which calls findSourceURL), then
 * callMainMethod, so the directory fields are filled before any path is built. findSourceURL puts
 * prepend entries first, then patch jars, then JEUS libraries, application libraries and
 * property-driven paths. Along the way it fills the static patch maps, and a patch class overlap
 * can end the process before the main class runs.
 */
package jeus.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import jeus.server.classloader.RootClassLoader;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.properties.JeusBootstrapPropertyValues;

public class Bootstrapper {
	protected static final String fs = File.separator;
	/**
	 * Path-list separator of the platform; every class path property is split on it.
	 */
	private static final String clsp = File.pathSeparator;

	private static final String SET_PROPERTY_PREFIX = "-D";
	private static final String SET_PROPERTY_FILE_PREFIX = "-properties=";
	/**
	 * Both flags are matched with startsWith, so any argument beginning with this text is treated
	 * as the flag and the argument after it as the name.
	 */
	private static final String DOMAIN_PREFIX = "-domain";
	private static final String SERVER_PREFIX = "-server";

	/**
	 * File names the top-level system lib scan skips; seeded below and grown when the system patch
	 * jar is found, so that jar is not listed twice.
	 */
	protected static final Set<String> EXCLUDE_SET = new HashSet<String>();

	/**
	 * Stays null until initDirectory runs, and stays null if the bootstrap property is unset; most
	 * path-building steps are skipped while it is null.
	 */
	protected static String JEUS_HOME = null;

	protected static String DOMAIN_HOME = null;
	protected static String LIB_HOME = null;
	protected static String SYSTEM_LIB = null;

	private static String THIRDPARTY_LIB = null;
	private static String DATASOURCE_LIB = null;
	private static String PATCH_LIB = null;
	private static String DOMAIN_NAME = null;
	private static String SERVER_NAME = null;
	private static String DOMAIN_APP_LIB = null;
	private static String SERVER_APP_LIB = null;

	/**
	 * Used both as the patch directory name under lib and as the file name prefix that marks a
	 * patch jar.
	 */
	private static String PATCH_PREFIX = "jext";

	private static String DEFAULT_PATCH_JAR = PATCH_PREFIX + ".jar";

	private static List<String> prependClasspathList = new ArrayList<String>();

	/*
	 * Patches with high link order name have higher priority if contents are
	 * duplicated.
	 * 
	 * jext2.jar jext1.jar - jext2.jar will be used but jext1.jar won't.
	 * 
	 * E.g. : jext2.jar, jext11.jar, jext21.jar, jext211.jar, jext1.jar And
	 * patch link order will be like below :
	 * 
	 * 1. jext211.jar 2. jext21.jar 3. jext2.jar 4. jext11.jar 5. jext1.jar
	 * 
	 * Whatever inner priority, patch described above can be easily confused
	 * with version, but that's just a link order
	 */
	private static TreeMap<String, HashMap<String, ArrayList<String>>> patchNameAndContentsMap = new TreeMap<String, HashMap<String, ArrayList<String>>>(
			new PatchNameComparator());
	/**
	 * Class entry name to the patch names holding it, in scan order; an entry appears only once a
	 * second patch holds the same class.
	 */
	private static TreeMap<String, LinkedList<String>> overlappedClassMap = new TreeMap<String, LinkedList<String>>();

	/**
	 * Orders two names that both start with the patch prefix in reverse, and any other pair
	 * naturally. E.g. "jext2.jar" vs "jext11.jar": natural order puts jext11 first because '1' <
	 * '2', negation puts jext2 first. Simplified keys such as "jext/jext2.jar" and
	 * "system/jext.jar" compare naturally, so the patch directory entries precede the system one.
	 */
	private static class PatchNameComparator implements Comparator, Serializable {
		public int compare(Object name1, Object name2) {
			String patchName1 = (String) name1;
			String patchName2 = (String) name2;

			if (patchName1.startsWith(PATCH_PREFIX) && patchName2.startsWith(PATCH_PREFIX)) {
				return -patchName1.compareTo(patchName2);
			} else {
				return patchName1.compareTo(patchName2);
			}
		}
	}

	static {
		EXCLUDE_SET.add("jeus.jar");
		EXCLUDE_SET.add("extension.jar");
		EXCLUDE_SET.add("bootstrap.jar");
		EXCLUDE_SET.add("jeus-launcher.jar");
	}

	/**
	 * Derives the library paths from JEUS_HOME; domain and server paths are built later, in
	 * addApplicationLIB and addExplodedLibPath, once the names are known.
	 */
	protected static void initDirectory() {
		JEUS_HOME = JeusBootstrapProperties.JEUS_HOME;

		DOMAIN_HOME = JEUS_HOME + fs + "domains";
		LIB_HOME = JEUS_HOME + fs + "lib";
		SYSTEM_LIB = LIB_HOME + fs + "system";
		THIRDPARTY_LIB = LIB_HOME + fs + "thirdparty";
		DATASOURCE_LIB = LIB_HOME + fs + "datasource";
		PATCH_LIB = LIB_HOME + fs + PATCH_PREFIX;
	}

	/**
	 * The first argument names the class to launch and is not passed on; with no arguments the
	 * usage text is printed and the process exits with status 1.
	 */
	public static void main(String[] args) {
		int index = 0;
		if (args.length == 0) {
			System.err.println("Error: It needs main class name as the first argument.");
			usage(System.err);
			System.exit(1);
		}
		Bootstrapper boot = new Bootstrapper();
		boot.main(args[index], args, index + 1);
	}

	/**
	 * Copies args from index onward, then walks them. When an element is removed, i is not
	 * advanced because the next element shifts into slot i. E.g. ["-Da=1", "x"] becomes ["x"] and
	 * the loop looks at "x" with i still 0.
	 */
	public void main(String mainClass, String[] args, int index) {
		String[] innerArgs = new String[args.length - index];
		System.arraycopy(args, index, innerArgs, 0, innerArgs.length);

		for (int i = 0; i < innerArgs.length;) {
			String arg = innerArgs[i];
			if (arg.startsWith(SET_PROPERTY_PREFIX)) {
				String key;
				String value;
				// Splits at the first '=': "-Dfoo=bar=baz" gives key foo and value "bar=baz";
				// "-Dfoo" gives key foo and an empty value.
				int idx = arg.indexOf('=');
				if (idx >= 0) {
					key = arg.substring(SET_PROPERTY_PREFIX.length(), idx);
					value = arg.substring(idx + 1);
				} else {
					key = arg.substring(SET_PROPERTY_PREFIX.length());
					value = "";
				}
				System.setProperty(key, value);
				innerArgs = removeElements(innerArgs, new int[] { i });
				continue;
			} else if (arg.startsWith(SET_PROPERTY_FILE_PREFIX)) {
				try {
					FileInputStream fis = new FileInputStream(arg.substring(SET_PROPERTY_FILE_PREFIX.length()));

					// The file's properties are loaded first and the current system properties are
					// copied over them, so any value already set, including an earlier -D, wins
					// over the file.
					Properties prev = System.getProperties();
					Properties p = new Properties();
					p.load(fis);
					p.putAll(prev);
					System.setProperties(p);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				innerArgs = removeElements(innerArgs, new int[] { i });
				continue;
			} else if (arg.startsWith(DOMAIN_PREFIX)) {
				// The flag and its name stay in innerArgs and reach the launched main; a flag in
				// last position leaves the name null. The i++ plus the loop's own handling of the
				// name element moves past both.
				DOMAIN_NAME = (i + 1 < innerArgs.length) ? innerArgs[i + 1] : null;
				i++;
				continue;
			} else if (arg.startsWith(SERVER_PREFIX)) {
				SERVER_NAME = (i + 1 < innerArgs.length) ? innerArgs[i + 1] : null;
				i++;
				continue;
			}
			i++;
		}
		callMain(mainClass, innerArgs);
	}

	/**
	 * The loader's parent is the loader that loaded Bootstrapper itself.
	 */
	protected RootClassLoader initClassloader() throws Exception {

		List<URL> urls = findSourceURL();
		return new RootClassLoader(urls.toArray(new URL[0]), Bootstrapper.class.getClassLoader());
	}

	/**
	 * URLs are appended in the exact order they are handed to the loader, so each step's position
	 * in this method decides where its entries land.
	 */
	protected List<URL> findSourceURL() throws MalformedURLException {

		ArrayList<URL> urls = new ArrayList<URL>();
		ArrayList<String> prependClasspath = new ArrayList<String>();
		// Collects only patch jars; it feeds the metadata and overlap checks, while urls gets the
		// same jars for loading.
		ArrayList jextUrls = new ArrayList();

		String path = JeusBootstrapProperties.PREPEND_CLASSPATH;

		// The prepend path goes into urls before anything else and is also kept for the printed
		// listing.
		if (path != null) {
			addClassPath(path, urls);
			prependClasspath.add(path);
		}

		buildPrependClasspathList(prependClasspath);
		printPrependClasspath();

		// Patch directory jars come first in reverse-sorted order, then system/jext.jar. Adding
		// that jar to EXCLUDE_SET here keeps the later system lib scan from listing it again.
		addJextJarFilesInJextLib(urls, jextUrls);
		addJextJarFileInSystemLib(urls, jextUrls);
		buildPatchNameAndContentsMap(jextUrls);

		// The overlap check must fill overlappedClassMap before the optional print and before the
		// termination check read it.
		checkPatchClassOverlap(jextUrls);

		if (JeusBootstrapProperties.PRINT_PATCHINFO) {
			printPatchInfo();
		}
		terminateServerIfPatchOverlap();

		// Without JEUS_HOME only the explicit classpath, lib and exploded properties below
		// contribute entries.
		if (JEUS_HOME != null) {
			urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(SYSTEM_LIB + fs + "jeus.jar"));
			urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(JeusBootstrapProperties.JDK_HOME + fs + "lib" + fs
					+ "tools.jar"));

			// Top-level system jars minus EXCLUDE_SET, then every subdirectory recursively with no
			// exclusion.
			addJarFilesInDirectory(SYSTEM_LIB, urls, EXCLUDE_SET);

			addJarFilesInSubDirectoryFromDirectory(SYSTEM_LIB, urls, null);

			addJarFilesInDirectory(THIRDPARTY_LIB, urls, null);

			// Needs the names from -domain and -server; without them the built paths contain the
			// literal segment "null".
			addApplicationLIB(urls);
			addJarFilesInDirectory(DATASOURCE_LIB, urls, null);
		}

		path = JeusBootstrapProperties.SERVER_CLASSPATH;

		if (path != null) {
			addClassPath(path, urls);
		}

		path = JeusBootstrapProperties.SERVER_LIB_PATH;
		if (path != null) {
			addLibPath(path, urls);
		}

		path = JeusBootstrapProperties.SERVER_EXPLODED_LIB_PATH;

		if (path != null) {
			addExplodedLibPath(path, urls);
		}

		// Runs after every property has been read, so the launched main no longer sees these three
		// properties.
		DeleteInternalSystemProperty();

		return urls;
	}

	/**
	 * Exits with status 1 on any overlap unless the ignore property is true; patch info is printed
	 * here only if it was not already printed.
	 */
	protected void terminateServerIfPatchOverlap() {
		if (!overlappedClassMap.isEmpty()) {
			if (!JeusBootstrapProperties.PRINT_PATCHINFO) {
				printPatchInfo();
			}
			System.out.println("WARNING:\n" + "   Patch contents overlapped. Check the patch files.");
			System.out.println("Force booting property:\n" + "   -Djeus.boot.ignorepatchoverlap="
					+ JeusBootstrapProperties.IGNORE_PATCH_OVERLAP);
			System.out.println("Action:");
			if (!JeusBootstrapProperties.IGNORE_PATCH_OVERLAP) {
				System.out.println("   - The process can not be booted.");
				System.out.println("   - If you want to force a boot, modify the value of "
						+ "property '-Djeus.boot.ignorepatchoverlap' to 'true'.");
				System.exit(1);
			} else {
				System.out.println("   - The process is forcibly booted with patch files overlapping.");
				System.out.println("   - If you do not want to force a boot, modify the value of "
						+ "property '-Djeus.boot.ignorepatchoverlap' to 'false'.");
			}

		}
	}

	private void DeleteInternalSystemProperty() {
		System.clearProperty("jeus.classloader.append.class.path");
		System.clearProperty("jeus.classloader.append.dirs");
		System.clearProperty("jeus.prepend.class.path");
	}

	/**
	 * The server directory is added before the domain directory, so server entries come first.
	 * Each directory contributes its own URL for loose classes plus every jar or zip found beneath
	 * it.
	 */
	private void addApplicationLIB(ArrayList urls) throws MalformedURLException {
		DOMAIN_APP_LIB = DOMAIN_HOME + fs + DOMAIN_NAME + fs + "lib" + fs + "application";
		SERVER_APP_LIB = DOMAIN_HOME + fs + DOMAIN_NAME + fs + "servers" + fs + SERVER_NAME + fs + "lib" + fs
				+ "application";

		ArrayList<String> DomainClassPath = new ArrayList<String>();
		ArrayList<String> ServerClassPath = new ArrayList<String>();
		File f = new File(SERVER_APP_LIB);
		if (f.exists()) {
			urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(SERVER_APP_LIB + "/"));
			makeClassPath(f, urls, ServerClassPath);
		}

		f = new File(DOMAIN_APP_LIB);
		if (f.exists()) {
			urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(DOMAIN_APP_LIB + "/"));
			makeClassPath(f, urls, DomainClassPath);
		}

		printSameClassPath(ServerClassPath, DomainClassPath);
	}

	/**
	 * Matches entries by the part after the last separator only. E.g.
	 * ".../servers/s1/lib/application/a.jar" and ".../lib/application/x/a.jar" match, and the
	 * server one is reported as registered first.
	 */
	private void printSameClassPath(ArrayList<String> ServerClassPath, ArrayList<String> DomainClassPath) {
		for (String DomainPath : DomainClassPath) {
			for (String ServerPath : ServerClassPath) {
				if (DomainPath.substring(DomainPath.lastIndexOf(File.separator) + 1).equals(
						ServerPath.substring(ServerPath.lastIndexOf(File.separator) + 1))) {

					System.out.println("Warning [same classpath-name] : " + "[" + ServerPath
							+ "] is registered earlier than " + "[" + DomainPath + "] in JEUSClassLoader.");
				}
			}
		}
	}

	/**
	 * Recurses depth-first through f. Jar and zip files go into urls and ClassPath; .class files
	 * go only into ClassPath for the name comparison, since the directory URL already covers them.
	 */
	private void makeClassPath(File f, ArrayList urls, ArrayList ClassPath) throws MalformedURLException {
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				if (files[i].getName().lastIndexOf('.') != -1
						&& (files[i].getName().substring(files[i].getName().lastIndexOf('.') + 1).equals("jar") || files[i]
								.getName().substring(files[i].getName().lastIndexOf('.') + 1).equals("zip"))) {

					urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(files[i].getAbsolutePath()));
					ClassPath.add(files[i].getAbsolutePath());
				} else if (files[i].getName().lastIndexOf('.') != -1
						&& files[i].getName().substring(files[i].getName().lastIndexOf('.') + 1).equals("class")) {
					ClassPath.add(files[i].getAbsolutePath());
				}
			} else if (files[i].isDirectory()) {
				makeClassPath(files[i], urls, ClassPath);
			}
		}
	}

	private void addJextJarFiles(List<URL> urls) throws MalformedURLException {
		if (JEUS_HOME != null) {

			String jextJar = SYSTEM_LIB + fs + DEFAULT_PATCH_JAR;
			File systemLibDir = new File(SYSTEM_LIB);
			if (systemLibDir.exists()) {
				File jextJarFile = new File(jextJar);
				if (jextJarFile.exists()) {
					urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(jextJar));
					EXCLUDE_SET.add(DEFAULT_PATCH_JAR);
				}
				String[] files = systemLibDir.list(new JextJarFilenameFilter(PATCH_PREFIX));
				Arrays.sort(files);

				for (String file : files) {
					if (!EXCLUDE_SET.contains(file)) {
						urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(SYSTEM_LIB + fs + file));
						EXCLUDE_SET.add(file);
					}
				}
			}
		}
	}

	/**
	 * Names are sorted, and only a case-sensitive "jar" or "zip" after the last dot qualifies:
	 * "a.JAR" and "lib" are skipped. A missing directory adds nothing.
	 */
	protected void addJarFilesInDirectory(String dir, List<URL> urls, Set<String> excludeSet)
			throws MalformedURLException {
		File f = new File(dir);
		if (f.exists()) {
			String[] files = f.list();
			Arrays.sort(files);
			for (String file : files) {
				if ((excludeSet == null || !excludeSet.contains(file)) && file.lastIndexOf('.') != -1
						&& (file.substring(file.lastIndexOf('.') + 1).equals("jar") || file
								.substring(file.lastIndexOf('.') + 1).equals("zip"))) {
					urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(dir + fs + file));
				}
			}
		}
	}

	/**
	 * Sorted and depth-first: each directory's own jars are added before those of its
	 * subdirectories.
	 */
	private void addJarFilesInSubDirectoryFromDirectory(String dir, List<URL> urls, Set<String> excludeSet)
			throws MalformedURLException {
		File parent = new File(dir);
		if (parent.exists()) {
			File[] directories = parent.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});
			Arrays.sort(directories);
			for (File directory : directories) {
				String subDir = directory.getAbsolutePath();
				addJarFilesInDirectory(subDir, urls, excludeSet);
				addJarFilesInSubDirectoryFromDirectory(subDir, urls, excludeSet);
			}
		}
	}

	private void printClassPath(List<URL> urls) {
		for (int i = 0; i < urls.size(); i++) {
			URL url = urls.get(i);
			InputStream is = null;
			try {
				URLConnection urlConnection = url.openConnection();
				is = urlConnection.getInputStream();
				System.out.println("JEUS prepend classpath : " + url);
			} catch (IOException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
	}

	/**
	 * Splits on the path separator and passes each segment to addUrl; a trailing separator ends
	 * the loop, so "a:b:" yields entries for a and b only.
	 */
	public static void addClassPath(String path, List<URL> urls) throws MalformedURLException {
		while (true) {
			int idx = path.indexOf(clsp);
			if (idx == -1) {
				File file = new File(path);
				addUrl(file, urls, path);
				break;
			} else {
				String url = path.substring(0, idx);
				File file = new File(url);
				addUrl(file, urls, url);
				if (idx + 1 == path.length())
					break;
				path = path.substring(idx + 1);
			}
		}
	}

	/**
	 * Same splitting as addClassPath, but each segment is a directory whose jar and zip files are
	 * added.
	 */
	private void addLibPath(String path, List<URL> urls) throws MalformedURLException {
		while (true) {
			int idx = path.indexOf(clsp);
			if (idx == -1) {
				addJarFilesInDirectory(path, urls, null);
				break;
			} else {
				String url = path.substring(0, idx);
				addJarFilesInDirectory(url, urls, null);
				if (idx + 1 == path.length())
					break;
				path = path.substring(idx + 1);
			}
		}
	}

	/**
	 * Each token may be a directory of archives or a single archive. Every jar or zip is extracted
	 * to autoExploded/<archive name> under the server workspace and the extracted directory is
	 * added; a failed extraction is printed and that archive skipped.
	 */
	private void addExplodedLibPath(String path, List<URL> urls) {

		String explodedDir = DOMAIN_HOME + fs + DOMAIN_NAME + fs + "servers" + fs + SERVER_NAME + fs + ".workspace" + fs
				+ "autoExploded";

		StringTokenizer st = new StringTokenizer(path, clsp);
		while (st.hasMoreTokens()) {
			String target = st.nextToken();
			File f = new File(target);
			if (f.exists()) {
				if (f.isDirectory()) {
					String[] files = f.list();
					for (String file : files) {
						if (file.lastIndexOf('.') != -1
								&& (file.substring(file.lastIndexOf('.') + 1).equals("jar") || file.substring(
										file.lastIndexOf('.') + 1).equals("zip"))) {
							try {
								String libDir = explodeJar(target, file, explodedDir + fs + file);
								urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(libDir));
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}
					}
				} else if (f.isFile()) {
					String file = f.getName();
					if (file.lastIndexOf('.') != -1
							&& (file.substring(file.lastIndexOf('.') + 1).equals("jar") || file.substring(
									file.lastIndexOf('.') + 1).equals("zip"))) {
						try {
							String libDir = explodeJar(f.getParent(), file, explodedDir + fs + file);
							urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(libDir));
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Calls delete on each top-level entry of an existing destination, or creates it. Directory
	 * entries of the jar are skipped because parent directories are created for each file entry.
	 * Returns the destination's absolute path.
	 */
	protected String explodeJar(String dir, String fileName, String destName) throws IOException {
		File destDir = new File(destName);
		if (destDir.exists()) {
			String[] oldFiles = destDir.list();
			for (String f : oldFiles) {
				new File(destDir, f).delete();
			}
		} else {
			destDir.mkdirs();
		}

		JarFile jarFile = new JarFile(dir + fs + fileName);
		for (Enumeration enums = jarFile.entries(); enums.hasMoreElements();) {
			JarEntry entry = (JarEntry) enums.nextElement();
			if (entry.isDirectory())
				continue;
			File destFile = new File(destDir + fs + entry.getName());
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
			InputStream in = jarFile.getInputStream(entry);
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				while (in.available() > 0) {
					out.write(in.read());
				}
			} catch (IOException ioe) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignore) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignore) {
					}
				}
			}

		}

		return destDir.getAbsolutePath();
	}

	/**
	 * A relative path is resolved under SYSTEM_LIB when JEUS_HOME is set, else under the current
	 * directory. E.g. "classes" becomes "<SYSTEM_LIB>/classes/". A directory gets a trailing "/",
	 * the form URLClassLoader treats as a directory; paths that do not exist are skipped silently.
	 */
	public static void addUrl(File file, List<URL> urls, String path) throws MalformedURLException {
		String url;
		if (file.isAbsolute()) {
			url = path;
		} else {
			String absolutePath;
			if (JEUS_HOME != null) {
				absolutePath = SYSTEM_LIB + fs + path;
			} else {
				absolutePath = JeusBootstrapPropertyValues.CURRENT_DIRECTORY + fs + path;
			}
			url = absolutePath;
			file = new File(absolutePath);
		}
		if (file.exists()) {
			if (file.isDirectory()) {
				url = url + "/";
			}
			urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(url));
		}
	}

	/**
	 * The class is looked up without being initialized, and the thread's context loader becomes
	 * the class's defining loader before main runs. getDeclaredMethod finds main(String[])
	 * declared on that class itself, and invoking with a null target requires it to be static.
	 */
	protected void callMainMethod(URLClassLoader bootstrapLoader, String mainClassName, String[] args) throws Exception {
		Thread.currentThread().setName(mainClassName);

		Class cl = Class.forName(mainClassName, false, bootstrapLoader);
		if (cl == null) {
			throw new RuntimeException("wrong class name, cannot find the class " + mainClassName);
		}
		Thread.currentThread().setContextClassLoader(cl.getClassLoader());
		Class[] argTypes = new Class[1];
		argTypes[0] = new String[0].getClass();

		Method m = cl.getDeclaredMethod("main", argTypes);
		m.invoke(null, new Object[] { args });

	}

	/**
	 * A missing class, an exception thrown by the launched main (its cause is printed) and any
	 * other failure all end the process with status 1.
	 */
	protected void callMain(String mainClass, String[] args) {
		try {
			initDirectory();
			URLClassLoader bootstrapLoader = initClassloader();
			callMainMethod(bootstrapLoader, mainClass, args);
		} catch (ClassNotFoundException ex) {
			System.err.println("Error: Could not load the main class " + mainClass);
			System.exit(1);
		} catch (InvocationTargetException ex) {
			ex.getTargetException().printStackTrace();
			System.exit(1);
		} catch (Throwable t) {
			System.err.println("Error: Bootstrapping Failed");
			t.printStackTrace();
			System.exit(1);
		}

	}

	private static void usage(PrintStream out) {
		out.println("usage:");
		out.println("  java -classpath ${JEUS_HOME}/lib/system/bootstrap.jar -Djeus.home=${JEUS_HOME} jeus.server.Bootstrapper main_class_name [options] [arg0 arg1...]");
		out.println();
		out.println("  options:");
		out.println("   -setProperty{key=value}        set system property with key=value");
		out.println("   -setPropertyFile=file_path     set system properties file");
	}

	/**
	 * Assumes idxs are distinct and within range, since the result length is args.length minus
	 * idxs.length. E.g. [a, b, c] with {1} gives [a, c].
	 */
	protected String[] removeElements(String[] args, int[] idxs) {
		String[] temp = new String[args.length - idxs.length];
		int removed = 0;
		for (int i = 0; i < args.length; i++) {
			boolean remove = false;
			for (int j = 0; j < idxs.length; j++) {
				if (i == idxs[j]) {
					remove = true;
					break;
				}
			}
			if (remove) {
				removed++;
			} else {
				temp[i - removed] = args[i];
			}
		}
		return temp;
	}

	/**
	 * Accepts regular files whose names start with the prefix and end in ".jar".
	 */
	private static class JextJarFilenameFilter implements FilenameFilter {
		String patchPrefix;

		public JextJarFilenameFilter(String patchPrefix) {
			this.patchPrefix = patchPrefix;
		}

		public boolean accept(File dir, String name) {
			if (dir != null && name != null && name.startsWith(patchPrefix) && name.endsWith(".jar")
					&& new File(dir, name).isFile()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Splits each entry on the path separator, skips empty segments, resolves the rest as
	 * getAbsolutePath does, and keeps only paths that exist. E.g. "x.jar:/opt/y" with both present
	 * adds "<SYSTEM_LIB>/x.jar" and "/opt/y".
	 */
	protected static void buildPrependClasspathList(List<String> prependClasspaths) {
		if (prependClasspaths.size() != 0) {

			for (String classpaths : prependClasspaths) {

				int separatorIndex;
				for (separatorIndex = classpaths.indexOf(clsp); separatorIndex != -1; separatorIndex = classpaths
						.indexOf(clsp)) {

					String classpath = classpaths.substring(0, separatorIndex);

					if (!classpath.equals("")) {

						String absolutePath = getAbsolutePath(classpath);
						File file = new File(absolutePath);
						if (file.exists())
							prependClasspathList.add(absolutePath);
					}
					classpaths = classpaths.substring(separatorIndex + 1);
				}

				String classpath = classpaths;

				if (!classpath.equals("")) {

					String absolutePath = getAbsolutePath(classpath);
					File file = new File(absolutePath);
					if (file.exists()) {
						prependClasspathList.add(absolutePath);
					}
				}
			}
		}
	}

	public static void printPrependClasspath() {
		if (!prependClasspathList.isEmpty()) {
			System.out.println("=================== PREPEND CLASSPATH ===================");

			for (String prependClassPath : prependClasspathList) {
				System.out.println(prependClassPath);
			}
			System.out.println("=========================================================");
		}
	}

	/**
	 * Resolves the same way as addUrl, but without the trailing "/" added for directories.
	 */
	private static String getAbsolutePath(String path) {
		File file = new File(path);
		if (file.isAbsolute()) {
			return path;
		} else {
			if (JEUS_HOME != null) {
				return SYSTEM_LIB + fs + path;
			} else {
				return JeusBootstrapPropertyValues.CURRENT_DIRECTORY + fs + path;
			}
		}
	}

	private static void addJextJarFilesInJextLib(ArrayList urls, ArrayList jextUrls) throws MalformedURLException {
		addJextJarFilesInPatchLib(urls, jextUrls, PATCH_LIB, PATCH_PREFIX);
	}

	/**
	 * Sorts the names, then reverses them through the array-backed list view. E.g. jext1.jar,
	 * jext11.jar, jext2.jar becomes jext2.jar, jext11.jar, jext1.jar. Each jar goes into both
	 * lists.
	 */
	protected static void addJextJarFilesInPatchLib(ArrayList urls, ArrayList jextUrls, String patchLibPath,
			String patchPrefix) throws MalformedURLException {
		if (JEUS_HOME != null) {
			File patchLibDir = new File(patchLibPath);
			if (patchLibDir.exists()) {
				String[] files = patchLibDir.list(new JextJarFilenameFilter(patchPrefix));
				Arrays.sort(files);
				List filesList = Arrays.asList(files);
				Collections.reverse(filesList);
				files = (String[]) filesList.toArray(new String[0]);
				for (String file : files) {
					urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(patchLibPath + fs + file));
					jextUrls.add(JeusBootstrapPropertyValues.makeUrlFromPath(patchLibPath + fs + file));
				}
			}
		}
	}

	private static void addJextJarFileInSystemLib(ArrayList urls, ArrayList jextUrls) throws MalformedURLException {
		addJextJarFileInSystemLib(urls, jextUrls, DEFAULT_PATCH_JAR);
	}

	/**
	 * Only the single named file in the system lib is checked; if present it is excluded from the
	 * later system scan.
	 */
	protected static void addJextJarFileInSystemLib(ArrayList urls, ArrayList jextUrls, String patchFile)
			throws MalformedURLException {
		if (JEUS_HOME != null) {
			String jextJar = SYSTEM_LIB + fs + patchFile;
			File systemLibDir = new File(SYSTEM_LIB);

			if (systemLibDir.exists()) {
				File jextJarFile = new File(jextJar);
				if (jextJarFile.exists()) {
					urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(jextJar));
					EXCLUDE_SET.add(patchFile);
					jextUrls.add(JeusBootstrapPropertyValues.makeUrlFromPath(jextJar));
				}
			}
		}
	}

	/**
	 * For each patch jar, reads the contents entry with all lines joined and no separator between
	 * them. Each key is looked up, and its value runs up to the nearest other key after it. A jar
	 * without the entry maps to null; a key not found maps to null. The shared builder is cleared
	 * in finally so the next jar starts empty.
	 */
	protected static void buildPatchNameAndContentsMap(List<URL> urls) {
		JarFile patchFile = null;

		BufferedReader patchContentsReader = null;

		StringBuilder patchContents = new StringBuilder();

		for (URL url : urls) {
			try {
				patchFile = new JarFile(new File(url.getPath()));
				ZipEntry patchContentsFile = patchFile.getEntry(PatchContentsRelated.PATCH_CONTENTS_PATH);

				if (patchContentsFile == null) {
					patchNameAndContentsMap.put(simplifyPatchName(patchFile.getName()), null);
				} else {

					InputStream patchContentsStream = patchFile.getInputStream(patchContentsFile);

					patchContentsReader = new BufferedReader(new InputStreamReader(patchContentsStream));

					String line;

					while ((line = patchContentsReader.readLine()) != null) {
						patchContents.append(line);
					}

					String patchContentsString = patchContents.toString();

					HashMap<String, ArrayList<String>> patchContentsKeyAndValueMap = new HashMap<String, ArrayList<String>>();

					for (int i = 0; i < PatchContentsRelated.KEYS.length; i++) {

						String key = PatchContentsRelated.KEYS[i];

						ArrayList<String> values = new ArrayList<String>();

						int currentKeyIndex = patchContentsString.indexOf(PatchContentsRelated.KEYS[i]);

						if (currentKeyIndex == -1) {
							patchContentsKeyAndValueMap.put(key, null);
						} else {

							// The value starts after the colon when a colon appears before the
							// next key, and right after the key name otherwise. E.g. "KEY1: abc
							// KEY2: x" yields "abc" for KEY1.
							int colonIndex = patchContentsString.indexOf(PatchContentsRelated.COLON_SEPARATOR, currentKeyIndex);
							int nextKeyIndex = calculateNextKeyIndex(patchContentsString, currentKeyIndex);

							String value;
							if (colonIndex == -1) {
								value = patchContentsString.substring(currentKeyIndex + key.length(), nextKeyIndex)
										.trim();
							} else if (colonIndex < nextKeyIndex) {
								value = patchContentsString.substring(colonIndex + 1, nextKeyIndex).trim();
							} else {
								value = patchContentsString.substring(currentKeyIndex + key.length(), nextKeyIndex)
										.trim();
							}

							// Keys at indexes 0 through 4 keep one value, the key at index 7 is
							// split by class file name, and every other key is split on the
							// separator.
							if (i != 7) {
								if (i >= 0 && i <= 4) {
									values.add(value);
								} else {
									// '#'-separated list of entries
									int begin = value.indexOf(PatchContentsRelated.SHARP_SEPARATOR);
									int end;
									if (begin == -1) {
										values.add(value);
									} else {
										if (!value.substring(0, begin).equals("")) {
											values.add(value.substring(0, begin));
										}
										end = value.indexOf(PatchContentsRelated.SHARP_SEPARATOR, begin + 1);
										while (begin != -1 && end != -1) {
											values.add(value.substring(begin, end).replaceFirst(PatchContentsRelated.SHARP_SEPARATOR, "").trim());
											begin = end;
											end = value.indexOf(PatchContentsRelated.SHARP_SEPARATOR, begin + 1);
										}
										values.add(value.substring(begin).replaceFirst(PatchContentsRelated.SHARP_SEPARATOR, "").trim());
									}
								}
							} else {
								// concatenated list of class file names
								int begin = 0;
								int extension = value.indexOf(PatchContentsRelated.DOT_CLASS_SEPARATOR);
								while (extension != -1) {
									int end = extension + PatchContentsRelated.DOT_CLASS_SEPARATOR.length();
									values.add(value.substring(begin, end));
									begin = end;
									extension = value.indexOf(PatchContentsRelated.DOT_CLASS_SEPARATOR, begin);
								}
							}

							patchContentsKeyAndValueMap.put(key, values);
						}

					}

					// Keyed by the simplified name, so the comparator's ordering applies to
					// "jext/..." and "system/..." forms.
					patchNameAndContentsMap.put(simplifyPatchName(patchFile.getName()), patchContentsKeyAndValueMap);

				}
			} catch (IOException e) {
				System.out.println("IOException occured while composing patch info of " + patchFile.getName());
			} catch (Throwable t) {
				t.printStackTrace();
				System.out.println("Error occured while composing patch info of " + patchFile.getName());
			} finally {
				patchContents.delete(0, patchContents.length());
				try {
					if (patchContentsReader != null)
						patchContentsReader.close();
				} catch (IOException e) {
					System.out.println("IOException occured while composing patch info of " + patchFile.getName());
				}
			}
		}
	}

	/**
	 * The first patch holding a class creates its list; the second puts that same list object into
	 * overlappedClassMap, and any later patch appends to it. Lists therefore hold every holder in
	 * scan order, patch directory jars before system/jext.jar, and the first is the one printed as
	 * loaded.
	 */
	protected static void checkPatchClassOverlap(List<URL> urls) {
		HashMap<String, LinkedList<String>> classMap = new HashMap<String, LinkedList<String>>();

		for (URL url : urls) {
			try {
				JarFile patchFile = new JarFile(new File(url.getPath()));
				Enumeration<JarEntry> e = patchFile.entries();
				while (e.hasMoreElements()) {
					String fileName = e.nextElement().getName();
					if (!fileName.startsWith("META-INF" + File.separator) && fileName.endsWith(".class")) {
						LinkedList<String> list = classMap.get(fileName);
						String patchFileName = simplifyPatchName(patchFile.getName());
						if (list == null) {
							list = new LinkedList<String>();
							list.add(patchFileName);
							classMap.put(fileName, list);
						} else {
							list.add(patchFileName);
							if (!overlappedClassMap.containsKey(fileName)) {
								overlappedClassMap.put(fileName, list);
							}
						}
					}
				}
			} catch (IOException e) {
				System.out.println("Failed to read jar file : " + url);
			}
		}
	}

	/**
	 * Prints patches in comparator order. A null contents map prints "No Description"; a map
	 * without the CONTENT key prints "Invalid Description Format".
	 */
	public static void printPatchInfo() {
		if (!patchNameAndContentsMap.isEmpty()) {
			System.out.println("=================== PATCH INFORMATION ===================");

			System.out.println("PATCHES : ");

			for (String patchName : patchNameAndContentsMap.keySet()) {
				System.out.println(patchName);
				HashMap<String, ArrayList<String>> Contents = patchNameAndContentsMap.get(patchName);

				if (Contents != null) {
					if (Contents.get(PatchContentsRelated.CONTENT) != null) {
						for (String content : Contents.get(PatchContentsRelated.CONTENT)) {
							System.out.println("   - " + content);
						}
					} else {
						System.out.println("   - Invalid Description Format");
					}
				} else {
					System.out.println("   - No Description");
				}
			}

			warnOverlappingClasses();

			System.out.println("=========================================================");
		}

	}

	/**
	 * Prints the header once, before the first class that has more than one holder; the first
	 * holder of each class is marked as loaded.
	 */
	private static void warnOverlappingClasses() {

		boolean exist = false;
		if (!overlappedClassMap.isEmpty()) {
			for (String classFileName : overlappedClassMap.keySet()) {
				LinkedList<String> patchNames = overlappedClassMap.get(classFileName);
				if (patchNames.size() > 1) {
					if (!exist) {
						System.out.println("WARNINGS : ");
						exist = true;
					}
					System.out.println(classFileName + " overlapped, check following files :");
					for (int i = 0; i < patchNames.size(); i++) {
						if (i == 0) {
							System.out.println("   - " + patchNames.get(i) + "(loaded)");
						} else {
							System.out.println("   - " + patchNames.get(i));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the smallest index, at or after currentKeyIndex, of any key other than the one
	 * starting there, or the string length if there is none. E.g. in "K1 v K2 w" with the search
	 * at 0, K2's index 5 is returned.
	 */
	private static int calculateNextKeyIndex(String patchContentsString, int currentKeyIndex) {

		int nextKeyIndex = patchContentsString.length();

		for (int i = 0; i < PatchContentsRelated.KEYS.length; i++) {

			int keyIndex = patchContentsString.indexOf(PatchContentsRelated.KEYS[i], currentKeyIndex);

			if (keyIndex != currentKeyIndex && keyIndex != -1 && nextKeyIndex > keyIndex) {
				nextKeyIndex = keyIndex;
			}
		}

		return nextKeyIndex;
	}

	/**
	 * Strips the LIB_HOME prefix and turns backslashes into '/': "<LIB_HOME>/jext/jext2.jar"
	 * becomes "jext/jext2.jar".
	 */
	private static String simplifyPatchName(String patchName) {
		if (patchName.startsWith(LIB_HOME + fs)) {
			return (patchName.substring((LIB_HOME + fs).length())).replace("\\", "/");
		} else {
			return patchName.replace("\\", "/");
		}
	}

	/**
	 * Hands out the live static map, so callers see, and can change, the same map the printing
	 * uses.
	 */
	public static TreeMap<String, HashMap<String, ArrayList<String>>> getPatchInfo() {
		return patchNameAndContentsMap;
	}

}

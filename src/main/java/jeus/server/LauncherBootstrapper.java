/*
 * Assembles the launcher's class path URLs and passes the launcher class name to the inherited
 * Bootstrapper main. The list is built in a fixed order: the optional prepend class path, then the
 * jlext patch jars, then the fixed launcher jars. Patch URLs are also collected in a second list,
 * and the patch checks on that list run before the fixed jars are appended.
 */
package jeus.server;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.properties.JeusBootstrapPropertyValues;

public class LauncherBootstrapper extends Bootstrapper {
	private static String PATCH_PREFIX = "jlext";
	private static String DEFAULT_PATCH_JAR = "jlext.jar";

	/**
	 * Jar file names that are resolved against SYSTEM_LIB and appended last, in this order.
	 */
	private static ArrayList<String> launcherLibList = new ArrayList<String>();

	static {
		launcherLibList.add("jeus-launcher.jar");
		launcherLibList.add("xalan.jar");
		launcherLibList.add("xsltc.jar");
		launcherLibList.add("jaxb-osgi.jar");
		launcherLibList.add("woodstox-core-asl.jar");
		launcherLibList.add("xml_resource.jar");
		launcherLibList.add("commons-cli.jar");
		launcherLibList.add("jaxb2-basics-runtime.jar");
		launcherLibList.add("javaee.jar");
		launcherLibList.add("tmaxjce_jdk15x.jar");
		launcherLibList.add("jeus-security.jar");
		launcherLibList.add("jeus-management.jar");
	}

	public static void main(String[] args) {
	    Bootstrapper bootstrapper = new LauncherBootstrapper();
	    bootstrapper.main("jeus.launcher.DomainAdminServerLauncher", args, 0);
	}

	@Override
	protected List<URL> findSourceURL() throws MalformedURLException {
		ArrayList<URL> urls = new ArrayList<URL>();
		ArrayList<String> prependClasspath = new ArrayList<String>();
		// Receives only the patch jar URLs, kept apart from urls, so the patch name map and the
		// overlap check see patch jars alone.
		ArrayList jlextUrls = new ArrayList();

		String path = JeusBootstrapProperties.PREPEND_CLASSPATH;

		if (path != null) {
			addClassPath(path, urls);
			prependClasspath.add(path);
		}

		buildPrependClasspathList(prependClasspath);
		printPrependClasspath();

		addJextJarFilesInPatchLib(urls, jlextUrls, LIB_HOME + fs + PATCH_PREFIX, PATCH_PREFIX);
		addJextJarFileInSystemLib(urls, jlextUrls, DEFAULT_PATCH_JAR);

		buildPatchNameAndContentsMap(jlextUrls);
		checkPatchClassOverlap(jlextUrls);

		if (JeusBootstrapProperties.PRINT_PATCHINFO) {
			printPatchInfo();
		}

		// Runs after the overlap check and the optional report, so the overlap information is
		// already built when this is called.
		terminateServerIfPatchOverlap();

		for (String libFile : launcherLibList) {
			urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(SYSTEM_LIB + fs + libFile));
		}

		return urls;
	}
}

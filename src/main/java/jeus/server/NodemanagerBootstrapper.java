/*
 * Builds the class path the same way as the launcher bootstrapper, using jnext as the patch prefix
 * and a node manager jar set, then starts jeus.nodemanager.JeusNodeManager through the inherited
 * main. URLs come in this order: the optional prepend class path, jnext jars in the patch
 * directory, jnext.jar in the system lib, then the fixed jars.
 */
package jeus.server;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.properties.JeusBootstrapPropertyValues;

public class NodemanagerBootstrapper extends Bootstrapper{
	private static String PATCH_PREFIX = "jnext";
	private static String DEFAULT_PATCH_JAR = "jnext.jar";

	/**
	 * Fixed jar names appended after the patch jars, each resolved as SYSTEM_LIB plus separator
	 * plus name.
	 */
	private static ArrayList<String> nodemanagerLibList = new ArrayList<String>();

	static {
		nodemanagerLibList.add("jeus-nodemanager.jar");
		nodemanagerLibList.add("jeusapi.jar");
		nodemanagerLibList.add("jeus-util-common.jar");
		nodemanagerLibList.add("jeus-security.jar");
		nodemanagerLibList.add("jeusutil.jar");
		nodemanagerLibList.add("jeus-network.jar");
		nodemanagerLibList.add("jmxremote.jar");
		nodemanagerLibList.add("jeusjaxb.jar");
		nodemanagerLibList.add("jmx-description.jar");
		nodemanagerLibList.add("javaee.jar");
		nodemanagerLibList.add("tmaxjce_jdk15x.jar");
		nodemanagerLibList.add("commons-cli.jar");
		nodemanagerLibList.add("xml_resource.jar");
		nodemanagerLibList.add("alpn-api-1.1.2.v20150522.jar");
	}

	public static void main(String[] args) {
	    Bootstrapper bootstrapper = new NodemanagerBootstrapper();
	    bootstrapper.main("jeus.nodemanager.JeusNodeManager", args, 0);
	}

	@Override
	protected List<URL> findSourceURL() throws MalformedURLException {
		ArrayList<URL> urls = new ArrayList<URL>();
		ArrayList<String> prependClasspath = new ArrayList<String>();
		// Collects only the patch jar URLs, which feed the patch name map and the overlap check.
		ArrayList jnextUrls = new ArrayList();

		String path = JeusBootstrapProperties.PREPEND_CLASSPATH;

		// When no prepend class path is set, nothing is added to urls and an empty list is passed
		// to buildPrependClasspathList.
		if (path != null) {
			addClassPath(path, urls);
			prependClasspath.add(path);
		}

		buildPrependClasspathList(prependClasspath);
		printPrependClasspath();
		
		addJextJarFilesInPatchLib(urls, jnextUrls, LIB_HOME + fs + PATCH_PREFIX, PATCH_PREFIX);
		addJextJarFileInSystemLib(urls, jnextUrls, DEFAULT_PATCH_JAR);

		buildPatchNameAndContentsMap(jnextUrls);
		checkPatchClassOverlap(jnextUrls);

		if (JeusBootstrapProperties.PRINT_PATCHINFO) {
			printPatchInfo();
		}

		terminateServerIfPatchOverlap();

		for (String libFile : nodemanagerLibList) {
			urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(SYSTEM_LIB + fs + libFile));
		}

		return urls;
	}
}

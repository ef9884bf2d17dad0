/*
 * Starts jeus.tool.compiler.AppCompiler with the inherited class path plus the jar files found
 * under LIB_HOME in etc/ant/lib, which are appended after the inherited URLs.
 */
package jeus.tool.compiler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jeus.server.Bootstrapper;

public class AppCompilerBootstrapper extends Bootstrapper{
	public static void main(String[] args) {
		Bootstrapper bootstrapper = new AppCompilerBootstrapper();
		bootstrapper.main("jeus.tool.compiler.AppCompiler", args, 0);
	}

	@Override
	protected List<URL> findSourceURL() throws MalformedURLException {
		String ANT_LIB_HOME = LIB_HOME + fs + "etc" + fs + "ant" + fs + "lib";
		List<URL> urlList = super.findSourceURL();

		addJarFilesInDirectory(ANT_LIB_HOME, urlList, null);

		return urlList;
	}
}

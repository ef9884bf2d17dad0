/*
 * Extends the inherited class path with the jar files that addJarFilesInDirectory finds in the
 * tool directory under LIB_HOME, appended after the inherited URLs.
 */
package jeus.tool.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jeus.server.Bootstrapper;

public class ToolBootstrapper extends Bootstrapper {
    @Override
	protected List<URL> findSourceURL() throws MalformedURLException {
        List<URL> urls = super.findSourceURL();

        addJarFilesInDirectory(LIB_HOME + fs + "tool", urls, null);

        return urls;
    }
}

/*
 * Stand-in for JEUS's jeus.launcher.DomainAdminServerLauncher, which this project does not hold: it prints its class
 * name, the arguments it was handed and the URLs of the class loader that loaded it, and does nothing more.
 */
package jeus.launcher;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class DomainAdminServerLauncher {
	public static void main(String[] args) {
		ClassLoader loader = DomainAdminServerLauncher.class.getClassLoader();
		System.out.println(DomainAdminServerLauncher.class.getName() + " " + Arrays.toString(args) + " loaded by " + loader.getClass().getName());
		for (URL url : ((URLClassLoader) loader).getURLs()) {
			System.out.println("  " + url);
		}
	}
}

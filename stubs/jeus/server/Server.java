/*
 * Stand-in for JEUS's jeus.server.Server, which this project does not hold: it prints its class
 * name, the arguments it was handed and the URLs of the class loader that loaded it, and does nothing more.
 */
package jeus.server;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class Server {
	public static void main(String[] args) {
		ClassLoader loader = Server.class.getClassLoader();
		System.out.println(Server.class.getName() + " " + Arrays.toString(args) + " loaded by " + loader.getClass().getName());
		for (URL url : ((URLClassLoader) loader).getURLs()) {
			System.out.println("  " + url);
		}
	}
}

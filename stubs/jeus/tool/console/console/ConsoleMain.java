/*
 * Stand-in for JEUS's jeus.tool.console.console.ConsoleMain, which this project does not hold: it prints its class
 * name, the arguments it was handed and the URLs of the class loader that loaded it, and does nothing more.
 */
package jeus.tool.console.console;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class ConsoleMain {
	public static void main(String[] args) {
		ClassLoader loader = ConsoleMain.class.getClassLoader();
		System.out.println(ConsoleMain.class.getName() + " " + Arrays.toString(args) + " loaded by " + loader.getClass().getName());
		for (URL url : ((URLClassLoader) loader).getURLs()) {
			System.out.println("  " + url);
		}
	}
}

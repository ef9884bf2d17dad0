/*
 * Starts jeus.tool.console.console.ConsoleMain with the class path inherited from
 * ToolBootstrapper, so jars in the tool directory are included.
 */
package jeus.tool.console;

import jeus.server.Bootstrapper;
import jeus.tool.common.ToolBootstrapper;

public class ConsoleBootstrapper extends ToolBootstrapper {
	private static final String JEUS_CONSOLE_CLASS_NAME = "jeus.tool.console.console.ConsoleMain";
	public static void main(String[] args) {
		Bootstrapper bootstrapper = new ConsoleBootstrapper();
		bootstrapper.main(JEUS_CONSOLE_CLASS_NAME, args, 0);
	}

}

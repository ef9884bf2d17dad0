/*
 * Reuses the launcher class path from LauncherBootstrapper but starts
 * jeus.launcher.ManagedServerLauncher instead.
 */
package jeus.server;

public class ManagedServerLauncherBootstrapper extends LauncherBootstrapper {
	public static void main(String[] args) {
	    Bootstrapper bootstrapper = new ManagedServerLauncherBootstrapper();
		bootstrapper.main("jeus.launcher.ManagedServerLauncher", args, 0);
	}
}

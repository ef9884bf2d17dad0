/*
 * Entry point that starts jeus.server.Server by passing it, the arguments and 0 to the inherited
 * Bootstrapper main.
 */
package jeus.server;

public class ServerBootstrapper extends Bootstrapper {
    private static final String JEUS_SERVER_CLASS_NAME = "jeus.server.Server";

    public static void main(String[] args) {
        Bootstrapper bootstrapper = new ServerBootstrapper();
        bootstrapper.main(JEUS_SERVER_CLASS_NAME, args, 0);
    }
}

/*
 * Entry point that passes jeus.server.admin.DomainAdminServer, the arguments and 0 to the
 * inherited Bootstrapper main, keeping the inherited findSourceURL.
 */
package jeus.server.admin;

import jeus.server.Bootstrapper;

public class DomainAdminServerBootstrapper extends Bootstrapper {
    private static final String JEUS_SERVER_CLASS_NAME = "jeus.server.admin.DomainAdminServer";

    public static void main(String[] args) {
        Bootstrapper bootstrapper = new DomainAdminServerBootstrapper();
        bootstrapper.main(JEUS_SERVER_CLASS_NAME, args, 0);
    }
}

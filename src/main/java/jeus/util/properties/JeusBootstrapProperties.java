/*
 * Reads bootstrap settings from JVM system properties into static fields when the class is
 * initialized, using the parent class's lookup helpers. Each lookup also removes that name from
 * the parent's set of unread "jeus." properties. Static initializers run in textual order, so the
 * two static blocks see every field declared above them. JEUS_URL_PREFIX is taken from
 * jeus.file.urlprefix when set, otherwise from the URL of the jeus.home directory or the current
 * directory, and finally from os.name when no URL could be built.
 */
package jeus.util.properties;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class JeusBootstrapProperties extends JeusBootstrapPropertyValues {

  /*****************************************************************************
   * System Environments
   ****************************************************************************/
  public static final String JEUS_HOME = getDirectorySystemProperty("jeus.home", null);

  /*****************************************************************************
   * Server Environments
   ****************************************************************************/
  public static final String SERVER_CLASSPATH = getSystemProperty("jeus.classloader.append.class.path");
  /**
   * Null when the property is unset or a security manager denies the read.
   */
  public static final String SERVER_LIB_PATH = getSystemProperty("jeus.classloader.append.dirs");
  public static final String SERVER_EXPLODED_LIB_PATH = getSystemProperty("jeus.classloader.append.dirs.autoexplode");
  public static final String PREPEND_CLASSPATH = getSystemProperty("jeus.prepend.class.path", null);

  /**
   * Not final; every branch of the block below assigns it.
   */
  public static String JEUS_URL_PREFIX;
  static {
    String urlPrefix = getSystemProperty("jeus.file.urlprefix", null);

    if (urlPrefix == null) {
      URL url = null;

      try {
        // Uses the raw jeus.home value, not the canonicalized JEUS_HOME, and falls back to the
        // working directory.
        String path = getSystemProperty("jeus.home");
        if (path == null) {
          path = ".";
        }

        File file = new File(path);
        if (file != null) {
          // Only the protocol and authority of this URL are kept below, not its path.
          url = file.toURI().toURL();
        }
      } catch (SecurityException ignored) {
        // ignored
      } catch (MalformedURLException e) {
        // ignored
      }

      // Reached only when a SecurityException or MalformedURLException left url unset.
      if (url == null) {
        String property = System.getProperty("os.name");

        if (property != null && (property.startsWith("Windows") || property.equalsIgnoreCase("windows"))) {
          JEUS_URL_PREFIX = "file:///";
        } else {
          JEUS_URL_PREFIX = "file://localhost/";
        }
      } else {
        JEUS_URL_PREFIX = url.getProtocol() + "://" + (url.getAuthority() == null ? "" : url.getAuthority()) + '/';
      }
    } else {
      // An explicit override is used exactly as given, with no trailing slash added.
      JEUS_URL_PREFIX = urlPrefix;
    }
  }

  /*****************************************************************************
   * Booting Environments
   ****************************************************************************/
  public static final boolean PRINT_CLASSPATH = getBooleanSystemProperty("jeus.boot.printclasspath", false);
  /**
   * The default is true, so only a case-insensitive "false" turns this off.
   */
  public static final boolean PRINT_PATCHINFO = getBooleanSystemProperty("jeus.tool.console.patchinfo", true);
  public static final boolean IGNORE_PATCH_OVERLAP = getBooleanSystemProperty("jeus.boot.ignorepatchoverlap", false);
  public static final boolean PRINT_LICENSE_INFOMATION = getBooleanSystemProperty("jeus.boot.printlicenseinfo", false);

  /*****************************************************************************
   * Jdk Environments
   ****************************************************************************/
  public static final boolean isJDK7 = System.getProperty("java.version").compareTo("1.7.0") >= 0;

  public static final String JDK_HOME;
  static {
    // An explicit jeus.jdk.home takes precedence over deriving the path from java.home.
    String jdkHome = getSystemProperty("jeus.jdk.home", null);

    if (jdkHome == null) {
      String jrePath = getSystemProperty("java.home");
      if (jrePath != null) {
        // Cuts java.home at its last separator to get its parent directory, e.g. /opt/jdk/jre
        // becomes /opt/jdk.
        jdkHome = jrePath.substring(0, jrePath.lastIndexOf(File.separatorChar));
      }
    }
    // Stays null when neither property could be read.
    JDK_HOME = jdkHome;
  }

  /*****************************************************************************
   * Jeus Launcher Log Home Environments
   ****************************************************************************/
  public static final String JEUS_LAUNCHER_LOG_HOME = getDirectorySystemProperty("jeus.launcher.log.home", null);

  // /////////////////////////////////////////////////////
  // jeus console
  // /////////////////////////////////////////////////////

  public static final Boolean JEUS_CONSOLE_AUTO_SET_SERVER = getBooleanSystemProperty("jeus.console.auto.setserver", false);

}

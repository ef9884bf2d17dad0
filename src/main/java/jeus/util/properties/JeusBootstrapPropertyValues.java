/*
 * Provides typed lookups of JVM system properties with defaults, and records which startup "jeus."
 * properties were never looked up. The static block copies those names, except names ending in
 * "log.level", into jeusProperties. Each lookup helper first removes its name from that set.
 * getMissingProperties hands back what remains and nulls the set, after which removals do nothing.
 * Most helpers return the default when a security manager denies the read.
 */
package jeus.util.properties;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class JeusBootstrapPropertyValues {
  /**
   * Used only by the field initializers below, so these reads are not removed from the tracking
   * set.
   */
  private static String getPropertyOrDefault(String name, String defaultValue) {
    String temp = null;

    try {
      temp = System.getProperty(name);
    } catch (SecurityException ignored) {
      // ignored
    }

    if (temp == null) {
      return defaultValue;
    } else {
      return temp;
    }
  }

  public static final String fs = File.separator;
  public static final String lineSeparator = getPropertyOrDefault("line.separator", "\r\n");
  /**
   * Parsed as a float, so "1.8" gives 1.8f and "11" gives 11.0f.
   */
  public static final float JAVA_VERSION = Float.parseFloat(getPropertyOrDefault("java.specification.version", "1.7"));
  public static final String FILE_ENCODING = getPropertyOrDefault("file.encoding", "EUC-KR");
  /**
   * Read directly, with no default.
   */
  public static final String CURRENT_DIRECTORY = System.getProperty("user.dir");

  /**
   * Names of startup "jeus." properties not yet read through these helpers; null once
   * getMissingProperties has run.
   */
  protected static Set<String> jeusProperties = new HashSet<String>();

  static {
    try {
      Properties p = System.getProperties();

      Enumeration e = p.propertyNames();
      while (e.hasMoreElements()) {
        String propertyName = (String) e.nextElement();

        // For example, jeus.home is recorded, but jeus.server.log.level is skipped.
        if (propertyName.startsWith("jeus.") && !propertyName.endsWith("log.level")) {
          jeusProperties.add(propertyName);
        }
      }
    } catch (SecurityException ignored) {
      // ignored
    }
  }

  /**
   * Returns a copy of the remaining names and drops the set, so later lookups record nothing.
   */
  public static Set<String> getMissingProperties() {
    Set<String> missingProperties = new HashSet<String>(jeusProperties);
    jeusProperties = null;
    return missingProperties;
  }

  public static String getSystemProperty(String propertyName, String defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String property = System.getProperty(propertyName);

      return property == null ? defaultValue : property;
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  /**
   * The null check covers lookups made after getMissingProperties has discarded the set.
   */
  protected static void removeFromMissingPropertySet(String propertyName) {
    if (jeusProperties != null) {
      jeusProperties.remove(propertyName);
    }
  }

  public static String getSystemProperty(String propertyName) {
    removeFromMissingPropertySet(propertyName);
    try {
      return System.getProperty(propertyName);
    } catch (SecurityException ex) {
      return null;
    }
  }

  /**
   * A set property wins; otherwise, if JeusBootstrapProperties.JEUS_HOME is non-null, the result
   * is defaultValueIfJeusHomeSet, else defaultValue.
   */
  public static String getSystemProperty(String propertyName, String defaultValueIfJeusHomeSet, String defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String property = System.getProperty(propertyName);

      if (property != null)
        return property;
      else if (JeusBootstrapProperties.JEUS_HOME == null)
        return defaultValue;
      else
        return defaultValueIfJeusHomeSet;
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  public static int getIntSystemProperty(String propertyName, int defaultValue) {
    removeFromMissingPropertySet(propertyName);
    try {
      String value = System.getProperty(propertyName);

      // Only SecurityException is caught, so a non-numeric value throws NumberFormatException to
      // the caller.
      return value == null ? defaultValue : Integer.parseInt(value);
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  /**
   * Like getIntSystemProperty, except that a non-numeric value yields the default instead of
   * throwing.
   */
  public static int getIntSystemPropertyWithoutCatchException(String propertyName, int defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String value = System.getProperty(propertyName);
      if (value == null) {
        return defaultValue;
      } else {
        try {
          return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
          // ignored
        }
        return defaultValue;
      }
    } catch (SecurityException ignored) {
      // ignored
    }
    return defaultValue;
  }

  public static long getLongSystemProperty(String propertyName, long defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String value = System.getProperty(propertyName);

      return value == null ? defaultValue : Long.parseLong(value);
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  public static double getDoubleSystemProperty(String propertyName, double defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String value = System.getProperty(propertyName);
      return value == null ? defaultValue : Double.parseDouble(value);
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  public static Long getWrapperLongSystemProperty(String propertyName, Long defaultValue) {
    Long property = getWrapperLongSystemProperty(propertyName);
    return property == null ? defaultValue : property;
  }

  /**
   * Neither SecurityException nor NumberFormatException is caught here, and both reach the caller.
   */
  public static Long getWrapperLongSystemProperty(String propertyName) {
    removeFromMissingPropertySet(propertyName);

    String property = System.getProperty(propertyName);
    if (property != null) {
      return Long.parseLong(property);
    } else {
      return null;
    }
  }

  /**
   * The default decides which words count. With default true, any value but "false" gives true, so
   * "yes" gives true. With default false, only "true" gives true, so "yes" gives false.
   */
  public static boolean getBooleanSystemProperty(String propertyName, boolean defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String value = System.getProperty(propertyName);

      if (value == null) {
        return defaultValue;
      } else if (defaultValue) {
        if (value.equalsIgnoreCase("false"))
          return false;
        else
          return true;
      } else {
        if (value.equalsIgnoreCase("true"))
          return true;
        else
          return false;
      }
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  /**
   * Stores the default as the property, so later System.getProperty calls see it.
   */
  public static String getAndSetSystemProperty(String propertyName, String defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String property = System.getProperty(propertyName);
      if (property != null) {
        return property;
      } else {
        System.setProperty(propertyName, defaultValue);
        return defaultValue;
      }
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  /**
   * Returns checkValue itself, so a set value of "TRUE" with checkValue "true" yields "true".
   */
  public static String getChoiceSystemProperty(String propertyName, String checkValue, String defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String property = System.getProperty(propertyName);
      if (property != null && property.equalsIgnoreCase(checkValue)) {
        return checkValue;
      } else {
        return defaultValue;
      }
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  /**
   * The first name wins over the second; only jeusPropName is removed from the tracking set.
   */
  public static String getValueFromTwoSystemProperty(String jeusPropName, String nonJeusPropName, String defaultValue) {
    removeFromMissingPropertySet(jeusPropName);

    try {
      return System.getProperty(jeusPropName) != null ? System.getProperty(jeusPropName) : System.getProperty(nonJeusPropName) != null ? System.getProperty(nonJeusPropName)
              : defaultValue;
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  public static String getDirectorySystemProperty(String propertyName, String defaultValue) {
    removeFromMissingPropertySet(propertyName);

    try {
      String directory = System.getProperty(propertyName);
      if (directory == null || directory.equals("")) {
        return defaultValue;
      } else {
        // A trailing separator is removed before canonicalizing, e.g. "/opt/jeus/" becomes
        // "/opt/jeus".
        int index = directory.lastIndexOf(fs) + 1;

        if (directory.length() == index) {
          directory = directory.substring(0, index - 1);
        }

        try {
          // If canonicalization fails, the path without its trailing separator is returned.
          directory = new File(directory).getCanonicalPath();
        } catch (IOException ignored) {
          // ignored
        }

        return directory;
      }
    } catch (SecurityException ex) {
      return defaultValue;
    }
  }

  /**
   * This and the next two methods only delegate to the matching System-property helpers.
   */
  public static boolean getBooleanParamValue(String propertyName, boolean defaultValue) {
    return getBooleanSystemProperty(propertyName, defaultValue);
  }

  public static int getIntParamValue(String propertyName, int defaultValue) {
    return getIntSystemProperty(propertyName, defaultValue);
  }

  public static long getLongParamValue(String propertyName, long defaultValue) {
    return getLongSystemProperty(propertyName, defaultValue);
  }

  /**
   * File.toURI resolves a relative path against the current directory before the URL is built.
   */
  public static URL makeUrlFromPath(String filePath) throws MalformedURLException {
    File f = new File(filePath);
    return f.toURI().toURL();
  }
}

/*
 * Holds one startup flag for concurrent class loading, read once and on unless set to "false".
 */
package jeus.util.properties;

public class JeusClassLoaderProperties {
  public static final boolean ENABLE_CONCURRENT_CLASS_LOADING = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.concurrent.class.loading", true);
}

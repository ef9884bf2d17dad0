package jeus.util.logging;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JeusLogManager extends LogManager {

	/**
	 * Static, so it is shared by every instance. A later logger with the same name replaces the
	 * stored one.
	 */
	private static HashMap<String, Logger> loggerContainer = new HashMap<String, Logger>();

	private Properties additionalProps;

	/**
	 * Copies system properties ending in "log.level" whose name does not start with "jeus", such
	 * as "org.foo.log.level". On SecurityException the set stays empty or partly filled.
	 */
	public JeusLogManager() {
		additionalProps = new Properties();
		try{
			final Properties p = System.getProperties();
			final Enumeration e = p.propertyNames();
			while (e.hasMoreElements()) {
				final String propertyName = (String) e.nextElement();
				if (!(propertyName.startsWith("jeus") ) && propertyName.endsWith("log.level")) {
					additionalProps.setProperty(propertyName, System.getProperty(propertyName));
				}
			}
		}catch(SecurityException ex){

		}
	}

	/**
	 * Ensure that no action is performed to reset the LogManager.
	 */
	@Override
	public void reset() throws SecurityException {
		// Leave this empty.
	}

	/**
	 * The only path to the real LogManager reset, since reset() does nothing.
	 */
	public void jeusReset() {
		super.reset();
	}

	// Registers the logger and, for non-jeus loggers, applies a level
	// predefined in the system properties.
	public synchronized boolean addLogger(final Logger logger) {
	    boolean add = super.addLogger(logger);

	    // Stored even when super.addLogger returned false.
	    loggerContainer.put(logger.getName(),logger);

		if (add && !logger.getName().startsWith("jeus")) {
			setPredefinedLoggerLevel(logger);
		}
		return add;
	}

	private void setPredefinedLoggerLevel(Logger logger) {
		String loggerName = logger.getName();
		Level loggerLevel = getPredefinedLoggerLevel(loggerName);
		if (loggerLevel != null) {
			logger.setLevel(loggerLevel);
			return;
		}
		// walk up the parent names; creating the nearest configured parent
		// logger lets it receive its level and the child inherit it.
		while(true) {
	        int ix = loggerName.lastIndexOf(".");
	        if (ix < 0)
	        	return;
	        loggerName = loggerName.substring(0, ix);
	        loggerLevel = getPredefinedLoggerLevel(loggerName);
	        if (loggerLevel != null) {
	        	// Example: for "a.b.c" with only "a.log.level" set, "a.b" then "a" are tried.
	        	// Creating "a" passes through addLogger, which sets its level.
	        	Logger.getLogger(loggerName);
	        	return;
	        }
		}
	}

	private Level getPredefinedLoggerLevel(String loggerName) {
	    // No properties or no name means no predefined level.
	    if(additionalProps.isEmpty() || loggerName == null || loggerName.equals(""))
	    	return null;

	    // "<name>.log.level" takes precedence over "<name>.level". Level.parse throws
	    // IllegalArgumentException on an unknown value.
	    String logLevel = additionalProps.getProperty(loggerName + ".log.level");
        if (logLevel != null)
        	return Level.parse(logLevel);

        logLevel = additionalProps.getProperty(loggerName + ".level");
        if(logLevel !=null)
        	return Level.parse(logLevel);
        return null;
	}
}

/*
 * Checks that JeusLogManager, installed as the JVM's log manager, applies FINE levels from system
 * properties, and that only jeusReset clears them.
 */
package jeus.util.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.Test;

public class JeusLogManagerTest {
	// pom.xml starts the test JVM as JEUS starts its processes, with
	// -Djava.util.logging.manager=jeus.util.logging.JeusLogManager -Dorg.example.log.level=FINE -Djeus.example.log.level=FINE
	@Test
	public void levelsFromSystemProperties() {
		JeusLogManager manager = (JeusLogManager) LogManager.getLogManager();
		Logger logger = Logger.getLogger("org.example.a.B");
		assertTrue(logger.isLoggable(Level.FINE));
		// FINE reaches loggers under the named prefix, but this logger's own level stays unset.
		assertNull(Logger.getLogger("jeus.example").getLevel());

		// A plain reset keeps FINE loggable, while jeusReset turns it off.
		manager.reset();
		assertTrue(logger.isLoggable(Level.FINE));
		manager.jeusReset();
		assertFalse(logger.isLoggable(Level.FINE));
	}
}

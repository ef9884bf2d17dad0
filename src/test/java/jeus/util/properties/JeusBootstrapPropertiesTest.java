/*
 * Reads JeusBootstrapProperties and the boolean helper against properties set by the build and by
 * the test itself.
 */
package jeus.util.properties;

import static jeus.util.properties.JeusBootstrapPropertyValues.getBooleanSystemProperty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class JeusBootstrapPropertiesTest {
	// pom.xml starts the test JVM with -Djeus.tool.console.patchinfo=true -Djeus.example.unread=1
	@Test
	public void missingPropertiesAreThoseNothingRead() {
		assertTrue(JeusBootstrapProperties.PRINT_PATCHINFO);
		// A jeus. property passed to the JVM but read by nothing is reported as missing; the
		// patchinfo flag, read into PRINT_PATCHINFO, is not.
		Set<String> missing = JeusBootstrapProperties.getMissingProperties();
		assertTrue(missing.contains("jeus.example.unread"));
		assertFalse(missing.contains("jeus.tool.console.patchinfo"));
	}

	@Test
	public void urlPrefixOfLocalHomeHasEmptyAuthority() {
		assertEquals("file:///", JeusBootstrapProperties.JEUS_URL_PREFIX);
	}

	@Test
	public void booleanPropertyWithEachDefault() {
		// TRUE and FALSE are matched without regard to case; any other value such as "yes", or no
		// value at all, yields the given default.
		System.setProperty("jeus.example.flag", "FALSE");
		assertFalse(getBooleanSystemProperty("jeus.example.flag", true));
		System.setProperty("jeus.example.flag", "TRUE");
		assertTrue(getBooleanSystemProperty("jeus.example.flag", false));
		System.setProperty("jeus.example.flag", "yes");
		assertTrue(getBooleanSystemProperty("jeus.example.flag", true));
		assertFalse(getBooleanSystemProperty("jeus.example.flag", false));
		System.clearProperty("jeus.example.flag");
		assertTrue(getBooleanSystemProperty("jeus.example.flag", true));
		assertFalse(getBooleanSystemProperty("jeus.example.flag", false));
	}
}

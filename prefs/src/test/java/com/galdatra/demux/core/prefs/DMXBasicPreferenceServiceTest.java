/*
 * Runs the same store, list, flush and remove steps on both the user and the system root of
 * DMXBasicPreferenceService, then checks which users the service reports.
 */
package com.galdatra.demux.core.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;
import org.osgi.service.prefs.PreferencesService;

/**
 * Preferences through {@link DMXBasicPreferenceService}; the roots lie under target/ (see the pom).
 */
public class DMXBasicPreferenceServiceTest {

    private final PreferencesService service = new DMXBasicPreferenceService();

    @BeforeClass
    public static void createSystemRoot() {
        // without it the JDK falls back to a system root in java.home
        new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
    }

    @Test
    public void nodesStoreValuesListChildrenAndKeysAndAreRemoved() throws Exception {
        // The user name "anyone" is not what getUsers reports later; the test expects the JVM's
        // user.name there.
        for (Preferences root : new Preferences[] {service.getUserPreferences("anyone"), service.getSystemPreferences()}) {
            Preferences node = root.node("demux/test/window");
            node.put("title", "Demux");
            node.putInt("width", 640);
            node.putBoolean("maximized", true);
            assertEquals("Demux", node.get("title", null));
            assertEquals(640, node.getInt("width", 0));
            assertTrue(node.getBoolean("maximized", false));
            // The parent of "window" is "test", whose only child is "window".
            assertArrayEquals(new String[] {"window"}, node.parent().childrenNames());
            // Exactly the three keys put above.
            assertEquals(3, node.keys().length);
            node.flush();

            Preferences test = root.node("demux/test");
            // Removing "demux/test" also removes its child "window", so the later get on node
            // fails with IllegalStateException.
            test.removeNode();
            // The empty path names the node itself, which no longer exists after removal.
            assertFalse(test.nodeExists(""));
            assertThrows(IllegalStateException.class, () -> node.get("title", null));
        }
        assertArrayEquals(new String[] {System.getProperty("user.name")}, service.getUsers());
    }
}

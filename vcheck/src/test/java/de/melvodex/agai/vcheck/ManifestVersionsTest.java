/*
 * Tests ManifestVersions, which checks a library's version against the manifests on the classpath
 * and parses dotted version strings, and Version.isAtLeast, which compares a version with a
 * required one part by part.
 */
package de.melvodex.agai.vcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ManifestVersionsTest {

    @Test
    public void checkLibAtLeastReadsTheClasspathManifests() {
        // src/test/resources/META-INF/MANIFEST.MF declares agai-testlib 2.3.4
        ManifestVersions.checkLibAtLeast("agai-testlib", 2, 3, 4);
        // A lower requirement also passes: 1.9.9 is below 2.3.4 because the major part, 1 against
        // 2, decides on its own.
        ManifestVersions.checkLibAtLeast("agai-testlib", 1, 9, 9);
        try {
            // 2.4.0 is above 2.3.4 in its minor part, so the check must throw
            // IllegalStateException; a library that no manifest declares throws the same.
            ManifestVersions.checkLibAtLeast("agai-testlib", 2, 4, 0);
            fail("version too low");
        } catch (IllegalStateException expected) {
        }
        try {
            ManifestVersions.checkLibAtLeast("no-such-lib", 0, 0, 0);
            fail("library not found");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void parseVersionStringFillsMissingPartsWithZero() {
        assertArrayEquals(new int[]{3, 0, 0}, ManifestVersions.parseVersionString("3"));
        assertArrayEquals(new int[]{3, 1, 0}, ManifestVersions.parseVersionString("3.1"));
        assertArrayEquals(new int[]{3, 1, 4}, ManifestVersions.parseVersionString("3.1.4"));
        try {
            // The empty part between the dots is not filled with zero; it fails as a number.
            ManifestVersions.parseVersionString("1..2");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void isAtLeastComparesMajorThenMinorThenRevision() {
        Version v = new Version("lib", 1, 2, 3);
        assertTrue(v.isAtLeast(0, 9, 9));
        // For 1.2.3, the minor part is compared only when the major parts are equal, and the
        // revision only when the minor parts are equal too.
        assertFalse(v.isAtLeast(2, 0, 0));
        assertTrue(v.isAtLeast(1, 1, 9));
        assertFalse(v.isAtLeast(1, 3, 0));
        assertTrue(v.isAtLeast(1, 2, 3));
        assertFalse(v.isAtLeast(1, 2, 4));
        // The two-argument and one-argument forms both pass for 1.2.3.
        assertTrue(v.isAtLeast(1, 2));
        assertTrue(v.isAtLeast(1));
    }
}

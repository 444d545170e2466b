package de.melvodex.agai.vcheck;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManifestVersions {

    private static final Map<String, Version> libraryVersions = new HashMap<>();
    private static final Logger logger = Logger.getLogger(ManifestVersions.class.getName());
    /** Manifest Attribute Name for Library name */
    public static final Attributes.Name MF_ATTR_NAME    = new Attributes.Name("Library-Name");
    /** Manifest Attribute Name for Library version */
    public static final Attributes.Name MF_ATTR_VERSION = new Attributes.Name("Library-Version");

    /**
     * Extract version information from a manifest.
     * @param mf Manifest to extract information from
     * @return {@link Version} object containing the version information
     * @throws IllegalArgumentException if the manifest does not contain a
     *          Library-Name and/or Library-Version attribute
     * @throws NumberFormatException if the version attribute does not fit
     *          "Major.Minor.Revision" format
     * @see #MF_ATTR_NAME
     * @see #MF_ATTR_VERSION
     */
    public static Version fromManifest(Manifest mf) {
        // Only the main section is read; attributes in per-entry sections are not seen.
        Attributes attrs = mf.getMainAttributes();
        if (!attrs.containsKey(MF_ATTR_NAME)) {
            throw new IllegalArgumentException(MF_ATTR_NAME + " attribute missing");
        }
        if (!attrs.containsKey(MF_ATTR_VERSION)) {
            throw new IllegalArgumentException(MF_ATTR_VERSION + " attribute missing");
        }
        final String name  = attrs.getValue(MF_ATTR_NAME);
        final int[] version = parseVersionString(attrs.getValue(MF_ATTR_VERSION));
        return new Version(name, version[0], version[1], version[2]);
    }

    /**
     * Parse a version string in the format "Major[.Minor[.Revision]]".
     * Missing values are set as 0.
     * @param versionString String to parse
     * @return An Array of length 3 containing the 3 versions parts
     * @throws NumberFormatException if the string does not fulfill the condition
     *              that there are 1-3 integers seperated by a single . char
     */
    public static int[] parseVersionString(String versionString) {
        int[] version = new int[]{0, 0, 0};
        // The dot must be escaped because split takes a regex. An empty part, as in "1..2", makes
        // parseInt throw NumberFormatException.
        final String[] parts = versionString.split("\\.");
        version[0] = Integer.parseInt(parts[0]);
        if (parts.length > 1) {
            version[1] = Integer.parseInt(parts[1]);
        }
        if (parts.length > 2) {
            version[2] = Integer.parseInt(parts[2]);
        }
        return version;
    }

    /**
     * Check that the given library is present and its version is at least
     * the required major, minor and revision version.
     * @param libraryName Name of the library to check. Compared to the value in
     *                      MF_ATTR_NAME of the manifest.
     * @param major Required major version
     * @param minor Required minor version
     * @param revision Required revision
     * @throws IllegalStateException Thrown if the Version is lower than required,
     *                  or the Library could not be found. The Exception contains
     *                  information on the required and actual version
     */
    public static void checkLibAtLeast(String libraryName, int major, int minor, int revision) {
        // The scan is lazy, so the first check pays for reading the classpath manifests.
        init();
        if (!libraryVersions.containsKey(libraryName)) {
            throw new IllegalStateException("Library " + libraryName + " not found");
        } else if (!libraryVersions.get(libraryName).isAtLeast(major, minor, revision)) {
            throw new IllegalStateException("Libray version requirement not met" +
                            ", required major=" + major + ", minor=" + minor +
                            ", revision=" + revision +
                            " but found " + libraryVersions.get(libraryName));
        }
    }

    /**
     * Searches for all MANIFEST.MF files in the systems classpath and extracts
     * name and version information if available
     */
    static protected void init() {
        // The scan runs only while the map is empty. If no manifest yields a version, every call
        // scans the classpath again.
        if (libraryVersions.isEmpty()) {
            Enumeration<URL> urls = null;
            try {
                // Every jar or directory on the system classpath can contribute its own manifest,
                // so all matches are enumerated, not just the first.
                urls = ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF");
            } catch (IOException ex) {
                // Without an enumeration there is nothing to scan, so the map stays empty and a
                // later call retries.
                Logger.getLogger(ManifestVersions.class.getName())
                        .log(Level.SEVERE, null, ex);
                return;
            }

            while (urls.hasMoreElements()) {
                final URL mfURL = urls.nextElement();
                try (InputStream in = mfURL.openStream()) {
                    // When two manifests declare the same Library-Name, the one enumerated later
                    // replaces the earlier entry.
                    Manifest mf = new Manifest(in);
                    final Version v = fromManifest(mf);
                    libraryVersions.put(v.getLibraryName(), v);
                } catch (IOException ex) {
                    logger.log(Level.WARNING, "Could not load manifest {0}: {1}", new Object[]{mfURL, ex});
                }
                catch (NumberFormatException ex) {
                    logger.log(Level.WARNING, "Could not parse version in manifest {0}: {1}", new Object[]{mfURL, ex});
                }
                catch (ArrayIndexOutOfBoundsException ex) {
                    logger.log(Level.WARNING, "Could not parse version in manifest {0}: {1}", new Object[]{mfURL, ex});
                }
                catch (IllegalArgumentException ex) {
                    logger.log(Level.FINE, "Could not parse version in manifest {0}: {1}", new Object[]{mfURL, ex});
                }
            }
        }
    }

    /**
     * List of all libraries with version information found
     * @return All library versions
     */
    public static Collection<Version> getVersions() {
        // A read-only view of the live map, so libraries added by a later init() show up through
        // it.
        return Collections.unmodifiableCollection(libraryVersions.values());
    }
}

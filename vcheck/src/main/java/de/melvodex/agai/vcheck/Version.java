/*
 * Holds a library name with major, minor and revision numbers and compares them in that order of
 * priority.
 */
package de.melvodex.agai.vcheck;

public class Version {
    private final String libraryName;
    private final int major;
    private final int minor;
    private final int revision;

    public Version(String library, int major, int minor, int revision) {
        this.libraryName = library;
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    /**
     * Compares field by field: a higher major wins whatever the lower parts are, an equal major
     * falls through to minor, and only when both match does revision decide, inclusively; e.g.
     * 2.0.0 against 1.9.9 is true, 1.2.3 against 1.3.0 is false.
     */
    public boolean isAtLeast(int major, int minor, int revision) {
        if (this.major > major) {
            return true;
        } else if (this.major == major) {
            if (this.minor > minor) {
                return true;
            } else if(this.minor == minor) {
                return this.revision >= revision;
            }
        }
        return false;
    }

    /**
     * The omitted revision counts as 0, so any revision on a matching major and minor passes.
     */
    public boolean isAtLeast(int major, int minor) {
        return isAtLeast(major, minor, 0);
    }

    /**
     * With minor and revision as 0, any version whose major is at least the given one passes.
     */
    public boolean isAtLeast(int major) {
        return isAtLeast(major, 0, 0);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public int getMajorVersion() {
        return major;
    }

    public int getMinorVersion() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public boolean equals(Object o) {
        if( !(o instanceof Version) ) {
            return false;
        }
        Version vo = (Version) o;
        return libraryName.equals(vo.libraryName) &&
                major == vo.major &&
                minor == vo.minor &&
                revision == vo.revision;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // A null name contributes 0 to the hash.
        hash = 37 * hash + (this.libraryName != null ? this.libraryName.hashCode() : 0);
        hash = 37 * hash + this.major;
        hash = 37 * hash + this.minor;
        hash = 37 * hash + this.revision;
        return hash;
    }

    @Override
    public String toString() {
        return "Version[library=" + libraryName +
                ", major=" + major +
                ", minor=" + minor +
                ", revision=" + revision + "]";
    }
}

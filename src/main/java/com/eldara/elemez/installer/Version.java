package com.eldara.elemez.installer;

/**
 * A dotted version string whose last part is the revision, e.g. "1.2.345" has revision 345.
 */
public class Version {

    private final String version;

    public Version(String version) {
        this.version = version;
    }

    public int getRevision() {
        return Integer.parseInt(this.version.substring(this.version.lastIndexOf('.') + 1));
    }
}

/*
 * Holds the expected version code, byte size and SHA-256 hex digest of an APK, checks them on
 * construction, and compares by value over all three fields.
 */
package unnamed;

import java.util.regex.Pattern;

public final class ApkExpectation {
    public final long versionCode;
    public final long size;
    public final String sha256;

    public ApkExpectation(long versionCode, long size, String sha256) {
        this.versionCode = versionCode;
        this.size = size;
        this.sha256 = sha256;
        // Accepted sizes run from 4 to 67108864 bytes (64 MiB) inclusive, and a version code below
        // 20110 is rejected.
        if (20110 > versionCode || 4 > size || size >= 67108865) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The digest must be exactly 64 lowercase hex characters, so an uppercase digest fails.
        if (!Pattern.matches("[0-9a-f]{64}", sha256)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ApkExpectation)) {
            return false;
        }
        ApkExpectation apkExpectation = (ApkExpectation) obj;
        return this.versionCode == apkExpectation.versionCode && this.size == apkExpectation.size && this.sha256.equals(apkExpectation.sha256);
    }

    public final int hashCode() {
        // The usual 31-multiplier combination of the three fields, consistent with equals.
        int mixed = (Long.hashCode(this.versionCode) * 31 + Long.hashCode(this.size)) * 31;
        return this.sha256.hashCode() + mixed;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TpApkExpectation(versionCode=").append(this.versionCode).append(", size=");
        sb.append(this.size).append(", sha256=").append(this.sha256);
        return sb.append(")").toString();
    }
}

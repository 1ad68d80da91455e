package unnamed;

/**
 * Expected APK identity. The constructor rejects any value outside the ranges below.
 */
public final class ApkExpectation {
    public final long versionCode;
    public final long size;
    public final String sha256;

    public ApkExpectation(long versionCode, long size, String sha256) {
        this.versionCode = versionCode;
        this.size = size;
        this.sha256 = sha256;
        // versionCode must be at least 20110, and size must be between 4 and 67108864 bytes (64
        // MiB) inclusive.
        if (20110 > versionCode || 4 > size || size >= 67108865) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // sha256 is checked against 64 lowercase hex characters, so uppercase digests are
        // rejected.
        if (!StatusFormatter.matches("[0-9a-f]{64}", sha256)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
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
        // Two expectations are equal only when all three fields match.
        return this.versionCode == apkExpectation.versionCode && this.size == apkExpectation.size && this.sha256.equals(apkExpectation.sha256);
    }

    public final int hashCode() {
        int mixed = StatusFormatter.mixLong(Long.hashCode(this.versionCode) * 31, 31, this.size);
        return this.sha256.hashCode() + mixed;
    }

    public final String toString() {
        StringBuilder sb = StringJoiner.builderWith(this.versionCode, "TpApkExpectation(versionCode=", ", size=");
        StringJoiner.appendLongThen(this.size, ", sha256=", this.sha256, sb);
        return sb.append(")").toString();
    }
}

/*
 * Checks the bounds and equality of ApkExpectation and the text LogEntry.format gives for each log
 * level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.TimeZone;

import org.junit.Test;

public class ValueTypesTest {
    private static final String SHA = "0123456789abcdef".repeat(4);

    @Test
    public void apkExpectationAcceptsItsEdgesAndRejectsWhatLiesBeyond() {
        new ApkExpectation(20110, 4, SHA);
        new ApkExpectation(20110, 67108864, SHA);
        // Each row breaks one rule: first value 20109, second 3 or 67108865 (2^26 + 1), or a
        // digest in uppercase or cut to 62 characters; so the second value must lie in 4 to 2^26
        // and the digest must be 64 lowercase hex characters.
        Object[][] rejected = {{20109L, 4L, SHA}, {20110L, 3L, SHA}, {20110L, 67108865L, SHA}, {20110L, 4L, SHA.toUpperCase()}, {20110L, 4L, SHA.substring(2)}};
        for (Object[] bad : rejected) {
            assertThrows(IllegalArgumentException.class, () -> new ApkExpectation((Long) bad[0], (Long) bad[1], (String) bad[2]));
        }
    }

    @Test
    public void equalExpectationsHashAlikeAndAnyFieldTellsThemApart() {
        ApkExpectation expectation = new ApkExpectation(20110, 4, SHA);
        assertEquals(expectation, new ApkExpectation(20110, 4, SHA));
        assertEquals(expectation.hashCode(), new ApkExpectation(20110, 4, SHA).hashCode());
        assertNotEquals(expectation, new ApkExpectation(20111, 4, SHA));
        assertNotEquals(expectation, new ApkExpectation(20110, 5, SHA));
        assertNotEquals(expectation, new ApkExpectation(20110, 4, SHA.replace('0', '1')));
    }

    @Test
    public void logEntryFormatsEachLevel() {
        TimeZone zone = TimeZone.getDefault();
        // format uses the default time zone, so the test pins it to UTC and restores it in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            String[] letters = {"V", "D", "I", "W", "E", "?"};
            // Levels 2 to 7 are Android's VERBOSE through ASSERT, and ASSERT prints as "?".
            for (int level = 2; level <= 7; level++) {
                // 97445006 ms is one day, 3 h, 4 min and 5.006 s after the epoch, so in UTC it
                // prints as 01-02 03:04:05.006.
                assertEquals("01-02 03:04:05.006 " + letters[level - 2] + "/Tag: hi", new LogEntry(level, 97445006L, "Tag", "hi").format());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

/*
 * Represents one log line with level, epoch-millisecond timestamp, tag and message, and renders it
 * as logcat-style text through format; equals and hashCode use all four fields.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogEntry {
    public final int level;
    public final String message;
    public final String tag;
    public final long timestamp;

    public LogEntry(int level, long timestamp, String tag, String message) {
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    public final String format() {
        String levelTag;
        // A new SimpleDateFormat per call avoids sharing a formatter that is not thread-safe; the
        // default locale and time zone apply.
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(this.timestamp));
        // Levels 2 to 6 follow the android.util.Log priorities VERBOSE through ERROR, and any
        // other value, such as 7, prints as ?.
        switch (this.level) {
            case 2:
                levelTag = "V";
                break;
            case 3:
                levelTag = "D";
                break;
            case 4:
                levelTag = "I";
                break;
            case 5:
                levelTag = "W";
                break;
            case 6:
                levelTag = "E";
                break;
            default:
                levelTag = "?";
                break;
        }
        // Level 5, tag Net and message timeout give the formatted time followed by W/Net: timeout.
        StringBuilder sb = new StringBuilder();
        sb.append(time);
        sb.append(" ");
        sb.append(levelTag);
        sb.append("/");
        sb.append(this.tag);
        sb.append(": ");
        sb.append(this.message);
        return sb.toString();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LogEntry)) {
            return false;
        }
        LogEntry logEntry = (LogEntry) obj;
        return this.timestamp == logEntry.timestamp && this.level == logEntry.level && this.tag.equals(logEntry.tag) && this.message.equals(logEntry.message);
    }

    public final int hashCode() {
        // The usual 31-multiplier combination of timestamp, level, tag and message, consistent
        // with equals.
        return this.message.hashCode() + ((Long.hashCode(this.timestamp) * 31 + this.level) * 31 + this.tag.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("LogEntry(timestamp=");
        sb.append(this.timestamp);
        sb.append(", level=");
        sb.append(this.level);
        sb.append(", tag=");
        sb.append(this.tag);
        sb.append(", message=");
        sb.append(this.message);
        return sb.append(")").toString();
    }
}

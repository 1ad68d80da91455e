package unnamed;

/**
 * Scheduler that the settings hold.
 */
public interface TaskScheduler {
}

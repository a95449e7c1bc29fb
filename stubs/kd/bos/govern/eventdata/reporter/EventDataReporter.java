package kd.bos.govern.eventdata.reporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import kd.bos.govern.eventdata.types.LimitEvent;

/**
 * Stand-in for the platform's event service: each report is logged and kept in memory, where
 * {@link #getReports()} reads it.
 */
public class EventDataReporter {

    private static final Logger LOG = Logger.getLogger(EventDataReporter.class.getName());

    private static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());

    public static void report(LimitEvent event, String message) {
        LOG.warning(event.getClass().getSimpleName() + ": " + message);
        REPORTS.add(message);
    }

    /**
     * @return the messages reported so far, oldest first
     */
    public static List<String> getReports() {
        return new ArrayList<>(REPORTS);
    }
}

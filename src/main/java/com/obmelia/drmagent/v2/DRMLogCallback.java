package com.obmelia.drmagent.v2;

/**
 * Receives the agent's log lines.
 */
public interface DRMLogCallback {

    /** One log line; entries are pooled and reused. */
    class DRMLogEntry {
        public int level;
        public String tag;
        public String message;
    }

    void log(DRMLogEntry entry);
}

/*
 * Holds at most one active priority per player UUID as a per-player lock. An equal or higher
 * priority may take it over or keep running, and a lower one is refused.
 */
package com.jaldavio;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PriorityManager {
    private static final Map<UUID, Integer> activePriorities = new ConcurrentHashMap<>();

    public static synchronized boolean acquire(UUID playerId, int priority) {
        Integer active = activePriorities.get(playerId);
        if (active != null && active > priority) {
            return false;
        }
        activePriorities.put(playerId, priority);
        return true;
    }

    public static synchronized boolean canRun(UUID playerId, int priority) {
        Integer active = activePriorities.get(playerId);
        return active == null || active <= priority;
    }

    public static synchronized void release(UUID playerId, int priority) {
        Integer active = activePriorities.get(playerId);
        // Only the holder of exactly this priority clears the entry, so a higher priority that
        // took over stays in place.
        if (active != null && active == priority) {
            activePriorities.remove(playerId);
        }
    }
}

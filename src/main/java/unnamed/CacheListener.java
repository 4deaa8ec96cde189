/*
 * Callback contract for cache entry events, with one method per event kind, each receiving the
 * CacheEvent; EvictionReason lists the causes an eviction can have.
 */
package unnamed;

import com.facebook.cache.common.CacheEvent;

public interface CacheListener {
    void onEntryAdded(CacheEvent newEntry);

    void onEntryRemoved(CacheEvent removedEntry);

    void onEntryUpdated(CacheEvent updatedEntry);

    void onEntryAccessed(CacheEvent retrievedEntry);

    void onEntryEvicted(CacheEvent evictedEntry);

    void onEntryExpired(CacheEvent expiredEntry);

    void onEntryTrimmed(CacheEvent trimmedEntry);

    public enum EvictionReason {
        CACHE_FULL,
        CONTENT_STALE,
        USER_FORCED,
        CACHE_MANAGER_TRIMMED;
    }
}

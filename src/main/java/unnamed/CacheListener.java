package unnamed;

public interface CacheListener {
    void onEntryAdded(CacheEntry newEntry);

    void onEntryRemoved(CacheEntry removedEntry);

    void onEntryUpdated(CacheEntry updatedEntry);

    void onEntryAccessed(CacheEntry retrievedEntry);

    void onEntryEvicted(CacheEntry evictedEntry);

    void onEntryExpired(CacheEntry expiredEntry);

    void onEntryTrimmed(CacheEntry trimmedEntry);

    public enum EvictionReason {
        CACHE_FULL,
        CONTENT_STALE,
        USER_FORCED,
        CACHE_MANAGER_TRIMMED;
    }
}

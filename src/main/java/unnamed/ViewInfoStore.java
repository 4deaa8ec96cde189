/*
 * Tracks each ViewHolder's layout information for RecyclerView item animations across the
 * pre-layout and post-layout passes. holderInfoMap maps a holder to a pooled InfoRecord whose bit
 * flags say which passes recorded it, whether it appeared in pre-layout and whether it is
 * disappearing; holderIdMap separately maps long keys to changed holders. The record and mark
 * methods set flags as the passes run, the pop methods take one side and free the record once
 * neither pre nor post is left, and process drains every record into a ProcessCallback by flag
 * combination. Records come from a static pool shared by every store, which onDetach empties.
 */
package unnamed;

import static unnamed.ViewInfoStore.InfoRecord.FLAG_APPEAR;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_APPEAR_AND_DISAPPEAR;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_APPEAR_PRE_AND_POST;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_DISAPPEARED;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_POST;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_PRE;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_PRE_AND_POST;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

public class ViewInfoStore {

    /**
     * Entries are created lazily by the record and mark methods, and removed by popInfo,
     * removeChangedHolder, process or clear.
     */
    public final SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord> holderInfoMap = new SimpleArrayMap<>();

    /**
     * One holder per key; adding under an existing key replaces the earlier holder.
     */
    public final LongSparseArray<RecyclerView.ViewHolder> holderIdMap = new LongSparseArray<>();

    /**
     * Adds the item information to the prelayout tracking
     */
    public void recordPreLayoutChange(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        // Look up or create; a repeated call overwrites the earlier preInfo.
        InfoRecord record = holderInfoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            holderInfoMap.put(holder, record);
        }
        record.preInfo = info;
        record.flags |= FLAG_PRE;
    }

    /**
     * Marks the given ViewHolder as disappeared in layout.
     */
    public void markRemoved(RecyclerView.ViewHolder holder) {
        // Creates a record with only the disappeared flag if none exists, so process still reports
        // the holder with no layout info.
        InfoRecord record = holderInfoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            holderInfoMap.put(holder, record);
        }
        record.flags |= FLAG_DISAPPEARED;
    }

    /**
     * Clears the disappeared flag of the given ViewHolder.
     */
    public void removeFromDisappearedInLayout(RecyclerView.ViewHolder holder) {
        InfoRecord record = holderInfoMap.get(holder);
        if (record == null) {
            return;
        }
        // The record stays even if its flags become 0; only process, clear or removeChangedHolder
        // remove it.
        record.flags &= ~FLAG_DISAPPEARED;
    }

    /**
     * Records the item information to the postlayout tracking
     */
    public void recordPostLayoutInfo(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = holderInfoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            holderInfoMap.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= FLAG_POST;
    }

    /**
     * Records the item information for a holder that appeared during pre-layout.
     */
    public void recordAppearedInPreLayoutHolder(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = holderInfoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            holderInfoMap.put(holder, record);
        }
        // Sets FLAG_APPEAR but not FLAG_PRE, so isAppearing and popPreInfo ignore this preInfo
        // unless recordPreLayoutChange also ran.
        record.flags |= FLAG_APPEAR;
        record.preInfo = info;
    }

    public void clear() {
        // Records are dropped here rather than returned to the pool.
        holderInfoMap.clear();
        holderIdMap.clear();
    }

    public RecyclerView.ViewHolder getChangedHolder(long key) {
        return holderIdMap.get(key);
    }

    public void addChangedHolder(long key, RecyclerView.ViewHolder holder) {
        holderIdMap.put(key, holder);
    }

    /**
     * Checks whether the given ViewHolder is in the disappearing list
     */
    public boolean isDisappearing(RecyclerView.ViewHolder holder) {
        final InfoRecord record = holderInfoMap.get(holder);
        return ((record != null && ((record.flags & FLAG_DISAPPEARED)) != 0));
    }

    /**
     * Removes and returns the post-layout information of the given ViewHolder
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo popPostInfo(RecyclerView.ViewHolder holder) {
        return popInfo(holder, FLAG_POST);
    }

    public RecyclerView.ItemAnimator.ItemHolderInfo popPreInfo(RecyclerView.ViewHolder holder) {
        return popInfo(holder, FLAG_PRE);
    }

    /**
     * Checks whether the given ViewHolder is in the pre-layout list
     */
    public boolean isAppearing(RecyclerView.ViewHolder holder) {
        final InfoRecord record = holderInfoMap.get(holder);
        // Tests FLAG_PRE, the pre-layout record, not FLAG_APPEAR.
        return (record != null && (record.flags & FLAG_PRE) != 0);
    }

    public void removeViewHolder(RecyclerView.ViewHolder holder) {
        // Only clears the disappeared flag; the record and its infos stay.
        removeFromDisappearedInLayout(holder);
    }

    public void removeChangedHolder(RecyclerView.ViewHolder holder) {
        // Scans from the end and removes at most one key mapped to this holder.
        for (int i = holderIdMap.size() - 1; i >= 0; i--) {
            if (holder == holderIdMap.valueAt(i)) {
                holderIdMap.removeAt(i);
                break;
            }
        }
        // The record is removed and recycled whatever its flags are.
        final InfoRecord info = holderInfoMap.remove(holder);
        if (info != null) {
            InfoRecord.recycle(info);
        }
    }

    public final RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder holder, int flag) {
        // The index is kept so the record can be removed without a second lookup.
        final int index = holderInfoMap.indexOfKey(holder);
        if (index < 0) {
            return null;
        }
        final InfoRecord record = holderInfoMap.valueAt(index);
        // Example: flags PRE|POST; popPreInfo leaves POST and keeps the record, then popPostInfo
        // leaves 0 and removes and recycles it. The flag bit is cleared before the flag is
        // checked, so an invalid flag throws only after its bit is already gone.
        if (record != null && (record.flags & flag) != 0) {
            record.flags &= ~flag;
            final RecyclerView.ItemAnimator.ItemHolderInfo info;
            // The info is copied to a local before recycle nulls the record's fields, so the
            // returned value survives.
            if (flag == FLAG_PRE) {
                info = record.preInfo;
            } else if (flag == FLAG_POST) {
                info = record.postInfo;
            } else {
                throw new IllegalArgumentException("Must provide flag PRE or POST");
            }
            // if not pre-post flag is left, clear.
            if ((record.flags & (FLAG_PRE | FLAG_POST)) == 0) {
                holderInfoMap.removeAt(index);
                InfoRecord.recycle(record);
            }
            return info;
        }
        return null;
    }

    public void onDetach() {
        InfoRecord.clearPool();
    }

    public void process(ProcessCallback callback) {
        // Iterates backwards so removeAt does not shift entries not yet visited.
        for (int index = holderInfoMap.size() - 1; index >= 0; index--) {
            final RecyclerView.ViewHolder viewHolder = holderInfoMap.keyAt(index);
            final InfoRecord record = holderInfoMap.removeAt(index);
            // Order matters: appear-and-disappear first, then any disappear, then APPEAR|PRE|POST
            // before its subset PRE|POST; flags 14 (APPEAR|PRE|POST) go to processAppeared, not
            // processPersistent.
            if ((record.flags & FLAG_APPEAR_AND_DISAPPEAR) == FLAG_APPEAR_AND_DISAPPEAR) {
                // Appeared then disappeared.
                callback.processDisappeared(viewHolder);
            } else if ((record.flags & FLAG_DISAPPEARED) != 0) {
                // A disappearing holder with no preInfo is reported as plainly disappeared.
                if (record.preInfo == null) {
                    callback.processDisappeared(viewHolder);
                } else {
                    callback.processChangedDisappeared(viewHolder, record.preInfo, record.postInfo);
                }
            } else if ((record.flags & FLAG_APPEAR_PRE_AND_POST) == FLAG_APPEAR_PRE_AND_POST) {
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_PRE_AND_POST) == FLAG_PRE_AND_POST) {
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_PRE) != 0) {
                // Only recorded in pre-layout, so there is no post-layout information.
                callback.processChangedDisappeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & FLAG_POST) != 0) {
                // Reached for POST with or without APPEAR; with APPEAR|POST (flags 10), preInfo
                // comes from recordAppearedInPreLayoutHolder.
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            }
            // Recycled after the callback; the callback receives the info objects, not the record,
            // so nulling the fields here leaves them intact.
            InfoRecord.recycle(record);
        }
    }

    public interface ProcessCallback {

        void processDisappeared(RecyclerView.ViewHolder holder);

        void processAppeared(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                             RecyclerView.ItemAnimator.ItemHolderInfo info);

        void processPersistent(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                               RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processChangedDisappeared(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                                       RecyclerView.ItemAnimator.ItemHolderInfo postInfo
        );

    }

    /**
     * Per-holder state; its flag bits are combined into the masks below and tested in process.
     */
    public static class InfoRecord {
        // disappearing list
        static final int FLAG_DISAPPEARED = 1;
        // appear in pre layout list
        static final int FLAG_APPEAR = 1 << 1;
        // recorded in pre layout
        static final int FLAG_PRE = 1 << 2;
        // recorded in post layout
        static final int FLAG_POST = 1 << 3;
        static final int FLAG_PRE_AND_POST = FLAG_PRE | FLAG_POST;
        static final int FLAG_APPEAR_AND_DISAPPEAR = FLAG_APPEAR | FLAG_DISAPPEARED;
        static final int FLAG_APPEAR_PRE_AND_POST =
                FLAG_APPEAR | FLAG_PRE | FLAG_POST;

        /**
         * Static, so shared by every ViewInfoStore; it keeps at most 20 released records, and
         * obtain allocates when it is empty.
         */
        public static Pools.Pool<InfoRecord> pool = new Pools.SimplePool<>(20);

        public int flags;
        public RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
        public RecyclerView.ItemAnimator.ItemHolderInfo postInfo;

        /**
         * Acquires and discards until the pool returns null, emptying it.
         */
        public static void clearPool() {
            while (pool.acquire() != null) ;
        }

        public static InfoRecord obtain() {
            InfoRecord record = pool.acquire();
            return (record == null) ? new InfoRecord() : record;
        }

        public static void recycle(InfoRecord record) {
            // Reset before release so that obtain always hands out an empty record.
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            pool.release(record);
        }
    }
}

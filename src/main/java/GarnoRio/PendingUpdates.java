package GarnoRio;

import java.util.Vector;

/**
 * \brief Holds key/value pairs queued for insertion into a store.
 */
class PendingUpdates {

    private ValueStore database = null;
    private Object lock;
    
    // pending type of the incremental updates
    private int pendingType = 0;
    private Vector keys   = new Vector();
    private Vector values = new Vector();

    PendingUpdates(ValueStore db, Object lock) {
        this.database = db;
        this.lock = lock;
    }

    /**
     * Writes the pending pairs to the store and signals the lock.
     */
    void flush() {
        // reset pending information.
        int pendingType2 = pendingType;
        pendingType = 0;

        // only insert the incremental values
        switch (pendingType2) {
          case 1:
            for (int ii =0; ii < values.size(); ii++) {
                database.insert(keys.get(ii).toString(), values.get(ii).toString());
            }
            values.clear();
            keys.clear();
            break;

          default:
            break;
        }

        ThreadMonitor.signal(lock);
    }

    /**
     * \brief The state of the incremental updates. 
     *
     * @return The incremental updates status
     */
    boolean isEmpty() {
        return pendingType == 0;
    }

    
    void addPair(String key, String value) {
        keys.add(key);
        values.add(value);
        pendingType = 1;
    }
}

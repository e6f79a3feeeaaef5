/*
 * Removes expired entries from a QueryCache on a background timer, first immediately and then
 * every 15 seconds. start does nothing while a timer is already running; stop cancels it, so a
 * later start creates a new one.
 */
package GarnoRio;

import java.util.Timer;
import java.util.TimerTask;

class PeriodicCleaner {
   private static final int PERIOD_MS = 15000;
   private Timer timer = null;
   private QueryCache cache;

   public PeriodicCleaner(QueryCache cache) {
      this.cache = cache;
   }

   public void start() {
      if(this.timer == null) {
         // A daemon timer does not keep the JVM running.
         this.timer = new Timer(true);
         this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
               PeriodicCleaner.this.evictExpired();
            }
         }, 0L, 15000L);
      }

   }

   private void evictExpired() {
      for(String key : this.cache.getKeys()) {
         if(this.cache.getEntry(key).isExpired()) {
            this.cache.remove(key);
         }
      }

   }

   public void stop() {
      if(this.timer != null) {
         this.timer.cancel();
      }

      this.timer = null;
   }
}

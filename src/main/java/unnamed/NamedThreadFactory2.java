/*
 * Thread factory naming each thread with a fixed prefix, the given name and a running number from
 * 1, so prefix io yields ...-io-1, then ...-io-2.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory2 implements ThreadFactory {
   public int threadCount;
   public final String namePrefix;

   public NamedThreadFactory2(String prefix) {
      this.namePrefix = prefix;
   }

   @Override
   public synchronized Thread newThread(Runnable r) {
      // The method is synchronized, so concurrent calls get distinct numbers.
      Thread t = new Thread(r, "demoImeSDK-Partner-" + this.namePrefix + "-" + ++this.threadCount);
      // Daemon threads do not keep the process alive.
      t.setDaemon(true);
      return t;
   }
}

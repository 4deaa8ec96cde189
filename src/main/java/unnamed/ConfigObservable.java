/*
 * Hands out ids 0 through 31 under the object's lock and registers only BaseConfigObserver
 * instances; other observers, null included, are dropped with a debug log.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * 数据配置被观察者
 */
public abstract class ConfigObservable extends Observable {
  public int lastId = -1;

  public ConfigObservable() {
  }

  public int nextId() {
    synchronized (this) {
      int next = lastId + 1;
      // Once 31 has been handed out, next becomes 32, so every later call returns -1 and lastId
      // stays at 31.
      if (next >= 32) {
        next = -1;
      } else {
        lastId = next;
      }
      return next;
    }
  }

  @Override
  public synchronized void addObserver(Observer observer) {
    if (observer != null && observer instanceof BaseConfigObserver) {
      super.addObserver(observer);
    } else {
      Logger2.debug("ConfigObservable", "***************************************************");
      Logger2.debug("ConfigObservable", "****** 只支持继承自BaseConfigObserver的Observer");
      Logger2.debug("ConfigObservable", "***************************************************");
    }
  }
}

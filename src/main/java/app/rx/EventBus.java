/*
 * Process-wide event bus over one PublishSubject. post pushes an event only to the observers
 * subscribed at that moment, with no replay for later ones. observe narrows the stream to one
 * class and its subclasses.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线
 *
 * @ clasName: EventBus
 */
public final class EventBus {

  public static volatile EventBus instance;

  public final Subject<Object> subject;

  public EventBus() {
    subject = PublishSubject.create();
  }

  /**
   * Double-checked locking: the volatile field makes the built instance visible to threads that
   * skip the lock.
   */
  public static final EventBus getInstance() {
    EventBus result = instance;
    if (result == null) {
      synchronized (EventBus.class) {
        result = instance;
        if (result == null) {
          instance = result = new EventBus();
        }
      }
    }
    return result;
  }

  public void post(Object event) {
    subject.onNext(event);
  }

  public <T> Observable<T> observe(Class<T> eventType) {
    return subject.ofType(eventType);
  }
}

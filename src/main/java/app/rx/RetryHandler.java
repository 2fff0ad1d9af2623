/*
 * Used with retryWhen. Each upstream error increments retryCount; while the count stays below
 * maxRetries, a timer fires after retryDelayMillis and resubscribes, and otherwise the error is
 * passed on. With the defaults 3 and 5000, errors 1 and 2 retry after 5 s each and error 3 fails
 * the stream, so there are three attempts in all.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryHandler implements Function<Observable<? extends Throwable>, Observable<?>> {

  public final int maxRetries;
  public final int retryDelayMillis;
  /**
   * Kept in the instance and never reset, so a handler reused across subscriptions keeps counting.
   */
  public int retryCount;

  public RetryHandler() {
    this(3, 5000);
  }

  public RetryHandler(final int maxRetries, final int retryDelayMillis) {
    this.maxRetries = maxRetries;
    this.retryDelayMillis = retryDelayMillis;
    this.retryCount = 0;
  }

  @Override
  public Observable<?> apply(Observable<? extends Throwable> attempts) {
    return attempts
      .flatMap(new Function<Throwable, Observable<?>>() {
        @Override
        public Observable<?> apply(Throwable throwable) {
          if (++retryCount < maxRetries) {
            return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
          }
          // Max retries hit. Fail the stream
          return Observable.error(throwable);
        }
      });
  }
}

// Stand-in for android.arch.lifecycle 1.1.1 (not served): the members support-library 28.0.0 calls.
package android.arch.lifecycle;
import java.util.ArrayList;
public abstract class LiveData<T> {
  private final ArrayList<Observer<? super T>> observers = new ArrayList<>();
  private T value;
  /**
   * The owner is ignored here, unlike LiveData, which observes only while the owner is started.
   */
  public void observe(LifecycleOwner owner, Observer<? super T> observer) { observers.add(observer); if (observers.size() == 1) onActive(); }
  public void removeObserver(Observer<? super T> observer) { if (observers.remove(observer) && observers.isEmpty()) onInactive(); }
  public T getValue() { return value; }
  protected void setValue(T v) { value = v; for (Observer<? super T> o : new ArrayList<>(observers)) o.onChanged(v); }
  public boolean hasActiveObservers() { return !observers.isEmpty(); }
  protected void onActive() {}
  protected void onInactive() {}
}

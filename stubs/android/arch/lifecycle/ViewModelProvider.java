// Stand-in for android.arch.lifecycle 1.1.1 (not served): the members support-library 28.0.0 calls.
package android.arch.lifecycle;
public class ViewModelProvider {
  public interface Factory { <T extends ViewModel> T create(Class<T> modelClass); }
  private final ViewModelStore store; private final Factory factory;
  public ViewModelProvider(ViewModelStore store, Factory factory) { this.store = store; this.factory = factory; }
  public <T extends ViewModel> T get(Class<T> modelClass) {
    // Local or anonymous classes are not rejected here, whereas ViewModelProvider throws for them.
    String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
    ViewModel vm = store.get(key);
    if (modelClass.isInstance(vm)) return modelClass.cast(vm);
    T created = factory.create(modelClass); store.put(key, created); return created;
  }
}

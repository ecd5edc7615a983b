// Stand-in for android.arch.lifecycle 1.1.1 (not served): the members support-library 28.0.0 calls.
package android.arch.lifecycle;
public abstract class ViewModel { protected void onCleared() {} }

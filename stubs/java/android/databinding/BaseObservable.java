// Stand-in for the data-binding library's BaseObservable (android.databinding 3.x runtime).
package android.databinding;

/**
 * Told about changed properties, by BR id (0 = all). Nothing registers property callbacks, so there
 * is no one to tell.
 */
public class BaseObservable {
    public void notifyPropertyChanged(int fieldId) {
    }
}

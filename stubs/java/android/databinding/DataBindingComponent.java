// Stand-in for the data-binding DataBindingComponent that the build plugin generates per app.
package android.databinding;

/** Supplies instance binding adapters; the checked-in bindings call none, so it is empty. */
public interface DataBindingComponent {
}

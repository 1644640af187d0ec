// Stand-in for the data binding runtime (com.android.databinding:library), which no registry serves.
package android.databinding;

/** Carries the binding adapters of a component; this app has none. */
public interface DataBindingComponent {
}

// Stand-in for the Android data-binding runtime (com.android.databinding:library), which no
// registry serves. Only the members the project's bindings call.
package android.databinding;

/**
 * Holder of binding adapters; the project declares none, so it has no members.
 */
public interface DataBindingComponent {
}

// Stands in for the support library's Fragment, which Glide 4.9.0's with(...) overloads name; the app never passes one.
package android.support.v4.app;

/**
 * Empty, unlike the support library Fragment with its lifecycle.
 */
public class Fragment {
}

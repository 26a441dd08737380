// Stand-in for the old support library's FragmentActivity: Glide 3's Glide.with(Context) tests
// `instanceof` against it at run time. Nothing here is ever an instance of it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}

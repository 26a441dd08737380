// Stand-in for the old support library's Fragment: Glide 3 names it in its overloads, so javac must see
// the type. The served support-fragment AAR would bring a second copy of the androidx resources.
package android.support.v4.app;

public class Fragment {
}

/*
 * Holds two flags in one eagerly created instance; the getters just report the public fields,
 * which stay false until some code assigns them.
 */
package app.core.util;

/**
 * Ad and purchase state. The store and ad services are not part of this build: nothing is bought,
 * so both answer false unless a test's own call sets them.
 */
public class PagingHelper {
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final PagingHelper INSTANCE = new PagingHelper();

    public boolean adFree;
    public boolean premium;

    public static PagingHelper getInstance() {
        return INSTANCE;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public boolean isPremium() {
        return premium;
    }
}

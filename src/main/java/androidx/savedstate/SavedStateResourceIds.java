package androidx.savedstate;

/**
 * Resource id used by the library.
 */
public final class SavedStateResourceIds {
    /**
     * Compile-time constant, so callers inline this value and need recompiling if it changes.
     */
    public static final int resourceId = 2131231163;
}

package b.a.b.a.c;

/**
 * Stand-in for the ad SDK's wrapped object handle, which the native ad image interface returns.
 */
public interface a_2 {
}

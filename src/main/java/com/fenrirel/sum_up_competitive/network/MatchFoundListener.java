/*
 * Declares one no-argument callback, matchFound. It is among the types KryoRegistrar registers for
 * network use.
 */
package com.fenrirel.sum_up_competitive.network;

public interface MatchFoundListener {
    void matchFound();
}

// Stand-in for the Pollfish survey SDK (an outside reward service).
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}

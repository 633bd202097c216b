// Stand-in for the Pollfish survey SDK (an outside reward service): where its indicator goes.
package com.pollfish.constants;

public enum Position {
    BOTTOM_LEFT
}

// Stands in for com.rd.animation.type.AnimationType (PageIndicatorView library, not served here).
package com.rd.animation.type;

public enum AnimationType {
    WORM
}

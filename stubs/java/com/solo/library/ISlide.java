// Stand-in for SlideTouchView (com.solo.library): a row that can be swiped open.
package com.solo.library;

public interface ISlide {
    void close();
}

// Stand-in for Android-PullToRefresh (renamed copy): the refresh indicator's text.
package com.carseasons.shanghu.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}

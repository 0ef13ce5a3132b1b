// Stand-in for ZzLettersSideBar (me.zhouzhuo.zzletterssidebar): touches on the side bar.
package me.zhouzhuo.zzletterssidebar.interf;

public interface OnLetterTouchListener {
    void onLetterTouch(String letter, int position);

    void onActionUp();
}

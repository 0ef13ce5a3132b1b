package com.quarero.chamahushi.ui.weight.uitool;

/**
 * One entry of the share board. showWord and the icon names are resource names, or plain text
 * when there is no such resource; mKeyword is the SDK platform name.
 */
public class SnsPlatform {
    public String mShowWord;
    public String mKeyword;
    public String mIcon;
    public String mGrayIcon;
    public int mIndex;
}

package com.quarero.chamahushi.ui.weight.uitool;

/**
 * Called with the tapped platform and its SDK platform name.
 */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, String platformName);
}

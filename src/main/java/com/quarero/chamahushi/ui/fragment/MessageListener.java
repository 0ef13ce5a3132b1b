/*
 * Callback that HomeFragment implements to receive incoming RongIM message content.
 */
package com.quarero.chamahushi.ui.fragment;

import io.rong.imlib.model.MessageContent;

public interface MessageListener {
    void onMessage(MessageContent message);
}

// Stand-in for the RongCloud IM SDK: the kit's conversation list, a ListView built in code over the
// connected user's conversations of the types named in the Uri; reloaded on resume; a tap opens the chat.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.im.ui.adapter.ConversationListAdapterEx;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Lists the connected user's conversations through the adapter, reloading them only on resume. A
 * tap opens a private or group chat; taps on other types do nothing.
 */
public class ConversationListFragment extends Fragment {
    private Uri mUri;
    private ConversationListAdapterEx mAdapter;

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setAdapter(ConversationListAdapterEx adapter) {
        mAdapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mAdapter == null) {
            mAdapter = new ConversationListAdapterEx(getActivity());
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = mAdapter.getItem(position);
                if (c.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), mAdapter.getTitle(c));
                } else if (c.getConversationType() == Conversation.ConversationType.GROUP) {
                    RongIM.getInstance().startGroupChat(getActivity(), c.getTargetId(), mAdapter.getTitle(c));
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<Conversation> shown = new ArrayList<>();
                for (Conversation c : conversations) {
                    // A type is shown when its query parameter is present, whatever its value;
                    // with no Uri set, every type is shown.
                    if (mUri == null || mUri.getQueryParameter(c.getConversationType().getName()) != null) {
                        shown.add(c);
                    }
                }
                mAdapter.setConversationList(shown);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }
}

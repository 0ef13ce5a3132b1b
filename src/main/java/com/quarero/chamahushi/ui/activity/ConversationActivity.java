/*
 * Hosts the IM conversation named by the intent's URI. It reads the title and target id from the
 * URI query and shows them in its own title bar. For group chats it adds a button that opens
 * GroupInfoActivity for that group. ActivityTask registration runs before the layout so the group
 * screens are tracked from the start.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import io.rong.imlib.model.Conversation;

/**
 * The IM kit's conversation screen (rong://<package>/conversation/<type>?targetId=&title=, as
 * RongIM.startGroupChat opens it). For a group, the title bar's right button opens the group info.
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // The group-creation screens close once the chat is open; quitting the group closes the chat.
        ActivityTask.removeGroup();
        ActivityTask.addGroup(this);
        // The layout is set only after the ActivityTask change, and before initView looks up its
        // views.
        setContentView(R.layout.activity_conversation);
        initView();
    }

    private void initView() {
        // The intent must carry the conversation URI; without it, uri is null and the reads below
        // fail.
        final Uri uri = getIntent().getData();
        final String title = uri.getQueryParameter("title");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // The last path segment is the conversation type name. A URI ending in
        // .../conversation/group matches GROUP and shows the button, while other types leave it as
        // the layout sets it.
        if (Conversation.ConversationType.GROUP.getName().equals(uri.getLastPathSegment())) {
            findViewById(R.id.rel_print).setVisibility(View.VISIBLE);
            findViewById(R.id.rel_print).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the URI's targetId as "group_id" and the shown title as
                    // "group_title".
                    startActivity(new Intent(ConversationActivity.this, GroupInfoActivity.class)
                            .putExtra("group_id", uri.getQueryParameter("targetId")).putExtra("group_title", title));
                }
            });
        }
    }
}

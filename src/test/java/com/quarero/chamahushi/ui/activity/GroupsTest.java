/*
 * Robolectric tests of group chats across several logged-in users. Groups are made through the
 * picker and creation screens, or directly with HttpRequestHelper calls. They are then listed,
 * renamed, given an avatar, pinned, muted, joined, pruned, handed over and left through the group
 * screens and ConversationActivity. Results are checked both on screen and against the server's
 * group info and member lists, and against the IM client's conversations and history. The helpers
 * set the acting user on CMHSApplication or through TestApp.as before each screen or request, so
 * the order of those calls decides whose view a test sees. Results the IM client returns by
 * callback are collected in a list and awaited with TestApp.waitUntil.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.CreateGroupBean;
import com.quarero.chamahushi.bean.GroupInfoBean;
import com.quarero.chamahushi.bean.GroupUserBean;
import com.quarero.chamahushi.bean.NewContactBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups, their chat and their management, between several users. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * A single Gson shared by the static helpers that parse raw responses into beans.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void aGroupIsCreatedFromPickedContactsWithAnAvatarAndItsChatOpens() throws Exception {
        UserBean b = TestApp.login("乙"), c = TestApp.login("丙"), me = TestApp.login("甲");
        befriend(me, b);
        befriend(me, c);
        // The IM client is connected as the creator before the group is made, so the creation
        // notice reaches the local history checked at the end.
        TestApp.connectIm(me);
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
        ListView list = select.findViewById(R.id.list_view);
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 2);
        // Tapping done with nothing picked only shows a toast.
        assertEquals("请选择好友", toastAfter(() -> click(select, R.id.tv_text)));
        tap(list, "乙");
        tap(list, "丙");
        // The done label carries the number of picked contacts in parentheses.
        assertEquals("完成(2)", text(select, R.id.tv_text));
        click(select, R.id.tv_text);
        Intent next = shadowOf(select).getNextStartedActivity();
        // The users extra is a comma-joined list of ids. It is compared as a set because the test
        // does not fix its order.
        assertEquals(new HashSet<>(Arrays.asList(b.getId() + "", c.getId() + "")),
                new HashSet<>(Arrays.asList(next.getStringExtra("users").split(","))));

        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, next).setup().get();
        // An empty group name is refused before anything is sent.
        assertEquals("群组昵称不能为空", toastAfter(() -> click(create, R.id.tv_text)));
        // The avatar is picked before the name is typed, so its upload is part of the creation
        // checked below.
        pickPicture(create, R.id.img_Group_portrait);
        type(create, R.id.create_groupname, "钢材群");
        click(create, R.id.tv_text);
        Intent open = TestApp.waitForStarted(create);
        ConversationActivity chat = openChat(open);
        assertEquals("钢材群", text(chat, R.id.tv_title));
        // Opening the chat finishes both the picker and the creation screen.
        assertTrue(select.isFinishing() && create.isFinishing());
        String id = Uri.parse(open.getDataString()).getQueryParameter("targetId");
        GroupInfoBean info = info(me, id);
        assertEquals(me.getId(), info.uid);
        // The uploaded avatar is stored as a URL under the backend's uploads path.
        assertTrue(info.group_avatar.startsWith(TestApp.backend().base + "uploads/"));
        assertEquals(new HashSet<>(Arrays.asList(me.getId(), b.getId(), c.getId())), new HashSet<>(members(me, id)));

        // The new chat's only line is the creation notice, which carries the creator's id as its
        // sender.
        assertEquals(Arrays.asList("甲创建了群组"), shown(chat));
        Message notice = history(id).get(0);
        assertEquals(String.valueOf(me.getId()), notice.getContent().getUserInfo().getUserId());
    }

    @Test
    public void aGroupOpensWithTheMembersWhoJoinedWhenOneJoinFails() {
        UserBean b = TestApp.login("乙"), me = TestApp.login("甲");
        TestApp.connectIm(me);
        // The second picked contact's account is gone from the server.
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent().putExtra("users", b.getId() + ",999999")).setup().get();
        type(create, R.id.create_groupname, "少一人群");
        // The failed join shows its toast, but creation goes on and the chat still opens with the
        // members who did join.
        assertEquals("用户不存在", toastAfter(() -> click(create, R.id.tv_text)));
        String id = Uri.parse(TestApp.waitForStarted(create).getDataString()).getQueryParameter("targetId");
        assertEquals(new HashSet<>(Arrays.asList(me.getId(), b.getId())), new HashSet<>(members(me, id)));
    }

    @Test
    public void fromAChatThePeerStartsPickedForTheNewGroup() {
        UserBean peer = TestApp.login("乙"), c = TestApp.login("丙"), me = TestApp.login("甲");
        befriend(me, peer);
        befriend(me, c);
        // The "id" extra names the chat peer, whose row must start ticked. The wait covers both
        // the row count and the tick.
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class,
                new Intent().putExtra("id", String.valueOf(peer.getId()))).setup().get();
        ListView list = select.findViewById(R.id.list_view);
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 2 && ticked(list, "乙"));
        tap(list, "丙");
        // The count includes the pre-ticked peer, so one tap makes two.
        assertEquals("完成(2)", text(select, R.id.tv_text));
        click(select, R.id.tv_text);
        assertEquals(new HashSet<>(Arrays.asList(peer.getId() + "", c.getId() + "")),
                new HashSet<>(Arrays.asList(shadowOf(select).getNextStartedActivity().getStringExtra("users").split(","))));
    }

    @Test
    public void myGroupsListTheGroupsIAmInAndOpenTheirChat() {
        UserBean owner = TestApp.login("群主"), me = TestApp.login("成员");
        String id = group(owner, "五金群", me);
        // A second group without the member must not show up in the member's list.
        group(owner, "别的群");
        CMHSApplication.getInstances().setUserBean(me);
        TestApp.connectIm(me);
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        // Waits for exactly one row, which shows that only the member's group is listed.
        View row = row(groups.findViewById(R.id.recycler), 0, 1);
        assertEquals("五金群", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        row.findViewById(R.id.item).performClick();
        Intent open = shadowOf(groups).getNextStartedActivity();
        ConversationActivity chat = openChat(open);
        assertEquals("五金群", text(chat, R.id.tv_title));
        // Sends through the chat's own input bar rather than the IM client.
        send(chat, "有货吗");
        TestApp.waitUntil(() -> shown(chat).contains("有货吗"));
        // The title bar action opens group info with the group's id and title as extras.
        click(chat, R.id.rel_print);
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(id, info.getStringExtra("group_id"));
        assertEquals("五金群", info.getStringExtra("group_title"));

        CMHSApplication.getInstances().setUserBean(owner);
        TestApp.connectIm(owner);
        // Reopening the same Intent as the owner shows the member's message.
        assertEquals(Arrays.asList("有货吗"), shown(openChat(open)));
    }

    @Test
    public void groupInfoShowsTheNameAndMembersWithTheOwnersTiles() {
        UserBean owner = TestApp.login("群主"), a = TestApp.login("甲"), b = TestApp.login("乙");
        String id = group(owner, "电子群", a, b);
        GroupInfoActivity info = groupInfo(owner, id, "电子群");
        // The title appends the member count. The owner plus two members gives 3.
        assertEquals("电子群(3)", text(info, R.id.tv_title));
        assertEquals("电子群", text(info, R.id.group_name));
        RecyclerView grid = info.findViewById(R.id.recycler);
        // The owner's grid holds 5 items: the 3 members followed by two tiles, add and remove.
        assertEquals("群主", ((TextView) row(grid, 0, 5).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.transfer_group_layout).getVisibility());

        GroupInfoActivity seenByMember = groupInfo(a, id, "电子群");
        // A member sees 4 items, the 3 members plus only the add tile, and has no transfer entry.
        assertEquals(4, ((RecyclerView) seenByMember.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, seenByMember.findViewById(R.id.transfer_group_layout).getVisibility());
    }

    @Test
    public void onlyTheOwnerRenamesTheGroup() {
        UserBean owner = TestApp.login("群主"), a = TestApp.login("甲");
        String id = group(owner, "旧名", a);
        GroupInfoActivity info = groupInfo(owner, id, "旧名");
        click(info, R.id.group_name_layout);
        // The rename dialog opens filled with the current name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.group_name_edit);
        assertEquals("旧名", name.getText().toString());
        name.setText("新名");
        dialog.findViewById(R.id.tv_confim).performClick();
        TestApp.waitUntil(() -> text(info, R.id.tv_title).equals("新名(2)"));
        assertEquals("新名", info(owner, id).group_name);

        click(groupInfo(a, id, "新名"), R.id.group_name_layout);
        // A member's tap only shows the refusal dialog.
        assertEquals("只有群主可以修改群组名称", dialogText());
        // The server refuses a direct rename by a member too. Failed requests come back as "fail:
        // " followed by the message.
        assertEquals("fail: 只有群主可以修改群组信息", call(a, cb -> HttpRequestHelper.refreshGroup(
                params("token", a.getToken(), "group_id", id, "group_name", "抢名", "group_avatar", ""), cb)));
    }

    @Test
    public void onlyTheOwnerChangesTheGroupAvatarWhichIsUploaded() throws Exception {
        UserBean owner = TestApp.login("群主"), a = TestApp.login("甲");
        String id = group(owner, "图群", a);
        pickPicture(groupInfo(owner, id, "图群"), R.id.group_head_layout);
        // The avatar upload finishes out of step with the tap, so the test waits for the server's
        // avatar field to be filled.
        TestApp.waitUntil(() -> !info(owner, id).group_avatar.isEmpty());
        GroupInfoBean changed = info(owner, id);
        assertTrue(changed.group_avatar.startsWith(TestApp.backend().base + "uploads/"));
        // Changing the avatar leaves the name untouched.
        assertEquals("图群", changed.group_name);

        click(groupInfo(a, id, "图群"), R.id.group_head_layout);
        assertEquals("只有群主可以修改群组头像", dialogText());
    }

    @Test
    public void tapsOnTheGroupInfoDoNothingWhileItIsNotLoaded() {
        TestApp.login("群主");
        // The group id names no group, so the info never loads and every tap below must open
        // neither a dialog nor a screen.
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("group_id", "999999").putExtra("group_title", "没有的群")).setup().get();
        click(info, R.id.quit);
        click(info, R.id.group_head_layout);
        click(info, R.id.group_name_layout);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void eachTapOnPinAndMuteSendsTheNewValue() {
        UserBean owner = TestApp.login("群主");
        String id = group(owner, "置顶群");
        TestApp.connectIm(owner);
        // Sending a message gives the IM client a conversation for the group whose pin and mute
        // state can be read back.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, id, TextMessage.obtain("早"), null, null, null);
        GroupInfoActivity info = groupInfo(owner, id, "置顶群");
        // Each tap flips one setting, and each state is confirmed in the IM client before the next
        // tap.
        click(info, R.id.is_top);
        TestApp.waitUntil(() -> conversation(id).isTop());
        click(info, R.id.is_top);
        TestApp.waitUntil(() -> !conversation(id).isTop());
        click(info, R.id.is_disable);
        TestApp.waitUntil(() -> conversation(id).getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        click(info, R.id.is_disable);
        TestApp.waitUntil(() -> conversation(id).getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY);
    }

    @Test
    public void membersInviteContactsAndWhoIsInTheGroupStaysTicked() {
        UserBean me = TestApp.login("我"), a = TestApp.login("甲"), c = TestApp.login("丙");
        befriend(me, a);
        befriend(me, c);
        String id = group(me, "邀请群", a);
        TestApp.connectIm(me);
        GroupInfoActivity info = groupInfo(me, id, "邀请群");
        // With two members the owner's grid is me, the other member, the add tile and the remove
        // tile, so position 2 is the add tile.
        row(info.findViewById(R.id.recycler), 2, 4).performClick();
        Intent add = shadowOf(info).getNextStartedActivity();
        assertEquals(id, add.getStringExtra("group_id"));
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class, add).setup().get();
        ListView list = select.findViewById(R.id.list_view);
        // A contact who is already a member shows ticked when the picker opens.
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 2 && ticked(list, "甲"));
        tap(list, "甲");
        tap(list, "丙");
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticked(list, "甲") && ticked(list, "丙"));
        click(select, R.id.tv_text);
        TestApp.waitUntil(select::isFinishing);
        assertEquals(new HashSet<>(Arrays.asList(me.getId(), a.getId(), c.getId())), new HashSet<>(members(me, id)));
        // The newest history message is the invite notice, and it names only the newly added
        // contact.
        assertEquals("我邀请丙加入了群组", ((InformationNotificationMessage) history(id).get(0).getContent()).getMessage());
    }

    @Test
    public void theOwnerRemovesTheTickedMembers() {
        UserBean owner = TestApp.login("群主"), a = TestApp.login("甲"), b = TestApp.login("乙");
        String id = group(owner, "删人群", a, b);
        TestApp.connectIm(owner);
        GroupInfoActivity info = groupInfo(owner, id, "删人群");
        // With three members, position 4 in the owner's grid is the remove tile.
        row(info.findViewById(R.id.recycler), 4, 5).performClick();
        DelGroupMebActivity del = Robolectric.buildActivity(DelGroupMebActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView list = del.findViewById(R.id.recycler);
        // The removal list shows the two members and not the owner.
        row(list, 0, 2);
        click(del, R.id.rel_print); // nothing ticked: nothing happens
        assertFalse(del.isFinishing());
        // Ticks the row whose name matches instead of relying on row order.
        for (int i = 0; i < 2; i++) {
            View member = row(list, i, 2);
            if (((TextView) member.findViewById(R.id.list_item_tv_name)).getText().toString().equals("甲")) {
                member.performClick();
            }
        }
        click(del, R.id.rel_print);
        TestApp.waitUntil(del::isFinishing);
        assertEquals(new HashSet<>(Arrays.asList(owner.getId(), b.getId())), new HashSet<>(members(owner, id)));
        // The newest history message is the removal notice naming the removed member.
        assertEquals("群主将甲移出了群组", ((InformationNotificationMessage) history(id).get(0).getContent()).getMessage());
    }

    @Test
    public void aTickedMemberKeepsTheTickAloneWhenTheRowsAreScrolled() {
        UserBean owner = TestApp.login("群主");
        UserBean[] others = newUsers(16);
        String id = group(owner, "长群", others);
        // Sets the acting user for the removal screen's requests only, without setting it on
        // CMHSApplication.
        TestApp.as(owner);
        DelGroupMebActivity del = Robolectric.buildActivity(DelGroupMebActivity.class,
                new Intent().putExtra("group_id", id)).setup().get();
        RecyclerView list = del.findViewById(R.id.recycler);
        View first = row(list, 0, 16);
        String ticked = ((TextView) first.findViewById(R.id.list_item_tv_name)).getText().toString();
        first.performClick();
        // Scrolls in small steps to the bottom so that rows are recycled. A tick kept on a reused
        // view would then show on the wrong member.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 20);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View member = list.getChildAt(i);
            String name = ((TextView) member.findViewById(R.id.list_item_tv_name)).getText().toString();
            // Each visible row must be selected only if its name is the one ticked, and the
            // assertion message names the row.
            assertEquals(name, name.equals(ticked), member.findViewById(R.id.select_icon).isSelected());
        }
    }

    @Test
    public void theOwnerHandsTheGroupToAMemberAndLosesTheOwnersRights() {
        UserBean owner = TestApp.login("群主"), a = TestApp.login("甲"), b = TestApp.login("乙");
        String id = group(owner, "转让群", a, b);
        GroupInfoActivity info = groupInfo(owner, id, "转让群");
        // For the owner, quitting leads to choosing a new owner instead of leaving.
        click(info, R.id.quit);
        assertEquals(GroupOwnerActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        click(info, R.id.transfer_group_layout);
        GroupOwnerActivity choose = Robolectric.buildActivity(GroupOwnerActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ListView list = choose.findViewById(R.id.list_view);
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (((GroupUserBean) list.getAdapter().getItem(i)).name.equals("甲")) {
                // Taps the row whose bean has the wanted name, which opens the confirmation dialog
                // checked next.
                shadowOf(list).performItemClick(i);
            }
        }
        assertEquals("确定更换甲为群主,您将失去群主权限?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confim).performClick();
        TestApp.waitUntil(choose::isFinishing);
        assertEquals(a.getId(), info(owner, id).uid);

        GroupInfoActivity after = groupInfo(owner, id, "转让群");
        // The former owner now sees the member view: 3 members plus the add tile.
        assertEquals(4, ((RecyclerView) after.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, after.findViewById(R.id.transfer_group_layout).getVisibility());
        // The server now refuses a transfer by the former owner and refuses to let the new owner
        // quit before handing the group on.
        assertEquals("fail: 只有群主可以转让群组", call(owner, cb -> HttpRequestHelper.groupOwner(
                params("token", owner.getToken(), "user_id", owner.getId(), "group_id", id), cb)));
        assertEquals("fail: 请先转让群主", call(a, cb -> HttpRequestHelper.quitGroup(
                params("user_id", a.getId(), "group_id", id), cb)));
    }

    @Test
    public void aMemberQuitsAfterConfirmingAndTheGroupEndsWithItsLastMember() {
        UserBean owner = TestApp.login("群主"), a = TestApp.login("甲");
        String id = group(owner, "退群", a);
        CMHSApplication.getInstances().setUserBean(a);
        TestApp.connectIm(a);
        // The message gives the member's IM client a conversation for the group, whose removal is
        // checked after quitting.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, id, TextMessage.obtain("再见"), null, null, null);
        ConversationActivity chat = openChat(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.quarero.chamahushi/conversation/group?targetId=" + id + "&title=退群")));
        GroupInfoActivity info = groupInfo(a, id, "退群");
        click(info, R.id.quit);
        assertEquals("确定退出群组?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confim).performClick();
        TestApp.waitUntil(info::isFinishing);
        // Quitting also finishes the open chat, and the conversation helper then gets null from
        // the IM client.
        assertTrue(chat.isFinishing());
        assertNull(conversation(id));
        assertEquals("[]", call(a, HttpRequestHelper::getMyGroup));
        assertEquals(Arrays.asList(owner.getId()), members(owner, id));

        GroupInfoActivity last = groupInfo(owner, id, "退群");
        // Once the owner is the last member, confirming the quit ends the group, and the server
        // then reports it as missing.
        click(last, R.id.quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confim).performClick();
        TestApp.waitUntil(() -> call(owner, cb -> HttpRequestHelper.getGroupInfo(id, cb)).equals("fail: 群组不存在"));
    }

    @Test
    public void allMembersShowOnTheMembersScreenWhileTheInfoShowsEight() {
        UserBean owner = TestApp.login("群主");
        UserBean[] others = newUsers(9);
        String id = group(owner, "大群", others);
        GroupInfoActivity info = groupInfo(owner, id, "大群");
        assertEquals("大群(10)", text(info, R.id.tv_title));
        // With 10 members the info grid holds 10 items: eight member tiles plus the owner's two
        // tiles.
        assertEquals(10, ((RecyclerView) info.findViewById(R.id.recycler)).getAdapter().getItemCount());
        click(info, R.id.more_member);
        GroupMemberActivity all = Robolectric.buildActivity(GroupMemberActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView grid = all.findViewById(R.id.recycler);
        // The full grid holds the 10 members plus two tiles. The owner sits at position 0 and the
        // members 成员0 to 成员8 at positions 1 to 9, so position 9 is 成员8.
        assertEquals("成员8", ((TextView) row(grid, 9, 12).findViewById(R.id.name)).getText().toString());
    }

    // ---- helpers ----

    /** This many new users, named 成员0, 成员1 and so on. */
    private static UserBean[] newUsers(int count) {
        UserBean[] members = new UserBean[count];
        for (int i = 0; i < count; i++) {
            members[i] = TestApp.login("成员" + i);
        }
        return members;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The lines of the chat's message list. */
    private static List<String> shown(ConversationActivity chat) {
        // The message list is the first child of the conversation container, and its adapter items
        // are read as strings.
        ListView list = (ListView) ((ViewGroup) chat.findViewById(R.id.conversation)).getChildAt(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add((String) list.getAdapter().getItem(i));
        }
        return lines;
    }

    private static GroupInfoActivity groupInfo(UserBean as, String id, String title) {
        // The screen takes its user from CMHSApplication, so that user must be set before the
        // screen is built.
        CMHSApplication.getInstances().setUserBean(as);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("group_id", id).putExtra("group_title", title)).setup().get();
        // The title extra has no count, so a closing parenthesis shows that the member count has
        // arrived.
        TestApp.waitUntil(() -> text(info, R.id.tv_title).endsWith(")"));
        return info;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt)).getText().toString();
    }

    private static Conversation conversation(String groupId) {
        // A list collects the callback's result. When the IM client hands onSuccess no
        // conversation, null is stored and returned, which the quit test relies on.
        List<Conversation> result = new ArrayList<>();
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId,
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        result.add(conversation);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        TestApp.waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    /** Types the text into the chat's field and sends it. */
    private static void send(ConversationActivity chat, String text) {
        // The input bar is the second child of the conversation container: the text field is its
        // first child and the send button its second.
        ViewGroup bar = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.conversation)).getChildAt(1);
        ((TextView) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
    }

    /** Waits for the list to hold count rows and gives the row at this position. */
    private static View row(RecyclerView list, int position, int count) {
        // Waits for the exact item count first, so the holder is looked up only after the adapter
        // has all its rows.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == count);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean ticked(ListView list, String name) {
        // ListView children cover only the visible rows, so the adapter position is shifted by the
        // first visible position.
        View row = list.getChildAt(position(list, name) - list.getFirstVisiblePosition());
        return row.findViewById(R.id.select_icon).isSelected();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((PersonBean) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        // A missing name fails the test with the name in the message.
        throw new AssertionError("no row " + name);
    }

    /** Taps the list row of the person with this name. */
    private static void tap(ListView list, String name) {
        shadowOf(list).performItemClick(position(list, name));
    }

    /** Taps the picture view, picks the gallery in the sheet and hands back a picture file. */
    private static void pickPicture(Activity activity, int view) throws Exception {
        click(activity, view);
        // The sheet's phone button chooses the gallery, and the pick Intent it starts is answered
        // below.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // A 20 by 20 PNG in a temporary file is returned as the picked image's URI.
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The kit's Intent must reach the app's conversation screen through the manifest. */
    private static ConversationActivity openChat(Intent open) {
        // Resolving through the package manager checks the manifest's Intent filter before the
        // screen is built from the same Intent.
        ResolveInfo screen = CMHSApplication.getInstances().getPackageManager().resolveActivity(open, 0);
        assertEquals(ConversationActivity.class.getName(), screen.activityInfo.name);
        return Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
    }

    private static List<Message> history(String groupId) {
        List<List<Message>> result = new ArrayList<>();
        // The tests read index 0 of the returned list as the most recent message.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP, groupId, -1, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        result.add(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        TestApp.waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    private static HashMap<String, Object> params(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments alternate key, value. An odd count ends in an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Runs one of the app's requests as this user. */
    private static String call(UserBean as, Consumer<OKHttpCallBack> request) {
        // Switches the requesting user first. The result is the raw response, or "fail: " followed
        // by the message.
        TestApp.as(as);
        return TestApp.call(request);
    }

    /** a asks b to be a contact and b accepts, through the app's own calls. */
    private static void befriend(UserBean a, UserBean b) {
        call(a, cb -> HttpRequestHelper.contact(String.valueOf(b.getId()), "你好", cb));
        // The second user reads their pending requests and accepts only the one from the first
        // user, then the app user is set back to the first user.
        for (NewContactBean apply : GSON.fromJson(call(b, HttpRequestHelper::newcontacts), NewContactBean[].class)) {
            if (apply.getUser_id() == a.getId()) {
                call(b, cb -> HttpRequestHelper.audit(String.valueOf(apply.getId()), "1", cb));
            }
        }
        CMHSApplication.getInstances().setUserBean(a);
    }

    /** A group of the owner with these members, made through the app's own calls. */
    private static String group(UserBean owner, String name, UserBean... members) {
        // Creates the group with the owner's token, then joins each member through the owner's
        // requests, and returns the group id as text.
        CreateGroupBean group = GSON.fromJson(call(owner, cb -> HttpRequestHelper.createGroup(
                params("token", owner.getToken(), "group_name", name), cb)), CreateGroupBean.class);
        for (UserBean m : members) {
            call(owner, cb -> HttpRequestHelper.joinGroup(params("user_id", m.getId(), "group_id", group.id), cb));
        }
        return String.valueOf(group.id);
    }

    private static GroupInfoBean info(UserBean as, String groupId) {
        return GSON.fromJson(call(as, cb -> HttpRequestHelper.getGroupInfo(groupId, cb)), GroupInfoBean.class);
    }

    private static List<Integer> members(UserBean as, String groupId) {
        List<Integer> ids = new ArrayList<>();
        // Only the user ids are kept, so callers compare membership as sets or lists of ids.
        for (GroupUserBean m : GSON.fromJson(call(as, cb -> HttpRequestHelper.usersGroup(groupId, cb)), GroupUserBean[].class)) {
            ids.add(m.user_id);
        }
        return ids;
    }
}

// Stand-in for the RongCloud IM SDK: the vendor's server and local database in one in-process store.
// A PRIVATE message is seen by its sender (target = receiver) and receiver (target = sender); any
// other type by every user under its target id. Read, deleted and conversation state is per user.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Keeps every message in one list in send order, with ids counting up from 1, so a larger id means
 * a later message. Per-user sets and the State map, keyed "user|TYPE|target", decide what each
 * user sees. Every non-private method is synchronized on the store.
 */
class MessageStore {

    private static class State {
        boolean top;
        boolean listed;
        int removedUpTo;
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
    }

    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Set<Integer>> read = new HashMap<>();
    private final Map<String, Set<Integer>> deleted = new HashMap<>();
    private final Map<String, Integer> delivered = new HashMap<>();
    private final Map<String, State> states = new HashMap<>();
    private int lastId;

    /** Stores message as sent now by sender and returns the sender's view of it. */
    synchronized Message add(String sender, Message message) {
        message.setMessageId(++lastId);
        message.setSenderUserId(sender);
        message.setSentTime(System.currentTimeMillis());
        messages.add(message);
        return view(message, sender);
    }

    /** The messages that reached user since the last call, oldest first. */
    synchronized List<Message> takeIncoming(String user) {
        List<Message> list = new ArrayList<>();
        Integer from = delivered.get(user);
        for (Message m : messages) {
            if ((from == null || m.getMessageId() > from) && visible(m, user) && !m.getSenderUserId().equals(user)) {
                list.add(view(m, user));
            }
        }
        // Marks everything up to lastId as delivered, including messages this user sent or cannot
        // see, so no message is handed out twice.
        delivered.put(user, lastId);
        return list;
    }

    /** Newest first, older than oldestId unless it is -1, at most count. */
    synchronized List<Message> history(String user, Conversation.ConversationType type, String targetId, int oldestId, int count) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message m = messages.get(i);
            if (inConversation(m, user, type, targetId) && (oldestId == -1 || m.getMessageId() < oldestId)) {
                list.add(view(m, user));
            }
        }
        return list;
    }

    synchronized void delete(String user, int[] ids) {
        for (int id : ids) {
            set(deleted, user).add(id);
        }
    }

    synchronized void setRead(String user, int messageId, boolean isRead) {
        if (isRead) {
            set(read, user).add(messageId);
        } else {
            set(read, user).remove(messageId);
        }
    }

    synchronized void clearUnread(String user, Conversation.ConversationType type, String targetId, long time) {
        for (Message m : messages) {
            if (inConversation(m, user, type, targetId) && m.getSentTime() <= time) {
                set(read, user).add(m.getMessageId());
            }
        }
    }

    /** Top ones first, then the newest first. */
    synchronized List<Conversation> conversations(String user) {
        Map<String, Message> latest = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Message m : messages) {
            if (visible(m, user)) {
                String key = key(user, m.getConversationType(), targetFor(m, user));
                latest.put(key, m);
                boolean isUnread = !m.getSenderUserId().equals(user) && !set(read, user).contains(m.getMessageId());
                unread.put(key, (unread.containsKey(key) ? unread.get(key) : 0) + (isUnread ? 1 : 0));
            }
        }
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, Message> e : latest.entrySet()) {
            State s = state(e.getKey());
            Message m = e.getValue();
            // A removed conversation comes back only when a message newer than removedUpTo
            // arrives, or when pinning sets listed again.
            if (s.listed || m.getMessageId() > s.removedUpTo) {
                list.add(new Conversation(m.getConversationType(), targetFor(m, user), view(m, user),
                        unread.get(e.getKey()), s.top, s.status));
            }
        }
        String prefix = user + "|";
        // Pinned conversations with no visible message still appear, with a null latest message
        // and a sort time of 0, so they sort after those with messages.
        for (Map.Entry<String, State> e : states.entrySet()) {
            if (e.getValue().listed && e.getKey().startsWith(prefix) && !latest.containsKey(e.getKey())) {
                String[] parts = e.getKey().split("\\|", 3);
                list.add(new Conversation(Conversation.ConversationType.valueOf(parts[1]), parts[2], null, 0,
                        e.getValue().top, e.getValue().status));
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    synchronized Conversation conversation(String user, Conversation.ConversationType type, String targetId) {
        for (Conversation c : conversations(user)) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
                return c;
            }
        }
        return null;
    }

    /** Pinning also creates the conversation, as the SDK does. */
    synchronized void setTop(String user, Conversation.ConversationType type, String targetId, boolean top) {
        State s = state(key(user, type, targetId));
        s.top = top;
        s.listed = true;
    }

    synchronized void setStatus(String user, Conversation.ConversationType type, String targetId,
                                Conversation.ConversationNotificationStatus status) {
        state(key(user, type, targetId)).status = status;
    }

    /** Drops the conversation from the list until a newer message comes; the messages stay. */
    synchronized void remove(String user, Conversation.ConversationType type, String targetId) {
        State s = state(key(user, type, targetId));
        s.top = false;
        s.listed = false;
        s.removedUpTo = lastId;
    }

    private boolean visible(Message m, String user) {
        if (set(deleted, user).contains(m.getMessageId())) {
            return false;
        }
        return m.getConversationType() != Conversation.ConversationType.PRIVATE
                || m.getSenderUserId().equals(user) || m.getTargetId().equals(user);
    }

    private boolean inConversation(Message m, String user, Conversation.ConversationType type, String targetId) {
        return m.getConversationType() == type && visible(m, user) && targetFor(m, user).equals(targetId);
    }

    private static String targetFor(Message m, String user) {
        if (m.getConversationType() == Conversation.ConversationType.PRIVATE && !m.getSenderUserId().equals(user)) {
            return m.getSenderUserId();
        }
        return m.getTargetId();
    }

    /**
     * Each caller gets a new Message built for this user's side of the conversation: the target,
     * the direction, and read as 1 for own or read messages, otherwise 0.
     */
    private Message view(Message m, String user) {
        Message v = Message.obtain(targetFor(m, user), m.getConversationType(), m.getContent());
        v.setMessageId(m.getMessageId());
        v.setSenderUserId(m.getSenderUserId());
        v.setSentTime(m.getSentTime());
        boolean mine = m.getSenderUserId().equals(user);
        v.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        v.setReceivedStatus(new Message.ReceivedStatus(mine || set(read, user).contains(m.getMessageId()) ? 1 : 0));
        return v;
    }

    private static String key(String user, Conversation.ConversationType type, String targetId) {
        return user + "|" + type.name() + "|" + targetId;
    }

    private State state(String key) {
        State s = states.get(key);
        if (s == null) {
            s = new State();
            states.put(key, s);
        }
        return s;
    }

    private static Set<Integer> set(Map<String, Set<Integer>> map, String user) {
        Set<Integer> s = map.get(user);
        if (s == null) {
            s = new HashSet<>();
            map.put(user, s);
        }
        return s;
    }
}

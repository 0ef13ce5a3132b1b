// Stand-in for the RongCloud IM SDK: a conversation of the connected user as RongIMClient's store
// sums it up (latest message, unread count, pinned, notification setting).
package io.rong.imlib.model;

/**
 * Holds a fixed snapshot with no setters, unlike the SDK's class. The sent time, latest content
 * and sender are read from the latest message, giving 0 or null when there is none.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), PUBLIC_SERVICE("public_service"),
        APP_PUBLIC_SERVICE("app_public_service"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum ConversationNotificationStatus { DO_NOT_DISTURB, NOTIFY }

    private final ConversationType conversationType;
    private final String targetId;
    private final Message latestMessage;
    private final int unreadMessageCount;
    private final boolean top;
    private final ConversationNotificationStatus notificationStatus;

    /** latestMessage is null for a conversation that holds no message yet. */
    public Conversation(ConversationType conversationType, String targetId, Message latestMessage,
                        int unreadMessageCount, boolean top, ConversationNotificationStatus notificationStatus) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
        this.top = top;
        this.notificationStatus = notificationStatus;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage == null ? null : latestMessage.getContent();
    }

    public String getSenderUserId() {
        return latestMessage == null ? null : latestMessage.getSenderUserId();
    }

    public long getSentTime() {
        return latestMessage == null ? 0 : latestMessage.getSentTime();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public boolean isTop() {
        return top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }
}

package com.evernote.messaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Organizes {@link MessageEntry} objects into groups
 *
 */
public class MessageGroup {

    private final long id;
    protected final List<MessageEntry> items;

    public MessageGroup(long id) {
        this.id = id;
        this.items = new ArrayList<MessageEntry>();
    }

    /**
     * Each group takes size+1 flat positions: a header first, then its items. Headers and
     * out-of-range positions give null. For example, with groups of sizes 2 and 1, position 3 is
     * the second header and position 4 is that group's first item.
     */
    public static MessageEntry getItemAt(List<MessageGroup> groups, int location) {
        if (location < 0) {
            return null;
        }

        MessageGroup containingGroup = null;
        // Set up our initial search offset, and start searching groups
        int currentOffset = location;
        for (MessageGroup group : groups) {
            // Does this group contain our location?
            if (currentOffset < (group.items.size() + 1)) {
                containingGroup = group;
                break;
            } else {
                // No? Onto the next one.
                currentOffset -= (group.items.size() + 1);
            }
        }

        // We found the right group...
        if ((containingGroup != null) && (currentOffset != 0)) {
            return containingGroup.items.get(currentOffset - 1);
        } else {
            return null;
        }
    }

    /**
     * Counts one header row per group, plus its items.
     */
    public static int countItems(List<MessageGroup> groups) {
        int result = 0;

        for (MessageGroup group : groups) {
            result += group.items.size() + 1;
        }

        return result;
    }

    public static boolean hasNextItemAt(List<MessageGroup> groups, int location) {
        return isMovableTo(groups, location, 1, true);
    }

    public static boolean hasPreviousItemAt(List<MessageGroup> groups, int location) {
        return isMovableTo(groups, location, -1, true);
    }

    /**
     * A move is allowed only between two non-header positions from the same sender. When validate
     * is set, both entries must also be messages rather than changes.
     */
    private static boolean isMovableTo(List<MessageGroup> groups, int current, int delta, boolean validate) {
        if (groups == null) {
            return false;
        }

        if (current < 0) {
            return false;
        }

        if (current + delta < 0) {
            return false;
        }

        int totalGroupItems = countItems(groups);

        // If either the from or to items are before the first item or after the last item, they're not movable
        if (current >= totalGroupItems || current + delta >= totalGroupItems) {
            return false;
        }

        MessageEntry currentItem = getItemAt(groups, current);
        if (currentItem == null) {
            return false;
        }

        if (validate && currentItem.getMessage() == null) {
            return false;
        }

        MessageEntry nextItem = getItemAt(groups, current + delta);
        if (nextItem == null) {
            return false;
        }

        if (validate && nextItem.getMessage() == null) {
            return false;
        }

        // Items from different senders are not movable to each other.
        if (currentItem.getSenderId() != nextItem.getSenderId()) {
            return false;
        }

        return true;
    }

    public long getId() {
        return id;
    }

}

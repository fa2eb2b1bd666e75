package app.tags;

import android.database.Cursor;

import com.evernote.client.BaseAccount;
import com.evernote.provider.TagUtil;
import com.evernote.ui.helper.TagNoteCountList.TagEntry;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps a tag cursor and can present it as a tree. In tree mode only the current list is
 * traversed: the root tags, or the direct children of the selected tag.
 * 
 *  root1
 *  	tag12
 *  root2
 *  	tag21
 *  		tag211
 *  
 *  if we select root1, the Cursor will traverse the children of root1:
 *  
 *  tag12
 */
public class TagCursor {
    protected static final Logger2 LOG = new Logger2(TagCursor.class.getSimpleName(), null);
    
    private Cursor cursor = null;
    private int count = 0, position = -1;
    
	private List<TagNode> currentList;
    private boolean treeMode = false, childFlag;
    private TagNode selectedNode;
    private TagCursor childCursor, pendingChild;
    private HashMap<String, TagNode> nodeMap = null;
    private List<TagNode> rootList = null;

    /**
     * The argument is ignored; the cursor starts empty until setCursor is called.
     */
    public TagCursor(int i) {
    }

    /**
     * Rows are read by column index: 1 name, 2 guid, 3 parent guid. A child can come before its
     * parent, so the parent is created with position -1 and given its row when that row is
     * reached. A parent guid that never appears as a row keeps -1. With no cursor, the earlier
     * tree is kept.
     */
    private void buildTagTree() {
        long time = System.currentTimeMillis();
        if (cursor != null) {
        	// get the count of rows; if none, our work here is done.  
            int count = cursor.getCount();

            HashMap<String, TagNode> map = new HashMap<String, TagNode>(count);
            ArrayList<TagNode> list = new ArrayList<TagNode>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String guid = cursor.getString(2);
                String parentGuid = cursor.getString(3);
                TagNode node = map.get(guid);
                if (node == null) {
                	// node not in map, so add new node
                    node = new TagNode(guid, i);
                    map.put(guid, node);
                } else {
                	// node was created earlier as a placeholder parent; record its real position.
                    node.cursorPosition = i;
                }
                if (parentGuid == null) {
                	// add all nodes without a parent guid to the root list
                    list.add(node);
                } else {
                	// nodes with parents populate parent nodes children.
                    TagNode parentNode = (TagNode) map.get(parentGuid);
                    if (parentNode == null) {
                    	// child node's parent not in map yet, so, make one and then add
                        parentNode = new TagNode(parentGuid, -1);
                        map.put(parentGuid, parentNode);
                    }
                    if (parentNode.children == null) {
                        parentNode.children = new ArrayList<TagNode>(1);
                    }
                    parentNode.children.add(node);
                }
            }
            rootList = list;
            nodeMap = map;
        }
        LOG.info("Time to build tag tree: " + (System.currentTimeMillis() - time), null);
    }

    /**
     * Drops the child cursor, so later moves index the current list again.
     */
    public void resetPosition() {
        if (childCursor != null) {
            childCursor.close();
            childCursor = null;
        }
        childFlag = false;
        position = -1;
    }

    public void close() {
    	// close this cursor and the child cursor
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }   
        
        if (childCursor != null) {
            childCursor.close();
            childCursor = null;
        }
        if (pendingChild != null) {
            pendingChild.close();
            pendingChild = null;
        }
        position = -1;
    }

    /**
     * Replaces the child cursor with the result of the last fetchChildren call. Without a fetch
     * since the last advance, this sets it to null.
     */
    public void advanceChild() {     
    	// close this childCursor if it exists
    	if (childCursor != null)
    		childCursor.close();
    	
    	// set the childCursor to the pendingChild; the pending
    	// child is only set by fetchChildren(BaseAccount, String, boolean).
        childCursor = pendingChild;
        
        // clear out the pendingChild now that it has been used
        pendingChild = null;
        
        // reset the position; so, you have to call moveTo() if
        // you want to do anything useful.
        position = -1;
    }

    /**
     * Requires a valid position from moveTo. With no child cursor, the size comes from the current
     * list. Otherwise it looks up the current row's guid, and an unknown guid gives 0.
     */
    public int getChildCount() {
        int count = 0;
        // in treeMode, looks for a child list, then sizes it. 
        if (treeMode) {
            if (childFlag) {
            	throw null;
            }
            
            if (childCursor == null) {
            	// get the children (if any) of the node at the current position and size them. 
                List<TagNode> list = ((TagNode) currentList.get(position)).children;
                if (list != null) {
                    count = list.size();
                }
            } else {
            	// get the node of the current tag from the map of all nodes and size its
            	// children - note that the size might be 0.
                TagNode node = (TagNode) nodeMap.get(this.getGuid());
                if (node != null) {
                    count = (node.children == null ? 0 : node.children.size());
                }
            }
        }
        return count;
    }

    /**
     * With a child cursor and no selected tag, the count follows the child cursor. Otherwise it is
     * the current list size, 0 when there is none. Outside tree mode it returns the value from
     * setCount.
     */
    public int getCount() {
    	if (treeMode) {
            if (childCursor != null && selectedNode == null) {
                return childCursor.getCount();
            }
            return currentList == null ? 0 : currentList.size();
        } else
            return count;
    }

    public int getId() {
        if (childFlag) {
            throw null;
        }
        return cursor.getInt(0);
    }

    public String getGuid() {
        if (childFlag) {
            throw null;
        }
        return cursor.getString(2);
    }

    public String getName() {
        if (childFlag) {
        	throw null;
        }
        return cursor.getString(1);
    }

    public int getSortWeight() {
        if (childFlag) {
        	throw null;
        }
        return cursor.getInt(4);
    }
 
    public String getExtra() {
        if (childFlag) {
        	throw null;
        }
        return cursor.getString(5);
    }

    public String getParentGuid() {
    	// get parent guid from the cursor; null when there is no cursor.
    	if (cursor != null)
    		return cursor.getString(3);  
    	else
    		return null;
    }

    /**
     * Reads the selected tag's name and then moves the cursor back. If the selected tag has
     * position -1, the move fails and null is returned.
     */
    public String getSelectedParentName() {
        if (selectedNode == null) {
            return null;
        }
        int position = cursor.getPosition();    	
        if (cursor.moveToPosition(selectedNode.cursorPosition)) {
        	// get the name of the currently selected parent node, give it to the call, then
        	// move back.  
            String name = cursor.getString(1);
            cursor.moveToPosition(position);
            return name;
        }
        
        return null;
    }

    /**
     * Reads the tag's row and restores the earlier position in finally. Restoring is skipped when
     * the cursor was before the first row.
     */
    public TagEntry getTagInfo(String tagGuid) {
        if (tagGuid == null || nodeMap == null) {
            return null;
        }
        TagNode node = (TagNode) nodeMap.get(tagGuid);
        if (node == null || cursor == null) {
            return null;
        }
        int currentPosition = cursor.getPosition();
        if (cursor.moveToPosition(node.cursorPosition)) {
            try {
                TagEntry tagEntry = new TagEntry(this.getName(), this.getGuid(), this.getSortWeight(), this
                        .getParentGuid());
                return tagEntry;
            } finally {
                if (currentPosition >= 0) {
                    cursor.moveToPosition(currentPosition);
                }
            }
        }
        return null;
    }

    public boolean isSelectionRoot() {
        return !treeMode ? true : selectedNode == null;
    }

    public boolean isFirst() {
        if (treeMode) {
            return position == 0;
        } else {
            return cursor.isFirst();
        }
    }

    public boolean isLast() {
        if (treeMode) {
            // With no child cursor and no current list, this throws on currentList.size().
            return childCursor != null && selectedNode == null ? childCursor.isLast() : currentList.size() - 1 == position;
        } else {
            return cursor.isLast();
        }
    }

    public boolean hasCursor() {
        return cursor != null;
    }

    /**
     * The search runs under the account's TagUtil lock. The result becomes visible only after
     * advanceChild.
     */
    public void fetchChildren(BaseAccount account, String tagName, boolean isLinked) throws Exception {
        TagUtil tagUtil = account.getTagUtil();
        TagCursor child;
        synchronized (tagUtil) {
        	// look up the tags; they become the child cursor on advanceChild()
            child = tagUtil.searchTags(tagName, 1, isLinked, false);
        }
        if (pendingChild != null) {
            pendingChild.close();
        }
        pendingChild = child;
    }

    /**
     * Translates a list position into a row of the underlying cursor. In tree mode this goes
     * through the current list, or through the child cursor's guid mapped back with nodeMap.
     * Position is reset first, so any failure leaves it at -1.
     */
    public boolean moveTo(int position) {
        if (this.position == position) {
            return true;
        }
        int i = position;
        this.position = -1;
        childFlag = false;
        if (treeMode) {
            if (childCursor == null) {
            	// no child cursor: the position indexes into the current list.
                if (position < 0 || position >= currentList.size()) {
                    return false;
                }
                i = currentList.get(position).cursorPosition;
            } else if (selectedNode != null) {
            	// a tag is selected: the position indexes into its children (the current list).
                if (position < 0 || position >= currentList.size()) {
                    return false;
                }
                i = currentList.get(position).cursorPosition;
            } else if (childCursor.moveTo(position)) {
            	// follow the child cursor and find the same tag in this cursor.
                String guid = childCursor.getGuid();
                if (guid == null) {
                    return false;
                }
                TagNode node = (TagNode) nodeMap.get(guid);
                if (node == null) {
                    if (node != null) {
                        childFlag = true;
                        throw null;
                    }
                    return false;
                }
                i = node.cursorPosition;
            } else {
                return false;
            }
        }
        // Outside tree mode the position is used directly as the row index.
        if (cursor != null && cursor.moveToPosition(i)) {
            if (!childFlag) {
                this.position = position;
            }
            return true;
        }
        android.support.v4.media.b_2.logWarn("cursor could not be moved to pos:", position, LOG, null);
        return false;
    }

    /**
     * Moves the cursor to each node's row for logging, then returns it to its earlier row.
     */
    public void dumpTag(String guid) {
        if (nodeMap != null) {
            TagNode node = (TagNode) nodeMap.get(guid);
            if (node != null) {
                int pos = cursor.getPosition();
                cursor.moveToPosition(node.cursorPosition);
                String name = this.getName();
                LOG.debug(node + " name=" + name, null);
                if (node.children != null) {
                    for (TagNode child : node.children) {
                        cursor.moveToPosition(child.cursorPosition);
                        name = this.getName();
                        LOG.debug(child + " name=" + name, null);
                    }
                }
                cursor.moveToPosition(pos);
            }
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Outside tree mode, no tree is rebuilt. In tree mode the tree is rebuilt and currentList is
     * reset to the root list.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        this.selectedNode = null;
        if (this.treeMode) {
            this.buildTagTree();
            this.currentList = this.rootList;
        }
        this.position = -1;
    }

    /**
     * Entering tree mode builds the tree from the current cursor and starts at the root list.
     * Leaving it drops the tree.
     */
    public void setTreeMode(boolean treeMode) {
        if (treeMode != this.treeMode) {
            if (treeMode) {
                this.selectedNode = null;
                this.nodeMap = null;
                this.buildTagTree();
                this.currentList = this.rootList;
            } else {
                this.selectedNode = null;
                this.nodeMap = null;
                this.rootList = null;
            }

            this.position = -1;
            this.treeMode = treeMode;
        }
    }

    /**
     * TagNode and TagEntry are different types, so equals never matches and the selection is
     * always redone. A guid missing from nodeMap makes selectedNode null and throws on children.
     */
    public void selectTag(TagEntry tag) {
        if (this.selectedNode == null || !this.selectedNode.equals(tag)) {
            if (tag == null) {
                this.selectedNode = null;
                this.currentList = this.rootList;
            } else {
                this.selectedNode = (TagNode) this.nodeMap.get(tag.guid);
                this.currentList = this.selectedNode.children;
            }

            this.position = -1;
        }
    }

    /**
     * cursorPosition is -1 for a parent referenced by a child but not yet seen as a row.
     */
    static class TagNode {
        String guid;
        int cursorPosition;
        List<TagNode> children;

        public TagNode(String guid, int cursorPosition) {
            this.guid = guid;
            this.cursorPosition = cursorPosition;
        }

        @Override
        public String toString() {
            return "TTI: guid=" + this.guid + " pos=" + this.cursorPosition + " children=" +
                    (this.children == null ? 0 : this.children.size());
        }
    }
}

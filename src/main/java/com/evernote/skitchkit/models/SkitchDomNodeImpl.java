package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.annotation.AnnotationColor;

/**
 * Base node: holds a guid and a list of children (a plain node is a layer).
 */
public class SkitchDomNodeImpl implements SkitchDomNode {

    public static final String TYPE_LAYER = "Layer";

    private String mGuid;
    private String mType;
    private CopyOnWriteArrayList<SkitchDomNode> mChildren;

    public SkitchDomNodeImpl() {
        this(TYPE_LAYER);
    }

    protected SkitchDomNodeImpl(String type) {
        mType = type;
        mGuid = UUID.randomUUID().toString();
        if (TYPE_LAYER.equals(type)) {
            mChildren = new CopyOnWriteArrayList<>();
        }
    }

    @Override
    public CopyOnWriteArrayList<SkitchDomNode> getChildren() {
        return mChildren;
    }

    public void setChildren(CopyOnWriteArrayList<SkitchDomNode> children) {
        mChildren = children;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public AnnotationColor getColor() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return !TYPE_LAYER.equals(mType);
    }

    @Override
    public String getGuid() {
        return mGuid;
    }

    @Override
    public void setGuid(String guid) {
        mGuid = guid;
    }

    public void setGuid(UUID guid) {
        mGuid = guid == null ? null : guid.toString();
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    /** Removes the node from this node's children or from any descendant's. */
    public boolean removeDescendant(SkitchDomNode node) {
        if (mChildren == null || node == null) {
            return false;
        }
        if (mChildren.remove(node)) {
            return true;
        }
        for (SkitchDomNode child : mChildren) {
            if (child instanceof SkitchDomNodeImpl && ((SkitchDomNodeImpl) child).removeDescendant(node)) {
                return true;
            }
        }
        return false;
    }

    /** True when the node is this node or one of its descendants. */
    public boolean containsDescendant(SkitchDomNode node) {
        if (node == this) {
            return true;
        }
        if (mChildren == null) {
            return false;
        }
        for (SkitchDomNode child : mChildren) {
            if (child == node || (child instanceof SkitchDomNodeImpl && ((SkitchDomNodeImpl) child).containsDescendant(node))) {
                return true;
            }
        }
        return false;
    }
}

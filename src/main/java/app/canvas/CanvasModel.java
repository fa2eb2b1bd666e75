package app.canvas;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.traversal.DaltetroDomElementMeasurer;
import com.evernote.skitchkit.operations.UndoableAction;
import com.obnevio.evertask.R;

import analytics.Event2;
import analytics.Tracker;

import app.annotation.AnnotationColor;
import app.annotation.DocumentScaler;
import app.annotation.ResourceSizeProvider;
import app.annotation.ScaledSizeProvider;
import app.annotation.SizeLevel;
import app.annotation.SizeProvider;
import app.annotation.ToolType;

import app.dto.AccountFlags;
import app.dto.AccountInfoHolder;

import logging.Logger2;

import transform.ViewTransform;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Stack;

import stamps.StampPack;
import stamps.StampPackData;
import stamps.StampPackLoader;

import stamps.StampPackLoaderImpl;

/**
 * Model for drawing a {@link SkitchDomDocument} to the screen. It holds the document, the selected tool, color,
 * size and stamp, the undo and redo stacks and the transform between the document and the view, and notifies
 * its observers when any of these change.
 */
public class CanvasModel extends Observable implements Serializable {

    public static final float SCALE_FACTOR_MIN = .25f;
    public static final float SCALE_FACTOR_MAX = 4.0f;
    // Minimum scroll factor
    public static final float SCROLL_FACTOR_MIN = .02f;
    /**
     * An integer representing the amount of free space (in pixels) around the frame of the document
     */
    private int mFramePadding;
    /**
     * The scale factor at which the document fits the screen
     */
    private float mModeScaleFactor;
    /**
     * The largest scale factor the document may reach when zooming
     */
    private float mMaxScaleFactor;
    /**
     * The smallest scale factor the document may reach when zooming
     */
    private float mMinScaleFactor;
    /**
     * The current integer width of the entire screen in pixels
     */
    private transient int screenWidth;
    /**
     * The current integer height of the entire screen in pixels
     */
    private transient int screenHeight;
    /**
     * Whether the current tool is kept instead of switching tools automatically
     */

    private boolean mToolLocked;
    /**
     * Whether the user should be taught about the pan tool
     */
    private boolean mEducateAboutPanTool;
    /**
     * A Stack of UndoableActions: the undo stack. When undo is called, the top element of this stack is popped off and the operation is reverted
     */
    private Stack<UndoableAction> mUndoStack;
    /**
     * A Stack of UndoableActions: the redo stack. When redo is called, the top element of this stack is popped off and the operation is executed again.
     * The redo stack is cleared when a user adds a new markup to the document
     */
    private Stack<UndoableAction> mRedoStack;
    /**
     * The SkitchDomDocument being displayed and edited.
     */
    private SkitchDomDocument mDocument;

    /**
     * The ToolType currently selected by the user. If the user wants to draw, this will be a marker type
     */
    private ToolType mCurrentlySelectedTool;

    /**
     * The ToolType previously select by the user
     */
    private ToolType mPreviouslySelectedTool;
    /**
     * The AnnotationColor currently selected by the user
     */
    private AnnotationColor mCurrentlySelectedColor;
    /**
     * The SizeLevel currently selected by the user
     */
    private SizeLevel mCurrentSize;
    /**
     * The contextual DaltetroDomElement currently being interacted with.
     */
    private transient SkitchDomNode activeNode;
    /**
     * The transform to convert between the backing document and its display in the drawing view
     */
    private transient ViewTransform modelToViewTransform;
    /**
     * Provides the sizes used for drawing
     */
    private transient SizeProvider resourceFactory;
    /**
     * The shared preferences for this app
     */
    private transient SharedPreferences preferences;
    /**
     * Measures nodes to find their size level
     */
    private transient DaltetroDomElementMeasurer measurer;
    /**
     * The tracker for markup analytics events
     */
    private transient Tracker markupTracker;
    /**
     * Specifies when the user is editing text full screen
     */
    private transient boolean editingTextFullScreen;

    /**
     * Loads the available stamp packs
     */
    private transient StampPackLoader stampPackLoader;

    /**
     * The current stamp selected
     */
    private SkitchDomStamp mCurrentlySelectedStamp;

    /**
     * The current style selected for text
     */
    private SkitchDomText.TextStyle mCurTextStyle;
    private boolean mUpscaleAllowed;

    public CanvasModel() {
    }


    /**
     * Convenience method for reporting a missing markup tracker.
     */
    private void reportMissingTracker() {
        Logger2.log("Markup tracker missing");
    }

    /**
     * A function that updates the transform from the backing model of the document to the actual pixels on the screen.
     * Each time the document or the screen size has changed, this function must be called to synchronize the model to the view
     */
    private void updateModelToViewTransform(int screenWidth, int screenHeight) {

        // The padding is taken off each dimension once and split in half between the two sides by
        // the postTranslate below. Example: a padding of 40 on a 1080-wide screen leaves 1040 for
        // the document, shifted 20 from the left.
        int objectScreenWidth = screenWidth - mFramePadding;
        int objectScreenHeight = screenHeight - mFramePadding;

        if (mDocument == null) {
            modelToViewTransform = new ViewTransform();
        } else {
            // create a model to view transform on the document at full screen
            modelToViewTransform = new ViewTransform(objectScreenHeight, objectScreenWidth, mDocument, mUpscaleAllowed);
            // put the document in the correct center on the screen
            modelToViewTransform.postTranslate(mFramePadding / 2, mFramePadding / 2);
            // This fit-to-screen scale is the reference for the zoom limits: with a fit scale of
            // 0.5, zoom is kept between 0.125 and 2.0.
            mModeScaleFactor = modelToViewTransform.getScale();
            // Each screen or document change resets these limits, so a zoom already reached can
            // fall outside the new range.
            mMinScaleFactor = mModeScaleFactor * SCALE_FACTOR_MIN;
            mMaxScaleFactor = mModeScaleFactor * SCALE_FACTOR_MAX;
        }
    }

    public void addOperationToUndoStack(UndoableAction uc) {
        // analytics
        String markupType = uc.getAnalyticsString();
        // The tracker check comes first so a missing tracker is logged whether or not the action
        // has an analytics string; actions without one are still recorded for undo.
        if (markupType != null && markupTracker != null) {
            markupTracker.trackEvent(new Event2("canvas", "object_create", markupType, 0L));
        } else if (markupTracker == null) {
            reportMissingTracker();
        }
        // Any new action clears redo, so undone actions cannot be redone once new markup has been
        // added.
        mUndoStack.add(uc);
        mRedoStack.removeAllElements();
        setChanged();
        notifyObservers();
    }

    /**
     * @return activeNode
     */
    public SkitchDomNode getActiveNode() {
        return activeNode;
    }

    /**
     * @return The corner radius to use in the drawing
     */
    public float getCornerRadius() {
        // The cast assumes the factory is a ResourceSizeProvider; any other SizeProvider set
        // through setResourceFactory makes this throw ClassCastException.
        return ((ResourceSizeProvider) resourceFactory).getCornerRadius(mCurrentSize);
    }

    /**
     * @return A SizeLevel of the current size of the annotation being drawn
     */
    public SizeLevel getCurrentSize() {
        return this.mCurrentSize;
    }

    /**
     * @return A SkitchDomStamp of the currently selected stamp
     */
    public SkitchDomStamp getCurrentStamp() {
        return mCurrentlySelectedStamp;
    }

    /**
     * @return The current text style
     */
    public SkitchDomText.TextStyle getCurrentTextStyle() {
        return mCurTextStyle;
    }

    /**
     * @return mCurrentlySelectedColor
     */
    public AnnotationColor getCurrentlySelectedColor() {
        return mCurrentlySelectedColor;
    }

    /**
     * @return mCurrentlySelectedTool
     */
    public ToolType getCurrentlySelectedTool() {
        return mCurrentlySelectedTool;
    }

    /**
     * @return mDocument
     */
    public SkitchDomDocument getDocument() {
        return mDocument;
    }

    /**
     * @return A float value representing the size of the font to draw textElements.
     * <p/>
     * Notice: to make sure the size of the font matches the current matrix, call getMatrixAdjustedFontSize()
     */
    public float getFontSize() {
        return resourceFactory.getTextSize(mCurrentSize);
    }


    /**
     * @return padding around document in pixels
     */
    public float getFramePadding() {
        return mFramePadding;
    }

    public AnnotationColor getLastCurrentColor() {
        // An unknown stored name makes valueOf throw IllegalArgumentException. The stored value is
        // written from toString in saveCurrentColor, so the two must stay matching.
        String sColor = preferences.getString("last_color", null);
        if (sColor != null) {
            return AnnotationColor.valueOf(sColor);
        } else {
            return AnnotationColor.PINK;
        }
    }

    /**
     * @return A float value representing the size of the line thickness to use in the drawing.
     * <p/>
     * Notice: to make sure the size of the font matches the current matrix, call getMatrixAdjustedLineWidth()
     */
    public float getLineWidth() {
        return resourceFactory.getLineSize(mCurrentSize);
    }

    /**
     * @return the tracker used for this canvas
     */
    public Tracker getMarkupTracker() {
        return markupTracker;
    }

    /**
     * @return the corner radius to use in rendering, adjusted to the current size to the matrix zoom
     */
    public float getMatrixAdjustedCornerRadius() {
        return getCornerRadius() * getScaleFactor();
    }

    /**
     * @return the font size to use for the size of the drawn text adjusted to the matrix zoom
     */
    public float getMatrixAdjustedFontSize() {
        float fontPaintSize = resourceFactory.getTextSize(mCurrentSize);
        // Documents without a content scale factor have their sizes expressed relative to the
        // fit-to-screen scale, so only the zoom beyond fitting and the ratio normalization apply.
        // Documents that have one use the plain scale. The same rule is repeated in the line
        // width, stamp and arrow versions below, and all four must be changed together.
        if ((mDocument == null) || (mDocument.getContentScaleFactor() == null)) {
            // mModeScaleFactor stays zero until a document has been laid out, so this division
            // gives NaN or infinity before then.
            fontPaintSize = fontPaintSize * ((getScaleFactor() / mModeScaleFactor) * modelToViewTransform.getRatioNormalization());
        } else {
            fontPaintSize = fontPaintSize * getScaleFactor();
        }
        return fontPaintSize;
    }

    /**
     * @return The currect line thickness to use in drawing the textElements adjusted to the current zoom of the matrix.
     */
    public float getMatrixAdjustedLineWidth() {
        float pathPaintSize = resourceFactory.getLineSize(mCurrentSize);
        if ((mDocument == null) || (mDocument.getContentScaleFactor() == null)) {
            pathPaintSize = pathPaintSize * ((getScaleFactor() / mModeScaleFactor) * modelToViewTransform.getRatioNormalization());
        } else {
            pathPaintSize = pathPaintSize * getScaleFactor();
        }
        return pathPaintSize;
    }

    /**
     * @return A Rect object of the matrix adjusted size.
     */
    public SkitchDomRect getMatrixAdjustedStampSize(StampPackData stampInfo) {
        // The rectangle returned by the provider is changed in place here; whether that affects
        // later getStampSize calls depends on whether the provider returns a new object each time.
        SkitchDomRect stampSize = resourceFactory.getStampRect();
        float recommendedStampSize = stampSize.getWidth();

        if ((mDocument == null) || (mDocument.getContentScaleFactor() == null)) {
            recommendedStampSize = recommendedStampSize * ((getScaleFactor() / mModeScaleFactor) * modelToViewTransform.getRatioNormalization());
        } else {
            recommendedStampSize = recommendedStampSize * getScaleFactor();
        }

        stampSize.setWidth(recommendedStampSize);
        stampSize.setHeight(recommendedStampSize);

        return stampSize;
    }

    public float getMatrixAdjustedToolArrowSize() {
        float sizeThreeArrow = resourceFactory.getArrowSize(mCurrentSize);
        if (mDocument == null || mDocument.getContentScaleFactor() == null) {
            sizeThreeArrow *= getScaleFactor() / mModeScaleFactor * modelToViewTransform.getRatioNormalization();
        } else {
            sizeThreeArrow *= getScaleFactor();
        }
        return sizeThreeArrow;
    }

    public float getMaxScaleFactor() {
        return mMaxScaleFactor;
    }

    public float getMinScaleFactor() {
        return mMinScaleFactor;
    }

    /**
     * @return modelToViewTransform
     */
    public ViewTransform getModelToViewTransform() {
        return modelToViewTransform;
    }

    public Stack<UndoableAction> getRedoStack() {
        return mRedoStack;
    }

    /**
     * @return resourceFactory
     */
    public SizeProvider getResourceFactory() {
        return resourceFactory;
    }

    /**
     * @return The current scale factor of the zoom to adjust the size of the elements represented by this object.
     */
    public float getScaleFactor() {
        // Returns zero when there is no transform, which makes every matrix-adjusted size zero.
        return modelToViewTransform != null ? modelToViewTransform.getScale() : 0.0f;
    }

    /**
     * @return screenHeight
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * @return screenWidth
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public StampPackLoader getStampPackLoader() {
        return stampPackLoader;
    }

    public SkitchDomRect getStampSize(StampPackData stampInfo) {
        return resourceFactory.getStampRect();
    }

    /**
     * @return A float value of the size of the arrowhead to scale with the arrowhead size.
     */
    public float getToolArrowSize() {
        return resourceFactory.getArrowSize(mCurrentSize);
    }

    /**
     * @return undoStack
     */
    public Stack<UndoableAction> getUndoStack() {

        return mUndoStack;
    }

    public ViewTransform getViewToModelTransform() {
        ViewTransform inverse = new ViewTransform();
        // Builds a new inverse on every call; it reflects the transform only at the moment of the
        // call.
        modelToViewTransform.invert(inverse);
        return inverse;
    }

    public boolean hasActiveNode() {
        return activeNode != null;
    }

    public boolean hasShapeRecognition() {
        return preferences.getBoolean("shaperecognition", true);
    }

    public boolean hasWetInk() {
        return preferences.getBoolean("wetink", true);
    }

    public boolean isArrowBackwards() {
        return preferences.getBoolean("head_first", false);
    }

    public boolean isCropping() {
        return getCurrentlySelectedTool() == ToolType.CROP;
    }

    public boolean isEditingTextFullScreen() {
        return editingTextFullScreen;
    }

    /**
     * @param node a DaltetroDomElement in this drawing
     * @return true if the user is allowed interact by tapping and dragging this DaltetroDomElement
     */
    public boolean isNodeTranslatable(SkitchDomNode node) {
        boolean bReturnValue = false;

        // With the pan tool every node can be dragged; otherwise only text under the text tool and
        // stamps under the stamp tool. The type strings are compared exactly.
        if (mCurrentlySelectedTool == ToolType.PAN) {
            bReturnValue = true;
        } else if ((node.getType().equals("Text")) && (getCurrentlySelectedTool() == ToolType.TEXT)) {
            bReturnValue = true;
        } else if ((node.getType().equals("Stamp")) && (getCurrentlySelectedTool() == ToolType.STAMP)) {
            bReturnValue = true;
        }
        return bReturnValue;
    }

    public boolean isToolLocked() {
        return mToolLocked;
    }

    public boolean isUpscaleAllowed() {
        return mUpscaleAllowed;
    }

    /**
     * Applies again the operation that was undone last
     */
    public void redoLastOperation() {
        // get the last action removed from the undo stack
        if (!mRedoStack.isEmpty()) {
            UndoableAction uc = mRedoStack.pop();
            // A null entry is popped and dropped without being moved to the other stack or
            // notifying observers. undoLastOperation does the same.
            if (uc != null) {
                uc.apply();
                mUndoStack.add(uc);
                setChanged();
                notifyObservers();
            }
        }
    }

    /**
     * Removes the current active node, and selects the appropriate tool.
     */
    public void removeActiveNode() {
        activeNode = null;
        // Restoring the previous tool notifies observers itself, so the plain notify is needed
        // only when there is nothing to restore.
        if (mPreviouslySelectedTool != null) {
            setCurrentToolToPreviouslySelectedTool();
        } else {
            setChanged();
            notifyObservers();
        }
    }

    public void saveCurrentColor() {
        AnnotationColor color = mCurrentlySelectedColor;
        if (color != null) {
            preferences.edit().putString("last_color", mCurrentlySelectedColor.toString()).apply();
        }
    }

    public void saveCurrentTool() {
        if (mCurrentlySelectedTool != null) {
            preferences.edit().putString("last_tool", mCurrentlySelectedTool.toString()).apply();
        }
    }

    /**
     * @param curDaltetroNode The new active DaltetroDomElement for the drawing, updating color, size, and state.
     */
    public void setActiveNode(SkitchDomNode curDaltetroNode) {
        if (curDaltetroNode == null) {
            removeActiveNode();
            return;
        }
        this.activeNode = curDaltetroNode;

        AnnotationColor curColor = curDaltetroNode.getColor();
        SizeLevel curSize;
        // measure the DaltetroDomElement for the tool size, need a sort of complicated measuring for text...
        curDaltetroNode.acceptVisitor(measurer);
        curSize = measurer.getSize();

        if (curColor != null) {
            mCurrentlySelectedColor = curColor;
        } else if (mCurrentlySelectedColor == null) {
            // Failsafe to prevent null color
            mCurrentlySelectedColor = AnnotationColor.PINK;
        }

        if (curSize != null) {
            this.mCurrentSize = curSize;
        } else {
            // Failsafe to prevent null size
            this.mCurrentSize = SizeLevel.LARGE;
        }

        // Selecting a node switches to pan and remembers the old tool, so removeActiveNode can
        // restore it later; a locked tool is left as is.
        if (!isToolLocked() && mCurrentlySelectedTool != ToolType.PAN) {
            setCurrentToolAndSavePreviouslySelected(ToolType.PAN);
        }
        setChanged();
        notifyObservers();
    }

    /**
     * Check whether the document has contentScaleFactor. Attempt to apply a contentScaleFactor to the document if
     * necessary.
     */
    public void setContentScaleFactorIfNeeded() {
        if (mDocument != null && mDocument.getContentScaleFactor() == null) {
            // Same ResourceSizeProvider cast assumption as getCornerRadius; it also relies on
            // mModeScaleFactor having been set by a layout pass.
            Resources res = ((ResourceSizeProvider) this.getResourceFactory()).getResources();
            DocumentScaler scaler = new DocumentScaler(res, mModeScaleFactor, modelToViewTransform.getRatioNormalization());
            scaler.applyContentScale(mDocument);
        }
    }

    public void setCurrentStamp(SkitchDomStamp stamp) {
        mCurrentlySelectedStamp = stamp;
        setChanged();
        notifyObservers();
    }

    public void setCurrentTextStyle(SkitchDomText.TextStyle style) {
        mCurTextStyle = style;
        if (markupTracker != null) {
            // report the style to tracker
            String descrip = getCurrentTextStyle().name();
            if (descrip.equalsIgnoreCase(SkitchDomText.TextStyle.BUBBLE_TEXT.name())) {
                descrip = "bubble_text";
            } else if (descrip.equalsIgnoreCase(SkitchDomText.TextStyle.LABEL_TEXT.name())
                    || descrip.equalsIgnoreCase(SkitchDomText.TextStyle.PARAGRAPH_TEXT.name())) {
                descrip = "plain_text";
            } else {
                descrip = descrip.toLowerCase(Locale.US);
            }
            markupTracker.trackEvent(new Event2("canvas", "object_interact", descrip, 0L));
        } else {
            reportMissingTracker();
        }
    }

    /**
     * Set the current tool as the tool designed by the param, and saves the previously selected tool. only when it is different
     *
     * @param selectedTool the new tool to select
     */
    public void setCurrentToolAndSavePreviouslySelected(ToolType selectedTool) {

        // Returning early keeps the previous tool from being overwritten with the current one,
        // which would break the later restore.
        if (selectedTool == mCurrentlySelectedTool) {
            return;
        }
        mPreviouslySelectedTool = mCurrentlySelectedTool;
        AccountInfoHolder ai = new AccountInfoHolder();
        ai.detail = selectedTool;
        mCurrentlySelectedTool = selectedTool;
        setChanged();
        // notify the observers of the tool change
        notifyObservers(ai);
    }

    /**
     * Restores the previously selected tool as the current tool
     */
    public void setCurrentToolToPreviouslySelectedTool() {
        ToolType tt = mPreviouslySelectedTool;
        if (tt != null) {
            setCurrentlySelectedTool(tt);
        } else {
            Logger2.log("setCurrentToolToPreviouslySelectedTool was called when mPreviouslySelectedTool was null");
        }
    }

    /**
     * Set the color for this object, ignoring null
     */
    public void setCurrentlySelectedColor(AnnotationColor color) {

        if (color == null) return;

        mCurrentlySelectedColor = color;
    }

    public void setCurrentlySelectedColorNotify(AnnotationColor color) {

        if (color == null) return;

        mCurrentlySelectedColor = color;
        setChanged();
        notifyObservers();
    }

    /**
     * Sets the current ToolType as the given ToolType without regard for previous state
     *
     * @param tool the tool type to set as the current ToolType
     */
    public void setCurrentlySelectedTool(ToolType tool) {
        // Save the highlighter for drawing the marker
        if (tool.equals(ToolType.MARKER)) {
            preferences.edit().putBoolean("last_highlight_pref", true).apply();
        }
        // package tool in something we can send to the tools
        AccountInfoHolder ai = new AccountInfoHolder();
        ai.detail = tool;
        // save the tool
        mCurrentlySelectedTool = tool;
        // A direct selection clears the remembered tool, so after this removeActiveNode no longer
        // restores anything.
        mPreviouslySelectedTool = null;
        setChanged();
        // notify the observers of the tool change
        notifyObservers(ai);
    }

    /**
     * sets the default tool for the gestures to be used after drawing.
     */
    public void setDefaultToolAfterMark() {
        if (shouldAutoSelectMoveAfterMark()) {
            if (!isToolLocked())
                setCurrentlySelectedTool(ToolType.PAN);
        }
    }


    /**
     * Sets back to original zoom level
     */
    public void setDefaultZoomLevel() {
        updateModelToViewTransform(screenWidth, screenHeight);
        setChanged();
        notifyObservers();
    }

    /**
     * Set the document and all intrinsic values used to draw the document onto the screen.
     *
     * @param doc The document to be displayed on the screen in this drawing
     */
    public void setDocument(SkitchDomDocument doc) {
        this.mDocument = doc;
        if (doc == null) return;
        // Layout waits until a screen size is known; setScreenWidthAndHeight lays out later in
        // that case.
        if (screenWidth != 0 && screenHeight != 0) {
            updateModelToViewTransform(screenWidth, screenHeight);
        }
        // Pixelating and cropping need a background image, so with an empty background the tool
        // falls back to arrow. The change is made directly and does not update the previous tool.
        if (doc.hasEmptyBackground() && (mCurrentlySelectedTool == ToolType.PIXELATOR || isCropping())) {
            mCurrentlySelectedTool = ToolType.ARROW;
        }
        if (resourceFactory != null && resourceFactory instanceof ScaledSizeProvider) {
            ((ScaledSizeProvider) resourceFactory).setDocument(doc);
        }

        setChanged();
        notifyObservers();
    }

    public void setEditingTextFullScreen(boolean editing) {
        editingTextFullScreen = editing;
        AccountFlags af = new AccountFlags();
        af.enabled = editing;
        setChanged();
        notifyObservers(af);
    }

    public void setEducateAboutPanTool(boolean val) {
        mEducateAboutPanTool = val;
        setChanged();
        notifyObservers();
    }

    public void setRedoStack(Stack<UndoableAction> mRedoStack) {
        this.mRedoStack = mRedoStack;
        setChanged();
        notifyObservers();
    }

    /**
     * Setup a resource factory object for building sizes of drawings and measuring them
     *
     * @param sizeProvider An object to wrap resources and convert pixels to specified density
     */
    public void setResourceFactory(SizeProvider sizeProvider) {
        resourceFactory = sizeProvider;
        // add the new resource factory to the measurer
        if (measurer != null) {
            measurer.setResourceFactory(sizeProvider);
        }
    }

    /**
     * Sets the screen width and height currently drawn on. This is used to determine
     * the initial scale factor of the document image
     *
     * @param screenWidth  current width of device
     * @param screenHeight current height of device
     */
    public void setScreenWidthAndHeight(int screenWidth, int screenHeight) {
        // An unchanged size keeps the current zoom and pan instead of resetting them to fit.
        if (screenWidth == this.screenWidth && screenHeight == this.screenHeight) {
            return;
        }

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        updateModelToViewTransform(screenWidth, screenHeight);
        setChanged();
        notifyObservers();
    }

    public void setSize(SizeLevel curSize) {
        this.mCurrentSize = curSize;
    }

    public void setStampPackLoader(StampPackLoader stampPackLoader) {
        this.stampPackLoader = stampPackLoader;
        try {
            // by default, select the first stamp of the first pack
            if (mCurrentlySelectedStamp == null) {
                // Assumes the concrete loader type and at least one pack with at least one stamp;
                // any failure is caught and leaves no stamp selected.
                List<StampPack> packs = ((StampPackLoaderImpl) stampPackLoader).loadPacks();
                setCurrentStamp(packs.get(0).getStampsInPack().get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setToolLocked(boolean toolLocked) {
        mToolLocked = toolLocked;
    }

    /**
     * @param markupTracker the tracker that receives the analytics events of this canvas
     */
    public void setTracker(Tracker markupTracker) {
        this.markupTracker = markupTracker;
    }

    public void setUndoStack(Stack<UndoableAction> mUndoStack) {
        this.mUndoStack = mUndoStack;
        setChanged();
        notifyObservers();
    }

    public void setUpscaleAllowed(boolean value) {
        mUpscaleAllowed = value;
    }

    public void setWetInk(boolean showWetInk) {
        preferences.edit().putBoolean("wetink", showWetInk).apply();
        setChanged();
        notifyObservers();
    }



    public boolean shouldAutoSelectMoveAfterMark() {
        return false;
    }

    /**
     * Initiate values dependant on the context of the app
     *
     * @param context an instance of the context that will be using this drawing
     */
    public void setupFromContext(Context context) {
    	
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        mFramePadding = context.getResources().getDimensionPixelOffset(R.dimen.document_frame_padding);

        // The saved tool is read back with fromString, so it must stay in step with toString in
        // saveCurrentTool.
        mCurrentlySelectedTool = ToolType.fromString(preferences.getString("last_tool", ToolType.ARROW.toString()));
        boolean bPref = preferences.getBoolean("last_highlight_pref", false);

        // A marker restored without the saved highlight flag starts yellow; otherwise the last
        // saved color is used.
        mCurrentlySelectedColor = (mCurrentlySelectedTool.equals(ToolType.MARKER)) && (!bPref) ?
        		AnnotationColor.YELLOW
        		: getLastCurrentColor();

        ScaledSizeProvider resourceFactory = new ScaledSizeProvider(context);
        if (mDocument != null) {
            resourceFactory.setDocument(mDocument);
        }
        this.resourceFactory = resourceFactory;
        // The measurer is created here and not restored on deserialization, so setActiveNode needs
        // this to have run first.
        measurer = new DaltetroDomElementMeasurer(resourceFactory);
        
    }

    public boolean shouldEducateAboutPanTool() {
        return mEducateAboutPanTool;
    }


    /**
     * Translate the canvas a specific distance based on direction and distance
     *
     * @param dx horizontal distance in pixels
     * @param dy vertical distance in pixels
     */
    public void translate(float dx, float dy) {
    	if (modelToViewTransform == null)
    		return;
    	// Current rectangle that bounds the screen
        final int paddingTop = mFramePadding / 2;
        final int paddingBottom = mFramePadding / 2;
        final int paddingLeft = mFramePadding / 2;
        final int paddingRight = mFramePadding / 2;

        Rect screenRect = new Rect(paddingLeft, paddingTop, screenWidth - paddingRight, screenHeight - paddingBottom);
        // getDocument() is not null-checked here, so a transform that exists without a document
        // makes this line throw.
        RectF docRect = new RectF(getDocument().getFrame().getRectF());
        // Current rectangle that bounds the document on the screen
        modelToViewTransform.mapRect(docRect);

        // If the left side of the document is inside the screen bounds, and the right side of the document is inside the screen bounds
        // that means the document is centered within the screen and that we do not need to move horizontally
        if (!(docRect.left > screenRect.left && docRect.right < screenRect.right)) {
        // Case: Left of the document needs to move right to lower bounds (positive x movement)
        if (dx > 0) {
            if (docRect.left < screenRect.left) {
                float requiredDisplacement = screenRect.left - docRect.left;
                // Moves by the smaller of the drag and the remaining gap, so the left edge stops
                // exactly at the padded left bound. Example: gap 30, dx 50 gives a move of 30; gap
                // 30, dx 10 gives a move of 10.
                if (Math.abs(requiredDisplacement) > Math.abs(dx)) {
                    modelToViewTransform.postTranslate(dx, 0);
                } else {
                    modelToViewTransform.postTranslate(requiredDisplacement, 0);
                }
            }
        }
        // Case: right of the document needs to move left (negative x movement)
        else if (dx < 0) {
            // A leftward drag only takes effect while the right edge still sticks out past the
            // padded right bound, so the document cannot be pulled further in than that bound.
            if (docRect.right > screenRect.right) {
                float requiredDisplacement = docRect.right - screenRect.right;
                if (Math.abs(requiredDisplacement) > Math.abs(dx)) {
                    modelToViewTransform.postTranslate(dx, 0);
                } else {
                    modelToViewTransform.postTranslate(-requiredDisplacement, 0);
                }

            }
        }
    }
        // If top of the document is inside the screen bounds and the bottom of the document is inside the screen bounds
        // then the document is vertically centered
    if(!(docRect.top > screenRect.top && docRect.bottom < screenRect.bottom)){
        // Case: top of document needs to move down (positive y movement)
        if (dy > 0) {
            if (docRect.top < screenRect.top) {
                float requiredDisplacement = screenRect.top - docRect.top;
                // The comparison is written the other way round from the horizontal case but has
                // the same effect: the move is the smaller of dy and the gap, so the top edge
                // stops at the padded top and never passes it.
                if (Math.abs(dy) > Math.abs(requiredDisplacement)) {
                    modelToViewTransform.postTranslate(0, requiredDisplacement);
                } else {
                    modelToViewTransform.postTranslate(0, dy);
                }
            }
        }
        // Case: bottom of document needs to move up (negative y movement)
        else if (dy < 0) {
            if (docRect.bottom > screenRect.bottom) {
                float requiredDisplacement = docRect.bottom - screenRect.bottom;
                if (Math.abs(dy) > Math.abs(requiredDisplacement)) {
                    modelToViewTransform.postTranslate(0, -requiredDisplacement);
                } else {
                    modelToViewTransform.postTranslate(0, dy);
                }

            }
        }
    }
        setChanged();
        notifyObservers();
    }

    /**
     * Reverts the most recent operation
     */
    public void undoLastOperation() {
        if (!mUndoStack.isEmpty()) {
            UndoableAction uc = mUndoStack.pop();
            if (uc != null) {
                uc.unapply();
                mRedoStack.add(uc);
                setChanged();
                notifyObservers();
            }
        }
    }

    /**
     * Force update contextual popup view
     */
    public void updateContextualPopupView() {
        setChanged();
        notifyObservers();
    }

    /**
     * Perform zooming, given the inputted focal x and y coordinates.
     *
     * @param zoomScaleFactor factor by which to scale the current zoom
     * @param focalX          x coordinate of the zoom center
     * @param focalY          y coordinate of the zoom center
     */
    public void zoom(float zoomScaleFactor, float focalX, float focalY) {
        if (modelToViewTransform == null)
            return;

        if (markupTracker != null) {
            markupTracker.trackEvent(new Event2("document", "doc_change", "pinch_zoom", 0L));
        } else {
            reportMissingTracker();
        }

        RectF docRect = new RectF(getDocument().getFrame().getRectF());
        modelToViewTransform.mapRect(docRect);

        final int paddingTop = mFramePadding / 2;
        final int paddingBottom = mFramePadding / 2;
        final int paddingLeft = mFramePadding / 2;
        final int paddingRight = mFramePadding / 2;

        final Rect screenBounds = new Rect(paddingLeft, paddingTop, screenWidth - paddingRight, screenHeight - paddingBottom);

        // A pinch step that would leave the allowed range is dropped whole rather than clamped,
        // but the recentering below still runs on the unchanged transform. Example: scale 3.9 with
        // max 4.0 and a step of 1.1 gives 4.29, so no scaling happens.
        if (getScaleFactor() * zoomScaleFactor <= mMaxScaleFactor && getScaleFactor() * zoomScaleFactor >= mMinScaleFactor) {
            modelToViewTransform.postScale(zoomScaleFactor, zoomScaleFactor, focalX, focalY);
        }

        RectF newDocRect = new RectF(getDocument().getFrame().getRectF());

        modelToViewTransform.mapRect(newDocRect);

        // If the document fits inside the screen horizontally, center it horizontally
        if (newDocRect.left > screenBounds.left && newDocRect.right < screenBounds.right) {
            float rightOverflow = screenBounds.right - newDocRect.right;
            float leftOverflow = newDocRect.left - screenBounds.left;

            // Half the total free space; moving the document by the difference between one side's
            // gap and this average makes both gaps equal. Example: gaps of 10 left and 30 right
            // give an average of 20, so the document moves 10 to the right.
            float averageOverflow = (rightOverflow + leftOverflow) / 2.0f;

            if (rightOverflow > leftOverflow) {
                modelToViewTransform.postTranslate(Math.abs(rightOverflow - averageOverflow), 0);
            } else {
                modelToViewTransform.postTranslate(-Math.abs(leftOverflow - averageOverflow), 0);
            }
        }
        // Otherwise translate so that the document still overlaps the screen
        else {
            // When the document is wider than the screen but one edge has come inside, it moves by
            // the smaller gap so that edge returns to its padded bound without uncovering the
            // other side.
            float translateAmount = Math.min(Math.abs(newDocRect.right - screenBounds.right), Math.abs(screenBounds.left - newDocRect.left));
            if (newDocRect.left > screenBounds.left) {
                modelToViewTransform.postTranslate(-translateAmount, 0);
            } else if (newDocRect.right < screenBounds.right) {
                modelToViewTransform.postTranslate(translateAmount, 0);
            }
        }

        // If the document fits inside the screen vertically, center it vertically
        if (newDocRect.bottom < screenBounds.bottom && newDocRect.top > screenBounds.top) {
            float topOverflow = newDocRect.top - screenBounds.top;
            float bottomOverflow = screenBounds.bottom - newDocRect.bottom;

            float averageOverflow = (topOverflow + bottomOverflow) / 2.0f;

            if (bottomOverflow > topOverflow) {
                modelToViewTransform.postTranslate(0, Math.abs(bottomOverflow - averageOverflow));
            } else {
                modelToViewTransform.postTranslate(0, -Math.abs(topOverflow - averageOverflow));
            }
        }
        // Don't have to center newDocRect, but still have to make sure it overlaps
        else {
            // As in the horizontal branch, the top gap here is measured from screenBounds.top, so
            // the amount matches the gap to the padded edge.
            float translateAmount = Math.min(Math.abs(newDocRect.top - screenBounds.top), Math.abs(screenBounds.bottom - newDocRect.bottom));
            if (newDocRect.top > screenBounds.top) {
                modelToViewTransform.postTranslate(0, -translateAmount);
            } else if (newDocRect.bottom < screenBounds.bottom) {
                modelToViewTransform.postTranslate(0, translateAmount);
            }
        }

        setChanged();
        notifyObservers();
    }



    public CanvasModel(Context context) {
        this();
        mUndoStack = new Stack<UndoableAction>();
        mRedoStack = new Stack<UndoableAction>();
        // An empty transform until a screen size and a document are both known; the scale limits
        // stay zero until then.
        modelToViewTransform = new ViewTransform();
        mCurrentSize = SizeLevel.LARGE;
        mCurTextStyle = SkitchDomText.TextStyle.BUBBLE_TEXT;
        // This must run before any use of the preferences, since they are transient and only set
        // here.
        setupFromContext(context);
        markupTracker = new Tracker(context, "ENAndroid");
    }
    
    public long getWetInkDryingTime(){
    	return 750;
    }
}

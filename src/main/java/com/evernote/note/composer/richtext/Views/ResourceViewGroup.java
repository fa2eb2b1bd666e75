/*
 * Composer block for one attachment. setAttachment chooses the layout by MIME type: images fill
 * the image view, either from the attachment's bitmap cache or from a BitmapLoader thread whose
 * BitmapSetter sets the result on the main thread, while other types fill a file row with
 * thumbnail, name, meta info and an overflow button. rootView is a NavigationLayout with the
 * inflated layout added to its view container. setAttributes stores the media and
 * enclosing-element attributes; they drive on-screen alignment and size and are written back by
 * appendHtml as an en-media tag, sometimes inside a styled div. Saved state carries the attachment
 * and both attribute arrays.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import encoding.ConverterTypes;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.CrashReporter;
import com.obnevio.evertask.R;
import logging.Logger2;
/**
 * Shows an attachment in the rich text composer, either as an inline image or as a file row.
 *
 */
public class ResourceViewGroup extends BaseViewGroup {

    /**
     * Shared by this class and the bitmap loader and setter for error logging.
     */
    protected static final Logger2 log = new Logger2(ResourceViewGroup.class.getSimpleName(), null);
    /**
     * Main-looper handler that BitmapSetter is posted to from the loader thread.
     */
    protected Handler handler;
    protected View rootView;
    private RelativeLayout inkOverlay;
    protected RelativeLayout rootLayout;
    public Attachment attachment;
    /**
     * True once the attachment's content is shown; lets setAttachment skip a repeat call with the
     * same attachment.
     */
    protected boolean rendered;
    /**
     * Media element attributes as name=value strings such as width=120; read by applySize and
     * appendHtml.
     */
    private String[] attributes;
    /**
     * Enclosing element attributes; only a style= entry is read.
     */
    private String[] parentAttributes;
    /**
     * setVisibility changes this view, not rootView.
     */
    private View navigationView;

    protected ViewGroup inlineAttachLayout;
    protected ViewGroup inlineAttachPaddingLayout;
    protected ImageView iconView;
    protected ImageView overflowIcon;
    protected TextView titleView;
    protected TextView descriptionView;

    public ResourceViewGroup(Context context, ViewGroup container, RichTextComposerBridge undoHost) {

        super(context, container);
        
        this.undoHost = undoHost;
        // The navigation layout gets the bridge and this group, and becomes rootView at the end,
        // so the container holds it rather than rootLayout.
        NavigationLayout nv = new NavigationLayout(context);
        navigationView = nv.getNavigationView();

        nv.composerBridge = undoHost;
        nv.viewGroup = this;
        final ViewGroup viewContainer = (ViewGroup) nv.findViewById(R.id.view_container);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching; it is added to the navigation layout's view container once
        // the handler exists.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.res_richtext_view, container, false);
        imageView = (ImageView)rootLayout.findViewById(R.id.image);
        inkOverlay = (RelativeLayout) rootLayout.findViewById(R.id.ink_overlay_lyt);

        inlineAttachLayout = (ViewGroup) rootLayout.findViewById(R.id.inline_attach_lyt);
        inlineAttachPaddingLayout = (ViewGroup) rootLayout.findViewById(R.id.inline_attach_padding_lyt);
        iconView = (ImageView) rootLayout.findViewById(R.id.icon);
        overflowIcon = (ImageView) rootLayout.findViewById(R.id.overflow_icon);
        titleView = (TextView) rootLayout.findViewById(R.id.title);
        descriptionView = (TextView) rootLayout.findViewById(R.id.description);

        // Bound to the main looper so loader threads can hand bitmaps back to the UI.
        handler=new Handler(Looper.getMainLooper());
        viewContainer.addView(rootLayout);
        rootView = nv;
    }

    /**
     * Reads text-align from a style= parent attribute: "style=text-align:center; margin:0" splits
     * into "text-align:center" and " margin:0", and the first text-align value goes to
     * HtmlToSpannedConverter.getAlignment. A part without a colon throws on styleParts[1]; the
     * catch reports it and the loop moves to the next attribute. With no match the result is
     * ALIGN_NORMAL.
     */
    private Layout.Alignment parseAlignment() {

        String[] attrs = parentAttributes;
        if (attrs != null) {
            String styleToCheck;
            for (String attr : attrs) {
                if (attr.startsWith("style=")) {
                    styleToCheck = attr.substring(6).trim();
                    try {
                        final String[] styles = styleToCheck.split(";");
                        if (styles == null || styles.length == 0) {
                            return Layout.Alignment.ALIGN_NORMAL;
                        }

                        for (String style : styles) {
                            String[] styleParts = style.trim().split(":");
                            String styleName = styleParts[0].trim();
                            String value = styleParts[1].trim();
                            if ("text-align".equals(styleName)) {
                                return HtmlToSpannedConverter.getAlignment(value);
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.reportException(e);
                        e.printStackTrace();
                    }
                }
            }
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    public ViewGroupResult splitAtCursor() {
        int childCount = container.getChildCount();
        RichViewGroup vg;

        // With this block as the only child, a text block is created below; otherwise this block
        // is removed and focus goes to the container's last child.
        if (childCount == 1) {
            // there is no text after me, so create one
            vg = createBelow(context, container, textFactory);
        } else {
            // remove me and continue with the last child
            container.removeView(rootView);
            // Index taken after the removal, so it points at the new last child.
            int lastIndex = container.getChildCount() - 1;
            vg = (RichViewGroup) container.getChildAt(lastIndex).getTag();
        }

        vg.takeFocus();
        return new ViewGroupResult(true, vg);
    }

    @Override
    public ViewGroupResult mergeWithPrevious(ViewGroupFactory factory) {
        int lastIndex = container.getChildCount() - 1;
        int ownIndex = container.indexOfChild(rootView);
        RichViewGroup v;

        // Focus goes to the block right after this one, and a fresh text block is inserted there
        // when this block is last or the next block isn't deletable, such as another attachment.
        if (lastIndex == ownIndex) {
            // there is no text after me, so create one
            v = textFactory.createView(context);
            container.addView(v.getRootView(), ownIndex + 1);
        } else {
            v = (RichViewGroup) container.getChildAt(ownIndex + 1).getTag();
            if (!v.isDeletable()) {
                v = textFactory.createView(context);
                container.addView(v.getRootView(), ownIndex + 1);
            }
        }

        v.takeFocus();
        return new ViewGroupResult(true, v);
    }

    /**
     * Sizes the image in dp only when both width and height are from 1 to 199. width=120 height=80
     * gives dpToPx(120) by dpToPx(80) with FIT_CENTER and returns true; width=300 or a missing
     * height returns false and leaves the params alone. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    boolean applySize(String[] attrs) {
        if (attrs != null && attrs.length > 0) {
            int w = 0, h = 0;
            for (String attr : attrs) {
                if (attr.startsWith("width=")) {
                    w = Integer.parseInt(attr.substring(6));
                } else if (attr.startsWith("height=")) {
                    h = Integer.parseInt(attr.substring(7));
                }
            }
            if (w > 0 && h > 0 && w < 200 && h < 200) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = DisplayUtils.dpToPx(w);
                params.height = DisplayUtils.dpToPx(h);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                return false;
            }
            return true;
        }

        return false;
    }

    synchronized public Attachment getAttachment() {
        return attachment;
    }

    public View getImageView() {
        return imageView;
    }

    /**
     * Returns early only when the same attachment is already rendered. An image found in the
     * cache, or a non-image file row, is shown at once and marked rendered; an uncached image is
     * marked only when BitmapSetter runs, so a repeat call before then starts another loader.
     */
    synchronized public void setAttachment(Attachment att, boolean userGesture) {
        if (attachment == att && rendered) {
            return;
        }
        attachment = att;
        // A null attachment or MIME type is stored but changes no views.
        if (attachment != null && attachment.mMime != null) {
            if (attachment.mMime.startsWith("image")) {
                inlineAttachLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // Hidden first so a plain image doesn't keep the overlay of an earlier ink
                // attachment.
                inkOverlay.setVisibility(View.GONE);
                // check if we have ink signature
                if (attachment.mInkSignature != null) {
                    // we need to set the image margins
                    ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).setMargins( //
                            (int) context.getResources().getDimension(R.dimen.inline_ink_margin_left), //
                            (int) context.getResources().getDimension(R.dimen.inline_ink_margin_top), //
                            (int) context.getResources().getDimension(R.dimen.inline_ink_margin_right), //
                            (int) context.getResources().getDimension(R.dimen.inline_ink_margin_bottom));
                    inkOverlay.setVisibility(View.VISIBLE);
                    imageView.setPadding(0, 0, 0, 0);
                }
                // check if we already have a scaled bitmap in cache.
                Bitmap cachedBmp = attachment.getCachedBitmap();
                // The cached path sets the bitmap synchronously and skips the thread.
                if (cachedBmp != null) {
                    imageView.setImageBitmap(cachedBmp);
                    if (userGesture) {
                        ((RichTextComposer) container).scrollToChild(imageView, false);
                    }
                    rendered = true;
                    return;
                } else {
                    // Decodes off the main thread; userGesture becomes the loader's render flag,
                    // which decides whether BitmapSetter scrolls.
                    new Thread(new BitmapLoader(this, userGesture)).start();
                }
            } else {
                inlineAttachLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                inkOverlay.setVisibility(View.GONE);
                // Non-image attachments show the file row with thumbnail, file name and meta info.
                iconView.setImageBitmap(attachment.getThumbnail());
                overflowIcon.setImageResource(R.drawable.ic_more_green);
                overflowIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The overflow icon hands rootView to the default factory's long-click
                        // listener.
                        defaultFactory.longClickListener.onLongClick(rootView);
                    }
                });
                titleView.setText(attachment.mFileName);
                descriptionView.setText(attachment.mMetaInfo);
                if (userGesture) {
                    ((RichTextComposer) container).scrollToChild(rootView, false);
                }
                rendered = true;
            }
        }
    }

    /**
     * Loads the bitmap of an image attachment, in the background when it isn't cached.
     */
    public void loadBitmapAsync() {

        // Only image attachments with a MIME type are loaded.
        if (attachment == null || attachment.mMime == null || !attachment.mMime.startsWith("image")) {
            return;
        }

        // check if we already have a scaled bitmap in cache.
        Bitmap thumbBitmap = attachment.getCachedBitmap();
        if (thumbBitmap != null) {
            imageView.setImageBitmap(thumbBitmap);
            return;
        }

        // Uses ResourceBitmapLoader rather than BitmapLoader, and nothing in this method sets
        // rendered.
        new Thread(new ResourceBitmapLoader(this)).start();
    }

    public void setAttributes(String[] attrs, String[] elm_attrs) {
        // Both arrays are stored before parsing, since parseAlignment, appendHtml and saveState
        // read them.
        attributes = attrs;
        parentAttributes = elm_attrs;
        try {
            final Layout.Alignment a = parseAlignment();
            // Centre, opposite and any other alignment add CENTER_HORIZONTAL, ALIGN_PARENT_RIGHT
            // or ALIGN_PARENT_LEFT to both the file row and the image view.
            if (Layout.Alignment.ALIGN_CENTER == a) {
                ((RelativeLayout.LayoutParams) inlineAttachLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (Layout.Alignment.ALIGN_OPPOSITE == a) {
                ((RelativeLayout.LayoutParams) inlineAttachLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                ((RelativeLayout.LayoutParams) inlineAttachLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            // A size parse error lands in the catch below, after the alignment rules are already
            // applied.
            applySize(attrs);
        } catch (Exception e) {
            log.error("setAttributes", e);
            CrashReporter.reportException(e);
        }
    }

    @Override
    synchronized public void appendHtml(boolean inBlock, StringBuilder sb) {
        // Nothing is written unless there is an attachment with a resource hash.
        if (attachment != null && attachment.mResourceHash != null) {

            // ink notes should be wrapped in block
            if (attachment.mInkSignature != null) {
                inBlock = true;
            }

            String w = null, h = null, s = null;
            if (attributes != null) {
                for (String attr : attributes) {
                    if (attr.startsWith("width=")) {
                        w = attr.substring(6).trim();
                    } else if (attr.startsWith("height=")) {
                        h = attr.substring(7).trim();
                    }
                }
            }

            // If several style= entries exist, the last one wins.
            if (parentAttributes != null) {
                for (String attr : parentAttributes) {
                    if (attr.startsWith("style=")) {
                        s = attr.substring(6).trim();
                    }
                }
                // with parent attributes the media is always wrapped in a block
                inBlock = true;
            }

            // The div appears when the caller asks, for ink, or whenever parent attributes exist.
            // Parent "style=text-align:center" with width=120 height=80 on image/png gives <div
            // style="text-align:center"><en-media type="image/png" width="120" height="80"
            // hash="…"/></div>.
            if (inBlock) {
                sb.append("<").append("div");
                if (s != null) {
                    sb.append(" ").append("style=\"").append(s).append("\"");
                }
                sb.append(">");
            }

            sb.append("<").append("en-media");
            sb.append(" type=\"").append(attachment.mMime).append("\"");
            // Width and height are written as their raw strings, and only when both are present.
            if (w != null && h != null) {
                sb.append(" width=\"").append(w).append("\"");
                sb.append(" height=\"").append(h).append("\"");
            }
            sb.append(" hash=\"").append(ConverterTypes.toHex(attachment.mResourceHash)).append("\"");
            sb.append("/>");
            if (inBlock) {
                sb.append("</").append("div").append(">");
            }
        }
    }

    @Override
    public RichViewGroup createDefaultBlock(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public String getTypeName() {
        return "ResourceViewGroup";
    }

    @Override
    public RVGSavedInstance saveState() {
        return new ResRVGSavedInstance(creationNanos, rootView.hasFocus(), attachment, attributes, parentAttributes);
    }

    @Override
    public void applyStyle(SpanManager span, int[] sel) {
    }

    @Override
    public boolean isDeletable() {
        // Also makes another ResourceViewGroup's mergeWithPrevious insert a text block rather than
        // focus this one.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Empty means appendHtml would write nothing: no attachment or no hash.
        return attachment == null || attachment.mResourceHash == null;
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean isStyleApplied() {
        return true;
    }

    @Override
    public void takeFocus() {
        super.takeFocus();
        // After the base takeFocus, the root's focus listener is called by hand with hasFocus
        // true.
        View.OnFocusChangeListener focusListener = rootView.getOnFocusChangeListener();
        if (focusListener != null) {
            focusListener.onFocusChange(rootView, true);
        }
    }

    @Override
    public void setSelected(boolean s) {

        // Draws the selection on the visible part: the whole root layout for ink images, the image
        // view for other images, the file row's padding layout otherwise; clearing sets resource
        // 0. attachment and its MIME type must be non-null here.
        if (s) {
            if (attachment.mMime.startsWith("image")) {
                // check if we have ink signature
                if (attachment.mInkSignature != null) {
                    rootLayout.setBackgroundResource(R.drawable.editor_view_confirmation);
                } else {
                    imageView.setBackgroundResource(R.drawable.editor_view_confirmation);
                }
            } else {
                inlineAttachPaddingLayout.setBackgroundResource(R.drawable.editor_view_confirmation);
            }
        } else {
            if (attachment.mMime.startsWith("image")) {
                if (attachment.mInkSignature != null) {
                    rootLayout.setBackgroundResource(0);
                } else {
                    imageView.setBackgroundResource(0);
                }
            } else {
                inlineAttachPaddingLayout.setBackgroundResource(0);
            }
        }

    }

    @Override
    public void setStyle(SpanManager span) {

    }

    @Override
    public void setVisibility(int visibility) {
        // Only the navigation view is shown or hidden.
        navigationView.setVisibility(visibility);
    }

    /**
     * This class is the saved state implementation that is linked to ResourceViewGroup
     *
     */
    public static class ResRVGSavedInstance extends RVGSavedInstance {

        public static final Parcelable.Creator CREATOR = new Creator() {

            @Override
            public Object createFromParcel(Parcel parcel) {
                return new ResRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new ResRVGSavedInstance[size];
            }
        };
        public Attachment mAttachment;
        public String[] mAttributes;
        public String[] mParentAttributes;

        public ResRVGSavedInstance(long creationTime, boolean hasFocus, Attachment attachment, String[] attributes, String[] parentAttributes) {
            super(creationTime, hasFocus);
            mViewType = "ResourceViewGroup";

            mAttachment = attachment;
            mAttributes = attributes;
            mParentAttributes = parentAttributes;
        }

        /**
         * Writes the base fields itself rather than calling super: type, focus as 1 or 0, id, then
         * a presence flag and the attachment, then each array as its length or -1 followed by the
         * strings. The Parcel constructor reads the same order, so super(parcel) must consume
         * exactly type, focus and id.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mViewType);
            dest.writeInt(mHasFocus ? 1 : 0);
            dest.writeLong(mViewGroupId);

            if (mAttachment != null) {
                dest.writeInt(1);
                dest.writeParcelable(mAttachment, 0);
            } else {
                dest.writeInt(0);
            }

            if (mAttributes != null) {
                dest.writeInt(mAttributes.length);
                dest.writeStringArray(mAttributes);
            } else {
                // there are no attributes
                dest.writeInt(-1);
            }

            if (mParentAttributes != null) {
                dest.writeInt(mParentAttributes.length);
                dest.writeStringArray(mParentAttributes);
            } else {
                // there are no parent attributes
                dest.writeInt(-1);
            }
        }

        protected ResRVGSavedInstance(Parcel parcel) {
            super(parcel);
            int hasAttachment = parcel.readInt();
            // Read only when the flag is 1, using Attachment's class loader.
            if (hasAttachment == 1) {
                mAttachment = parcel.readParcelable(Attachment.class.getClassLoader());
            }

            int attributesLength = parcel.readInt();
            // -1 leaves the array null, and 0 gives an empty array; the explicit length sizes the
            // array before readStringArray fills it.
            if (attributesLength > -1) {
                mAttributes = new String[attributesLength];
                parcel.readStringArray(mAttributes);
            }

            attributesLength = parcel.readInt();
            // Same length-then-strings scheme for the parent attributes.
            if (attributesLength > -1) {
                mParentAttributes = new String[attributesLength];
                parcel.readStringArray(mParentAttributes);
            }
        }
    }
}

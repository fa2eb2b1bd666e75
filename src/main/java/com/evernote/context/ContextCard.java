/*
 * Binds one card either to a related-content item or to a related note. Each update method first
 * hides every optional view, then fills the title and subtitle, then shows only the source row and
 * thumbnail that the item calls for. Favicon and content images load through the shared image
 * callback. Note thumbnails load through a callback made for each binding. mBindCount rises on
 * every bind, so a note thumbnail that arrives after the card was rebound is dropped. Views are
 * looked up on the first bind, so either update method may be called first.
 */
package com.evernote.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.Note;
import model.RelatedContent;

import logging.Logger2;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.ThumbnailLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evernote.util.AppComponents;
import com.evernote.util.ImageLoader;
import com.evernote.util.TimeUtils;
import com.obnevio.evertask.R;

public class ContextCard extends LinearLayout {

  private static final Logger2 LOG = new Logger2("ContextCard", null);

  private Context mContext;
  private TextView mTitleTextView;
  private TextView mSubtitleTextView;
  protected View thumbnailView;
  protected ImageView mImageView;
  private RoundedImageView mRoundedImageView;
  private AvatarImageView mAvatarImageView;
  private View mSourceView;
  private TextView mSourcePuckTextView;
  private RoundedImageView mSourceImageView;
  private TextView mSourceTextView;
  private Note mRelatedNote;
  private RelatedContent mRelatedContent;
  private ContextItemWrapper mContextItemWrapper;

  /**
   * Shared by every ImageLoader request this card makes; the type hint passed to loadImage picks
   * the shape. Hint 3 makes the view oval, hint 2 rounds its corners and hint 1 leaves it
   * unchanged. Only hints 2 and 3 cast to RoundedImageView, which is why the plain mImageView is
   * loaded with hint 1.
   */
  private ImageLoader.ImageCallback mImageLoadListener = new ImageLoader.ImageCallback() {

    @Override
    public void onImageFailed(String imageUrl, ImageView imageView, int imageTypeHint) { }

    @Override
    public void onImageLoaded(String imageUrl, ImageView imageView, Bitmap icon, int imageTypeHint) {
      BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);
      if (imageTypeHint == 3) {
        ((RoundedImageView) imageView).setOval(true);
      } else if (imageTypeHint == 2) {
        ((RoundedImageView) imageView).setCornerRadiusDimen(R.dimen.context_favicon_corner_radius);
      }
      imageView.setImageDrawable(drawable);
    }
  };

  /**
   * Counts bindings of this card. Both update methods increment it before starting any load, and
   * each thumbnail callback compares its captured value against it.
   */
  private int mBindCount;

  /**
   * Replaced by updateWithRelatedNote with a callback for the current binding before each
   * thumbnail request.
   */
  private ThumbnailLoader.ThumbnailCallback thumbnailCallback = newThumbnailCallback(0);

  /**
   * Builds a thumbnail callback tied to one binding: bindCount is captured when the request starts
   * and compared with mBindCount when the result is applied. For example, a note is bound at count
   * 3 and the card is rebound (count 4) before the thumbnail arrives; the late bitmap is discarded
   * instead of replacing the new item's image.
   */
  private ThumbnailLoader.ThumbnailCallback newThumbnailCallback(final int bindCount) {
    return new ThumbnailLoader.ThumbnailCallback() {
      @Override public void onLoaded(final Bitmap bitmap) {
        // A null bitmap leaves the thumbnail area hidden, as binding left it.
        if (bitmap == null) {
          return;
        }

        // post runs the view update on the UI thread, whichever thread onLoaded is called on.
        post(new Runnable() {
          public void run() {
            // A result for an earlier binding of this card is ignored
            if (bindCount != mBindCount) {
              return;
            }
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            mImageView.setImageDrawable(drawable);
            thumbnailView.setVisibility(VISIBLE);
            mImageView.setVisibility(VISIBLE);
          }
        });
      }
    };
  }

  /**
   * Looks up every child view. Callers test mTitleTextView for null to decide whether this has
   * run, so all of these fields are assigned together here.
   */
  private void findViews() {
    mTitleTextView = (TextView) findViewById(R.id.title_text_view);
    mSubtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
    thumbnailView = (View) findViewById(R.id.context_card_thumbnail_view);
    mImageView = (ImageView) findViewById(R.id.context_card_image_view);
    mRoundedImageView = (RoundedImageView) findViewById(R.id.context_card_rounded_image_view);
    mAvatarImageView = (AvatarImageView) findViewById(R.id.avatar_image_view);
    mSourceView = findViewById(R.id.source_view);
    mSourcePuckTextView = (TextView) findViewById(R.id.source_puck_text_view);
    mSourceImageView = (RoundedImageView) findViewById(R.id.source_image_view);
    mSourceTextView = (TextView) findViewById(R.id.source_text_view);
  }

  public ContextItemWrapper getContextItemWrapper() {
    return mContextItemWrapper;
  }

  public Note getRelatedNote() {
    return mRelatedNote;
  }

  public RelatedContent getRelatedContent() {
    return mRelatedContent;
  }

  /**
   * Binds a related-content item. relatedContent and its source ID are dereferenced without
   * checks, so both must be non-null.
   */
  public void updateWithRelatedContent(Context context, RelatedContent relatedContent) {
    if (mTitleTextView == null) {
      findViews();
    }

    mContext = context;
    mRelatedContent = relatedContent;
    mBindCount++;

    // Every optional view starts hidden so nothing from the previous binding stays visible; the
    // branches below turn back on only what this item needs.
    mSourceView.setVisibility(View.GONE);
    mSourcePuckTextView.setVisibility(View.GONE);
    mSourceImageView.setVisibility(View.GONE);
    mSourceTextView.setVisibility(View.GONE);
    thumbnailView.setVisibility(View.GONE);
    mImageView.setVisibility(View.GONE);
    mRoundedImageView.setVisibility(View.GONE);
    mAvatarImageView.setVisibility(View.GONE);

    mTitleTextView.setText(relatedContent.getTitle());

    String sourceId = relatedContent.getSourceId();

    // Source IDs containing "profile." get no date line. Otherwise any nonzero date is shown. A
    // date of 0 counts as no date and falls to the teaser-only branch.
    if (!sourceId.contains("profile.") && relatedContent.getDate() != 0) {
      String dateFormatted = TimeUtils.formatRelativeDate(mContext, relatedContent.getDate());

      // Prefix the date to the teaser or the first author
      Spannable spanDate;
      // The teaser takes priority over the author. For example, date "2 days ago" and teaser
      // "Rates rise" give "2 days ago  Rates rise". With no teaser but a list of authors, the
      // first author follows " | ".
      if (!TextUtils.isEmpty(relatedContent.getTeaser())) {
        spanDate = Spannable.Factory.getInstance()
          .newSpannable(dateFormatted + "  " + relatedContent.getTeaser());
      } else if (relatedContent.getAuthors() != null && relatedContent.getAuthors().size() > 0) {
        String authorName = relatedContent.getAuthors().get(0);
        spanDate = Spannable.Factory.getInstance().newSpannable(dateFormatted + " | " + authorName);
      } else {
        spanDate = Spannable.Factory.getInstance().newSpannable(dateFormatted);
      }

      ForegroundColorSpan dateTextColor =
        new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text));
      // Only the date prefix, from 0 to dateFormatted.length(), takes the date color; the teaser
      // or author keeps the view's own color.
      spanDate.setSpan(dateTextColor, 0, dateFormatted.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      mSubtitleTextView.setText(spanDate);
    } else { // no date
      String teaser = relatedContent.getTeaser();
      // Teasers from sources whose ID contains this marker hold lines in pairs and are
      // reformatted. Every other source shows its teaser unchanged.
      if (sourceId.contains("factiva") && teaser != null) {

        LOG.debug("updateWithRelatedContent - Factiva source - teaser = " + teaser, null);

        boolean nextLineFoundIsStamp = false;
        // A null teaser from a Factiva source is handled by the plain branch below.
        String[] tokenArray = teaser.split("\n");

        // String.split drops trailing empty strings, so "A\n" yields one token and is shown
        // unchanged, newline included.
        if (tokenArray.length < 2) {
          // A single-line teaser is shown as is
          mSubtitleTextView.setText(teaser);
        } else {
          // Join the lines in pairs: "; " after the first line of a pair, a newline after the second
          StringBuilder builder = new StringBuilder();
          // Worked example: "A\nB\nC" builds "A; B\nC; " and ends with the flag true, so two
          // characters are cut. "A\nB" builds "A; B\n" and ends with the flag false, so one
          // character is cut.
          for (String token : tokenArray) {
            builder.append(token);
            builder.append(!nextLineFoundIsStamp ? "; " : "\n");
            nextLineFoundIsStamp = !nextLineFoundIsStamp;
          }
          if (builder.length() < 2) {
            builder.append("  ");
          }

          // Strip the trailing separator
          if (nextLineFoundIsStamp) {
            // The last separator is "; "
            mSubtitleTextView.setText(
              builder.toString().substring(0, builder.length() - 2)
            );
          } else {
            // The last separator is a newline
            mSubtitleTextView.setText(
              builder.toString().substring(0, builder.length() - 1)
            );
          }
        }
      } else {
        // Also reached with a null teaser; TextView shows null as empty text.
        mSubtitleTextView.setText(teaser);
      }
    }

    // No matter what, we want to reset these margins, since they could have been modified elsewhere
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, // width
      ViewGroup.LayoutParams.WRAP_CONTENT); // height
    // Baseline margins are 8dp top and 10dp bottom. updateWithRelatedNote sets 12dp and 20dp for
    // business notes, and that layout would otherwise stay on this view.
    params.setMargins(
      0, // left
      DisplayUtils.dpToPx(8f), // top
      0, // right
      DisplayUtils.dpToPx(10f)); // bottom
    mSourceView.setLayoutParams(params);

    // With a source name, the row shows that name in upper case. It also shows either the favicon
    // (hint 2, rounded corners) or, when there is no favicon URL, the puck text in a fixed color.
    if (relatedContent.getSourceName() != null) {
      mSourceView.setVisibility(View.VISIBLE);
      mSourceTextView.setVisibility(View.VISIBLE);
      mSourceTextView.setTextAppearance(mContext, R.style.context_source);
      mSourceTextView.setText(relatedContent.getSourceName().toUpperCase());

      if (relatedContent.getSourceFaviconUrl() != null) {
        mSourceImageView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(relatedContent.getSourceFaviconUrl(), mSourceImageView, 2, mImageLoadListener);
      } else {
        mSourcePuckTextView.setVisibility(View.VISIBLE);
        mSourcePuckTextView.setTextColor(Color.parseColor("#8c8c8c"));
      }
    }

    // Thumbnail priority: a contact photo goes to the avatar view. Otherwise the first thumbnail
    // URL is used, shown oval (hint 3) for profile sources or plain (hint 1) for others. With
    // neither, the thumbnail area stays hidden.
    if (relatedContent.getContact() != null
        && relatedContent.getContact().getPhotoUrl() != null) {
      LOG.debug("updateWithRelatedContent - loading photo from Contact", null);
      thumbnailView.setVisibility(VISIBLE);
      mAvatarImageView.setVisibility(View.VISIBLE);
      mAvatarImageView.loadAvatar(relatedContent.getContact().getPhotoUrl());
    } else if (relatedContent.getThumbnails() != null && relatedContent.getThumbnails().size() > 0) {
      if (relatedContent.getSourceId().contains("profile.")) {
        LOG.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item and source ID contains .profile", null);
        thumbnailView.setVisibility(VISIBLE);
        mRoundedImageView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(relatedContent.getThumbnails().get(0).getUrl(), mRoundedImageView, 3, mImageLoadListener);
      } else {
        LOG.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item but source ID does not contain .profile", null);
        thumbnailView.setVisibility(VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(relatedContent.getThumbnails().get(0).getUrl(), mImageView, 1, mImageLoadListener);
      }
    }
  }

  /**
   * Binds a note. The snippet and the thumbnail arguments come from a cursor queried by the note's
   * GUID. When forUriPath returns null, the card gets an empty subtitle and no thumbnail request.
   */
  public void updateWithRelatedNote(Context context, Note note,
      boolean isLinked, boolean isBusinessNote) {
    if (mTitleTextView == null) {
      findViews();
    }

    mContext = context;
    mRelatedNote = note;
    mBindCount++;

    mSourceView.setVisibility(View.GONE);
    mSourcePuckTextView.setVisibility(View.GONE);
    mSourceImageView.setVisibility(View.GONE);
    mSourceTextView.setVisibility(View.GONE);
    thumbnailView.setVisibility(View.GONE);
    mImageView.setVisibility(View.GONE);
    mRoundedImageView.setVisibility(View.GONE);
    mAvatarImageView.setVisibility(View.GONE);

    mTitleTextView.setText(note.getTitle());

    // Only row 0 of this cursor is read. The cursor is closed at the end of this method, after the
    // thumbnail request has taken its arguments.
    NoteListCursor noteListCursor = NoteListCursor
        .forUriPath(AppComponents.accountManager().getAccount(),
            ProviderContract.getNotesUri(false, isLinked), note.getGuid());
    String dateFormatted = TimeUtils.formatRelativeDate(mContext, note.getUpdated());

    // Prefix the date to the snippet
    Spannable spanDate;
    // With no cursor the subtitle stays empty, and the check below clears the text from the
    // previous binding.
    if (noteListCursor == null) {
      spanDate = Spannable.Factory.getInstance().newSpannable("");
    } else {
      String snippet = noteListCursor.getSnippet(0);
      // For example, "Yesterday" with snippet "Buy milk" gives "Yesterday  Buy milk". With no
      // snippet the date alone is shown, and with neither the subtitle is empty.
      if (!TextUtils.isEmpty(snippet)) {
        spanDate = Spannable.Factory.getInstance().newSpannable(dateFormatted + "  " + snippet);
      } else if (!TextUtils.isEmpty(dateFormatted)) {
        spanDate = Spannable.Factory.getInstance().newSpannable(dateFormatted);
      } else {
        spanDate = Spannable.Factory.getInstance().newSpannable("");
      }
    }
    // setSpan is skipped for empty text. Otherwise the colored range ends at
    // dateFormatted.length(), so it covers only the date prefix.
    if (!TextUtils.isEmpty(spanDate.toString())) {
      ForegroundColorSpan dateTextColor =
          new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text));
      spanDate.setSpan(dateTextColor, 0, dateFormatted.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      mSubtitleTextView.setText(spanDate);
      mSubtitleTextView.setVisibility(VISIBLE);
    } else {
      mSubtitleTextView.setText(spanDate);
    }

    if (noteListCursor != null) {
      // The new callback carries this binding's count, so a thumbnail still pending from an
      // earlier binding of this card is discarded when it arrives.
      thumbnailCallback = newThumbnailCallback(mBindCount);
      ThumbnailLoader.getSnippetThumbnailAsync(mContext,
          noteListCursor.getGuid(0), isLinked,
          noteListCursor.getThumbnailMime(0), noteListCursor.getResGuid(0),
          noteListCursor.getBitMask(0), noteListCursor.getUsn(0),
          80, 80, thumbnailCallback);
    }

    LOG.debug("updateWithRelatedNote - note is business note = " + isBusinessNote, null);

    // Add a puck introducing the note
    String businessNotebookDisplayName = note.getAttributes().getAuthor();
    // The source text shows the note author's name when the author is non-empty. getAttributes()
    // is read for every note, business or not, so it must be non-null.
    if (isBusinessNote && !TextUtils.isEmpty(businessNotebookDisplayName)) {
      mSourceTextView.setText(businessNotebookDisplayName);
      mSourceTextView.setTextAppearance(mContext, R.style.snippet_description_bright_blue);
      mSourceView.setVisibility(View.VISIBLE);
      mSourceTextView.setVisibility(View.VISIBLE);
    }

    // A business note always shows the puck, even when the author is empty. Its margins
    // (12dp/20dp) are wider than the 8dp/10dp baseline set in updateWithRelatedContent.
    if (isBusinessNote) {
      mSourcePuckTextView.setTextColor(Color.parseColor("#3fbaff"));

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, // width
        ViewGroup.LayoutParams.WRAP_CONTENT); // height
      params.setMargins(
        0, // left
        DisplayUtils.dpToPx(12f), // top
        0, // right
        DisplayUtils.dpToPx(20f)); // bottom
      mSourceView.setLayoutParams(params);

      mSourceView.setVisibility(View.VISIBLE);
      mSourcePuckTextView.setVisibility(View.VISIBLE);
    }

    // The cursor is closed last, so every read of row 0 above happens on an open cursor. A failure
    // to close is only logged.
    if (noteListCursor != null) {
      try {
        noteListCursor.close();
      } catch (java.io.IOException e) {
        LOG.error("updateWithRelatedContent - closing the note list failed", e);
      }
    }
  }

  public ContextCard(Context context) {
    super(context);
  }

  public void setContextItemWrapper(ContextItemWrapper itemWrapper) {
    mContextItemWrapper = itemWrapper;
  }

  public ContextCard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}

package noteclick;

import android.view.View;

/** Clicks on a public-note card: the note itself, its author, or its discovery category. */
public interface NoteItemClickListener {
    void onNoteClick(View view, String noteGuid);

    void onUserClick(View view, int userId, String userName);

    /** A tap on the card's category label; ignored unless the screen lists categories. */
    default void onCategoryClick(View view, int categoryId, String categoryName) {
    }
}

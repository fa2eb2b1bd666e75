/*
 * Reports a click on a list item, with its view and position.
 */
package app.album;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

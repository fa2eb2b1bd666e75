/*
 * Opens the space detail screen for the tapped row, using the tapped view's context and the
 * space's guid and name, with the last launch argument set to false.
 */
package app.cooperation;

import android.content.Context;
import android.view.View;

import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;

import model.VelviTra;

class OpenSpaceClickListener implements View.OnClickListener {
    final VelviTra space;
    OpenSpaceClickListener(CooperationSpaceAdapter adapter, VelviTra space)
    {
        this.space = space;
    }
    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        CooperationSpaceDetailActivity.launch(context, space.guid, space.name, false);
    }
}

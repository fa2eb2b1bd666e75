// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch): a dialog fragment that makes its
// presenter once, through createPresenter(), and keeps it for the fragment's life.
package net.grandcentrix.thirtyinch;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base of dialog fragments that own a presenter. The presenter is made in onCreate, before the
 * dialog exists; binding the view to it is left to the presenter's own base class.
 *
 * @param <P> the presenter type
 * @param <V> the view type the presenter drives (normally the subclass itself)
 */
public abstract class TiDialogFragment<P, V> extends AppCompatDialogFragment {

    private P mPresenter;

    /** Called once per fragment instance to make its presenter. */
    @NonNull
    public abstract P createPresenter();

    /** The presenter; null before onCreate. */
    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        super.onCreate(savedInstanceState);
    }
}

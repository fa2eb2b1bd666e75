/*
 * Wraps one of two fragment actions as a one-argument Kotlin function. The target, payload and
 * extra captured at construction are passed, together with the argument given to invoke, to a
 * static helper that kind selects; invoke always returns null.
 */
package app.dispatch;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.obnevio.c2t.bean.C2tSingleTextBean;

import me.drakeet.multitype.Items;

import kotlin.jvm.functions.Function1;

public final class CallbackAdapter implements Function1 {
    public final Object target;
    public final Object payload;
    public final Object extra;
    /**
     * Selects the action. 0 shares with a bitmap; any other value adds a banner and refreshes.
     */
    public final int kind;

    public CallbackAdapter(Fragment target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }



    @Override // functions.UnaryFunction
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0:
                ShareDialogFragment.shareWithBitmap((ShareDialogFragment) this.target, (ShareInfo) this.payload, (Activity) this.extra, (Bitmap) argument);
                return null;
            default:
                // Every kind other than 0 ends up here, so the fields and the argument must hold
                // the cooperation-space types and a Boolean, or the casts throw
                // ClassCastException.
                CooperationSpaceListFragment.addBannerAndRefresh((CooperationSpaceListFragment) this.target, (C2tSingleTextBean) this.payload, (Items) this.extra, (Boolean) argument);
                return null;
        }
    }
}

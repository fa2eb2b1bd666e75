// Stand-in for a Google measurement (analytics) class the app names g9_2, made from a Context.
// The measurement service cannot be reached here, so making one starts nothing.
package com.google.android.gms.internal.measurement;

import android.content.Context;

public class g9_2 {
    public g9_2(Context context) {
    }
}

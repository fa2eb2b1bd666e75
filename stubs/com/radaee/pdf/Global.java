// Stand-in for the Radaee PDF viewer (com.radaee.pdf): a(context) is the library's set-up. The
// stand-in has no native engine or licence to load, so set-up does nothing.
package com.radaee.pdf;

import android.content.ContextWrapper;

public class Global {
    public static void a(ContextWrapper context) {
    }
}

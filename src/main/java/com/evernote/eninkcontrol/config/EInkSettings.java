/*
 * Process-wide ink settings kept as public fields. The constructor computes a display-based
 * default stroke size, then overwrites each field from the ENInkControl_prefs SharedPreferences
 * file, and save writes the same keys back. Callers read or change the fields directly and must
 * call save to persist them; getInstance creates the single shared object on first use.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class EInkSettings {
    public int shapesReco = 0;
    public int pageScroll = 1;
    public int promoCounter = 5;
    public int msgShowFlags = 0;
    public boolean rated = false;
    public boolean lockToPortrait = false;
    public boolean createIosSizedNotebooks = false;

    public String lastVersion = null;
    public int smallStrokeSize = 15;
    public int lastPenColor = 0xFF222222;
    public int lastPenStyle = 1;

    SharedPreferences prefs;

    static EInkSettings instance;
    Context context;

    protected EInkSettings(Context context) {
        this.context = context;

        // Uses the horizontal density: at 320 dpi, 320 / 25.4 * 3 + 0.5 = 38.29, which the cast
        // truncates to 38 pixels, so the 0.5 rounds to nearest.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        // 3 mm expressed in pixels
        smallStrokeSize = (int)(dm.xdpi / 25.4f * 3 + 0.5f);

        // Shape recognition and page scrolling are stored as strings, so their field defaults are
        // turned into strings to serve as fallbacks.
        String defaultShapesReco = "" + shapesReco;
        String defaultPageScroll = "" + pageScroll;

        SharedPreferences prefs = this.context.getSharedPreferences("ENInkControl_prefs", Context.MODE_PRIVATE);

        promoCounter = prefs.getInt("PromoCounter", promoCounter);
        msgShowFlags = prefs.getInt("MsgShowFlags", msgShowFlags);

        // Only "1" and "2" are recognised after trimming; any other stored text gives 0.
        String shapesRecoStr = prefs.getString("ShapesReco", defaultShapesReco).trim();
        if (shapesRecoStr.equals("1"))
            shapesReco = 1;
        else if (shapesRecoStr.equals("2"))
            shapesReco = 2;
        else
            shapesReco = 0;

        // Parsed the same way, so an unrecognised stored value gives 0 even though this field's
        // own default is 1.
        String pageScrollStr = prefs.getString("PageScroll", defaultPageScroll).trim();
        if (pageScrollStr.equals("1"))
            pageScroll = 1;
        else if (pageScrollStr.equals("2"))
            pageScroll = 2;
        else
            pageScroll = 0;

        rated = prefs.getBoolean("Rated", rated);
        lockToPortrait = prefs.getBoolean("LockToPortrait", lockToPortrait);
        createIosSizedNotebooks = prefs.getBoolean("CreateIosSizedNotebooks", createIosSizedNotebooks);
        // A stored SmallStrokeSize wins, so the density-based value only applies when the key was
        // never saved.
        smallStrokeSize = prefs.getInt("SmallStrokeSize", smallStrokeSize);
        lastPenColor = prefs.getInt("LastPenColor", lastPenColor);
        lastPenStyle = prefs.getInt("LastPenStyle", lastPenStyle);

        // lastVersion starts null, so the stored value is always read here; when one exists, the
        // installed versionName is looked up and any lookup exception is ignored.
        if (lastVersion == null) {
            lastVersion = prefs.getString("LastVersion", null);
            if (lastVersion != null) {
                String ver = "";
                try {
                    ver = context.getPackageManager().getPackageInfo("com.evernote.eninkcontrol", 0).versionName;
                } catch (Exception ex) {
                }

                if (!lastVersion.equals(ver)) {

                }
            }
        }

        this.prefs = prefs;
    }

    /**
     * Lazily creates the shared instance; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static EInkSettings getInstance(Context context) {
        if (instance == null)
            instance = new EInkSettings(context);

        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Writes every field under the keys and types the constructor reads, with ShapesReco and
     * PageScroll as strings; LastVersion is only written when set, so a stored value is never
     * cleared here.
     */
    public void save() {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("ShapesReco", "" + shapesReco);
        editor.putString("PageScroll", "" + pageScroll);
        editor.putInt("PromoCounter", promoCounter);
        editor.putInt("MsgShowFlags", msgShowFlags);
        editor.putBoolean("Rated", rated);
        editor.putBoolean("LockToPortrait", lockToPortrait);
        editor.putBoolean("CreateIosSizedNotebooks", createIosSizedNotebooks);
        editor.putInt("SmallStrokeSize", smallStrokeSize);
        editor.putInt("LastPenColor", lastPenColor);
        editor.putInt("LastPenStyle", lastPenStyle);

        if (lastVersion != null)
            editor.putString("LastVersion", lastVersion);

        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }
}

/*
 * Holds a background type code and turns it into a built-in style name of the form
 * built-in-<name>, with the graph type as the default style.
 */
package com.evernote.eninkcontrol.model;

public class PaperStyle {
    //--------------------------------------------------------------------------
    //---- Constructors ----
    //--------------------------------------------------------------------------
    public PaperStyle( int type ){
        this.type = type;
    }
    public static PaperStyle createDefault(){
        return new PaperStyle(BG_GRAPH);
    }

    //--------------------------------------------------------------------------
    //---- Members ----
    //--------------------------------------------------------------------------
    final public static int BG_PLAIN = 0;
    final public static int BG_GRAPH = 1;
    final public static int BG_LINED = 2;

    /**
     * Expected to be one of the BG_ codes, but the constructor accepts any int.
     */
    int type;

    public String getBuiltInName()
    {
        String styleName = null;
        switch( type ){
            case BG_GRAPH: styleName = "graph"; break;
            case BG_PLAIN: styleName = "plain"; break;
            case BG_LINED: styleName = "lined"; break;
        }
        // For a code outside the three cases styleName stays null, and %s formats it as "null",
        // giving "built-in-null".
        String outstr = String.format( "built-in-%s", styleName );

        return outstr;
    }

}

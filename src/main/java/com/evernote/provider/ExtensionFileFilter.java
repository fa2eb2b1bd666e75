/*
 * File filter that accepts files by name suffix according to a numeric type: 3 takes .dat or
 * .recodata, 4 takes .enml, 5 takes .html. Any other type, or a null file, accepts nothing.
 */
package com.evernote.provider;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter implements FileFilter {

    final int type;

    ExtensionFileFilter(int type) {
        this.type = type;
    }


    @Override
    public boolean accept(File f) {
        if (f == null) {
            return false;
        }

        boolean ret = false;
        String name = f.getName();

        switch (type) {
            case 3:
                ret = name.endsWith(".dat") || name.endsWith(".recodata");
                break;
            case 4:
                ret = name.endsWith(".enml");
                break;
            case 5:
                // Matching is case sensitive, so a file named NOTE.HTML is rejected for type 5.
                ret = name.endsWith(".html");
                break;

            default:
                break;
        }

        return ret;
    }
}

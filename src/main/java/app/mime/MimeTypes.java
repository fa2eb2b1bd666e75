/*
 * Fills a public set of office document MIME types once, during class initialisation; the other
 * sets built alongside it stay local to the static block.
 */
package app.mime;

import java.util.HashSet;
import java.util.Set;

public class MimeTypes {
    /**
     * Lookups are exact, case-sensitive string matches against lower-case entries, so a value such
     * as Application/msword would not match.
     */
    public static final Set<String> officeMimeTypes;

    static {
        HashSet<String> mediaMimeTypes = new HashSet<>();
        mediaMimeTypes.add("image/gif");
        mediaMimeTypes.add("image/jpeg");
        mediaMimeTypes.add("image/png");
        mediaMimeTypes.add("audio/wav");
        mediaMimeTypes.add("audio/mpeg");
        mediaMimeTypes.add("audio/amr");
        mediaMimeTypes.add("application/vnd.evernote.ink");
        mediaMimeTypes.add("application/pdf");
        mediaMimeTypes.add("video/mp4");
        mediaMimeTypes.add("audio/aac");
        mediaMimeTypes.add("audio/mp4");
        HashSet<String> officeTypes = new HashSet<>();
        // The field is assigned before any entry is added, and both names refer to the same set,
        // so additions made through officeTypes and through officeMimeTypes all land in it.
        officeMimeTypes = officeTypes;
        officeTypes.add("application/msword");
        officeMimeTypes.add("application/mspowerpoint");
        officeMimeTypes.add("application/excel");
        officeMimeTypes.add("application/vnd.ms-word");
        officeMimeTypes.add("application/vnd.ms-powerpoint");
        officeMimeTypes.add("application/vnd.ms-excel");
        // Office Open XML types sit next to the legacy Microsoft types and both Apple iWork
        // spellings, so either naming of a document is recognised.
        officeMimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        officeMimeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        officeMimeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        officeMimeTypes.add("application/vnd.apple.pages");
        officeMimeTypes.add("application/vnd.apple.numbers");
        officeMimeTypes.add("application/vnd.apple.keynote");
        officeMimeTypes.add("application/x-iwork-pages-sffpages");
        officeMimeTypes.add("application/x-iwork-numbers-sffnumbers");
        officeMimeTypes.add("application/x-iwork-keynote-sffkey");
        HashSet<String> scriptMimeTypes = new HashSet<>();
        scriptMimeTypes.add("application/x-sh");
        scriptMimeTypes.add("application/x-bsh");
        scriptMimeTypes.add("application/sql");
        scriptMimeTypes.add("application/x-sql");
        HashSet<String> dotEntries = new HashSet<>();
        dotEntries.add(".");
        dotEntries.add("..");
        HashSet<String> clipperChannels = new HashSet<>();
        clipperChannels.add("yx_default");
        clipperChannels.add("clipper_chr");
        clipperChannels.add("clipper_qq");
        clipperChannels.add("clipper_360aq");
        clipperChannels.add("clipper_360js");
        clipperChannels.add("clipper_saf");
        clipperChannels.add("clipper_common");
    }
}

package com.evernote.ui.skittles;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of new note the quick-note buttons (skittles) offer, with the icon and label of each
 * button; the user's button order is stored as the names of these values.
 */
public enum NoteType {
    TEXT(R.drawable.ic_cooperation_space_note_icon, R.string.creating_new_note_with_text),
    SUPER_NOTE(R.drawable.ic_cooperation_space_note_icon, R.string.puck_super_note),
    MIND_MAP(R.drawable.ic_mindmap_tool_bar_tree, R.string.mindmap_node_mindmap_table),
    HANDWRITING(R.drawable.ab_ink_pen_medium_active, R.string.handwriting),
    CAMERA(R.drawable.amsc_vd_mode_photo_image, R.string.skittle_tutorial_description_camera),
    AUDIO(R.drawable.ic_attachment_audio, R.string.audio_clip),
    REMINDER(R.drawable.ic_task_reminder_time_unset, R.string.redesign_empty_reminder),
    OCR(R.drawable.redesign_ic_note_ocr, R.string.basic_ocr),
    LIBRARY(R.drawable.redesign_ic_note_libiary, R.string.add_to_library),
    ATTACH(R.drawable.ic_attach_file, R.string.attachment_desc),
    ATTACHMENT(R.drawable.ic_attachment_file, R.string.attachment_desc),
    NEW_NOTE(R.drawable.ic_cooperation_space_note_icon, R.string.creating_new_note_with_text);

    @DrawableRes
    private final int icon;
    @StringRes
    private final int text;

    NoteType(@DrawableRes int icon, @StringRes int text) {
        this.icon = icon;
        this.text = text;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    @StringRes
    public int getText() {
        return text;
    }

    /** The types a user can put on the quick-note bar (not the generic entries). */
    public static NoteType[] enabledValues() {
        return new NoteType[]{TEXT, SUPER_NOTE, MIND_MAP, HANDWRITING, CAMERA, AUDIO, REMINDER, OCR, LIBRARY, ATTACH};
    }

    /** The buttons shown until the user arranges them. */
    public static List<NoteType> getNotetypeDefaultConfig() {
        return Collections.unmodifiableList(Arrays.asList(TEXT, SUPER_NOTE, CAMERA, AUDIO, REMINDER, HANDWRITING, MIND_MAP));
    }

    /** The default buttons without the reminder (shared spaces the user does not own). */
    public static List<NoteType> getDefaultConfigWithoutReminder() {
        List<NoteType> list = new ArrayList<>(getNotetypeDefaultConfig());
        list.remove(REMINDER);
        return Collections.unmodifiableList(list);
    }

    /** The types that are not on the bar by default. */
    public static List<NoteType> getNotetypeDefaultDisableConfig() {
        List<NoteType> list = new ArrayList<>(Arrays.asList(enabledValues()));
        list.removeAll(getNotetypeDefaultConfig());
        return Collections.unmodifiableList(list);
    }

    public static ArrayList<String> toStringArrayList(List<NoteType> types) {
        ArrayList<String> names = new ArrayList<>();
        if (types != null) {
            for (NoteType type : types) {
                names.add(type.name());
            }
        }
        return names;
    }

    /** The types named in the list; unknown names are skipped. */
    public static ArrayList<NoteType> fromStringList(List<String> names) {
        ArrayList<NoteType> types = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                try {
                    types.add(valueOf(name));
                } catch (IllegalArgumentException | NullPointerException e) {
                    // a type of an older or newer version
                }
            }
        }
        return types;
    }
}

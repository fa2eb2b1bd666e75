/*
 * Plain data holder for a scan-pen vocabulary record, with fields named like its stored columns
 * and one getter and setter per field; only toString adds behaviour.
 */
package com.obnevio.everscan.bean;

/**
 * One vocabulary entry of the scan pen's word book as stored locally (vocabulary_data): the word
 * (key) and its text (value), language, origin, and the sync bookkeeping (dirty, sync_time).
 */
public class VocabularyPro {
    /**
     * Identifier of the record, kept as text.
     */
    private String id;
    private String key;
    private String value;
    /**
     * The three time fields are plain longs with no unit or default applied here; unset they stay
     * 0.
     */
    private long create_time;
    private long update_time;
    /**
     * An int flag, set through either setIs_structure or set_structure.
     */
    private int is_structure;
    private int source_device;
    /**
     * language and source_device are integer codes whose meanings are not set here.
     */
    private int language;
    private String resource_hash;
    /**
     * dirty and active stay false until set; getDirty and getActive use the get prefix rather than
     * is.
     */
    private boolean dirty;
    private boolean active;
    private long sync_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getIs_structure() {
        return is_structure;
    }

    public void setIs_structure(int is_structure) {
        this.is_structure = is_structure;
    }

    public int getSource_device() {
        return source_device;
    }

    public void setSource_device(int source_device) {
        this.source_device = source_device;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getResource_hash() {
        return resource_hash;
    }

    public void setResource_hash(String resource_hash) {
        this.resource_hash = resource_hash;
    }

    public boolean getDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getSync_time() {
        return sync_time;
    }

    public void setSync_time(long sync_time) {
        this.sync_time = sync_time;
    }

    /** Same as setIs_structure. */
    public void set_structure(int isStructure) {
        this.is_structure = isStructure;
    }

    @Override
    public String toString() {
        // Prints only id, key, dirty and active; value, times, language and the other fields are
        // left out, so two records that differ only there print alike.
        return "VocabularyPro{id=" + id + ", key=" + key + ", dirty=" + dirty + ", active=" + active + "}";
    }
}

package com.evernote.provider;

import java.util.Arrays;

/**
 * A piece of a SQL WHERE clause with "?" marks and the arguments for them, in order; built with
 * {@link Selections}.
 */
public final class Selection {

    private final String sql;
    private final String[] args;

    Selection(String sql, String... args) {
        this.sql = sql;
        this.args = args == null ? new String[0] : args;
    }

    public String sql() {
        return sql;
    }

    public String[] args() {
        return Arrays.copyOf(args, args.length);
    }

    @Override
    public String toString() {
        return sql + " " + Arrays.toString(args);
    }
}

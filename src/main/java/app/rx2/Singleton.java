/*
 * Single-constant enum; INSTANCE is its only value.
 */
package app.rx2;

public enum Singleton {
    INSTANCE;
}

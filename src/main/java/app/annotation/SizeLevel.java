/*
 * Five ordered size steps that size providers map to concrete dimensions.
 */
package app.annotation;

public enum SizeLevel {
    SMALL,
    MEDIUM,
    LARGE,
    XLARGE,
    XXLARGE
}

/*
 * Empty package-private class; SignInOptions takes one as its last constructor parameter.
 */
package signin2;

final class SignInConstants {
}

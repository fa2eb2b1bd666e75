package extensions

import either.Either

/** The Right value, or [default] when this is a Left (the failure is dropped). */
fun <L, R> Either<L, R>.getOrDefault(default: R): R = when (this) {
    is Either.Right -> b
    is Either.Left -> default
}

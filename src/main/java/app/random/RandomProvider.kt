/*
 * Implements both draws by delegating to the Random that subclasses supply; nextBoundedInt returns
 * 0 to bound − 1 and throws for a bound of zero or less.
 */
package app.random

import java.util.Random

abstract class RandomProvider : RandomSource() {
    override fun nextInt() = random.nextInt()
    override fun nextBoundedInt(bound: Int) = random.nextInt(bound)
    abstract val random: Random
}

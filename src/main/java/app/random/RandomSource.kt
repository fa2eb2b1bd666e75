/*
 * Abstract integer source whose companion DEFAULT is itself a RandomSource. The companion forwards
 * both calls to a single instance that RandomSourceFactory creates when the companion is
 * initialized.
 */
package app.random

import implementations.RandomSourceFactory

abstract class RandomSource {
    abstract fun nextInt(): Int
    abstract fun nextBoundedInt(bound: Int): Int

    companion object DEFAULT : RandomSource() {
        private val instance : RandomSource = RandomSourceFactory.instance.create()

        override fun nextInt() = instance.nextInt()
        override fun nextBoundedInt(bound: Int) = instance.nextBoundedInt(bound)
    }
}

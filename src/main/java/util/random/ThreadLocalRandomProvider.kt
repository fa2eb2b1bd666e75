/*
 * Supplies RandomProvider with the calling thread's own generator, fetched anew on every read.
 */
package util.random

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {
    override val random: Random
        get() = ThreadLocalRandom.current()
}

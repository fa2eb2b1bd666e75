package initializer

import tn.a0_2

/**
 * Supplies an initializer that produces a String.
 */
interface InitializerProvider {
    fun generateInitializer(): a0_2<String>
}

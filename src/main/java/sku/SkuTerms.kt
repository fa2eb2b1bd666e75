package sku

/**
 * Terms of a membership SKU as the payment service names them ("ANNUALLY", "MONTHLY", ...).
 */

/** True for a yearly term (names starting with "ANNUAL" or "YEAR", any case). */
fun String?.isYearTerm(): Boolean {
    val term = this?.uppercase() ?: return false
    return term.startsWith("ANNUAL") || term.startsWith("YEAR")
}

/** The term the payment screen selects first when no free-trial SKU is offered: the yearly one. */
fun String?.isDefaultTerm(): Boolean = isYearTerm()

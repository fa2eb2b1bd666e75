package scanning

/**
 * Groups of the backwards-scanning split test: whether photos taken before the feature was turned
 * on are scanned too.
 */
enum class BackwardsScanGroup(val groupName: String) {
    A_CONTROL("A_Control"),
    B_BACKWARDS_SCAN("B_BackwardsScan")
}

/*
 * Pairs each experiment group constant with its string group name.
 */
package app.collect2

enum class ExperimentGroup(val groupName: String) {
    A_CONTROL("A_Control"),
    B_BACKWARDS_SCAN("B_BackwardsScan")
}

/*
 * The plans a test can assign, matched by letter against the stored group.
 */
package app.abtest

enum class AbTestPlan(val plan: String) {
    PLAN_A("A"),
    PLAN_B("B"),
    PLAN_C("C");

    companion object
}

/*
 * Maps each A/B test to its server guid and turns that test's stored group attributes into a plan.
 */
package app.abtest

/**
 *  AB测试表示
 */
enum class AbTestId(val testGuid: String) {
    NONE("none"),

    // 日历视图
    AB_TEST_ID_CALENDAR_VIEW("27aca022-612e-47e9-b158-38d9ff50691b");

    fun getPlanType(): AbTestPlan {
        val map = AbTestManager.getGroupAttributes(this)
        map?.let {
            val group = it["group"]

            for (plan in AbTestPlan.values()) {
                // The stored "group" value is matched ignoring case, so "b" gives PLAN_B; no
                // stored data or an unknown group gives PLAN_A.
                if (plan.plan.equals(group, ignoreCase = true)) {
                    return plan
                }
            }
        }
        return AbTestPlan.PLAN_A
    }
}

/*
 * Each value string becomes the last path segment of the tomato statistics URL.
 */
package app.tomato

enum class StatisticsPeriod(val value: String) {
    STATISTICS_TOTAL("total"),
    STATISTICS_DAY("day"),
    STATISTICS_WEEK("week"),
    STATISTICS_MONTH("month");

    companion object
}

/*
 * Callback that receives a selected range as start and end Long values.
 */
package app.calendar.listeners

interface DateRangeListener {
    fun onRangeSelected(startDate: Long, endDate: Long)
}

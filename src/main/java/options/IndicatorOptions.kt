package options

/**
 * The settings the page-indicator drawers read: page count and current page with its scroll
 * progress, style and slide mode, orientation (1 = vertical), colours, and sizes in pixels.
 */
class IndicatorOptions {
    var pageCount: Int = 0
    var currentPosition: Int = 0
    var slideProgress: Float = 0f
    var style: Int = 0
    var slideMode: Int = 0
    var orientation: Int = 0
    var normalColor: Int = 0
    var checkedColor: Int = 0
    var normalWidth: Float = 0f
    var checkedWidth: Float = 0f
    var gap: Float = 0f
    var indicatorHeight: Float = 0f
}

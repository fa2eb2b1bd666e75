package analytics

import com.obnevio.mindmap.analytics.MindMapAnalytics

/** Analytics of the mind-map node popup menu. */
object NodeMenuAnalytics {

    /** One event per menu item click, on the mind-map editor page. */
    fun trackNodeMenuItemClickEvent() {
        MindMapAnalytics.trackEvent("click_node_menu_item") {
            page = "mindmap_editor"
        }
    }
}

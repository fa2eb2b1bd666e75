package web

/**
 * Web view settings of the app component.
 */
interface WebViewComponent {
    val editorSettings: EditorSettings

    /** Which note editor the web views load. */
    interface EditorSettings {
        /** True when notes open in the common (web) editor. */
        val isCe: Boolean
    }
}

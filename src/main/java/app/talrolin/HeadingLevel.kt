package app.talrolin

/** Block style of a paragraph in the rich text editor; [value] is what the editor command carries. */
enum class HeadingLevel(val value: String) {
    H1("h1"),
    H2("h2"),
    H3("h3"),
    /** Normal text (no heading). */
    T("p")
}

/*
 * Lists build channels, each with a channel string and an internal-build flag; CURRENT resolves to
 * PUBLIC by matching "public".
 */
package app.buildinfo

enum class BuildChannel(internal val value: String, val isInternalBuild: Boolean) {

    AUTOMATION("automation", true),
    BETA("prerelease", false),
    CI("continuous_integration", true),
    DEV("development", true),
    PUBLIC("public", false);

    companion object {
        @JvmField
        val CURRENT = BuildChannel.values().first { it.value == "public" }
    }

}

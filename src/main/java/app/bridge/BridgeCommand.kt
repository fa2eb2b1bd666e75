/*
 * Turns a BridgeTemplate and its data into a JavaScript call string of the form
 * window.bridgeName.name(args). The companion's buildScript writes the opening, lets the when
 * block append arguments through ScriptBuilder, and then closes the call with build().
 */
package app.bridge

import app.buildinfo.BuildChannel
import com.google.gson.Gson

class BridgeCommand(
        data: Any?,
        private val command2: BridgeTemplate,
        id: Int,
        releaseType: BuildChannel = BuildChannel.CURRENT
) : BridgeCommandBase(data, command2, id, releaseType) {

    override fun getScript(): String {
        val command = command2
        val data = data
        val name = command.name
        val bridgeName = command.bridgeName
        return buildScript(bridgeName, name) {
            when (command) {
                is BridgeTemplate.ApplyTemplatesFinishedCommand -> {
                    // Data of any other type is skipped, which leaves a call with no arguments,
                    // such as window.superTemplate.applyTemplatesFinished().
                    val arg = data as? ApplyTemplatesFinishedArgument
                    if (arg != null) {
                        appendBoolean(arg.success)
                        // Gson turns a null error into the text null, so a success without error
                        // gives (true,null).
                        appendString(Gson().toJson(arg.error))
                    }
                }

                else -> {
                    (data as? String)?.let {
                        // The string is appended raw, without quotes, so it must already be valid
                        // JavaScript argument text.
                        appendString(it)
                    }
                }
            }
        }
    }

    private companion object {
        private inline fun buildScript(namespace: String, method: String, builder: ScriptBuilder.() -> Unit): String {
            val scriptBuilder = ScriptBuilder()
            // The opening goes straight into the shared builder, so every argument appended later
            // follows it.
            scriptBuilder.builder.append("window.$namespace.$method(")

            builder.invoke(scriptBuilder)

            return scriptBuilder.build()
        }
    }
}

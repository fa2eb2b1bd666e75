/*
 * Builds the script for event templates: the EN.execCommand call, followed by a notice to the
 * named callback object that carries this command's id.
 */
package app.bridge

import app.buildinfo.BuildChannel

class ExecCommand(
        data: Any?, template: CommandTemplate<*>,
        id: Int, releaseType: BuildChannel = BuildChannel.CURRENT,
        private val callbackName: String
) : BridgeCommandBase(data, template, id, releaseType) {

    override fun getScript(): String {
        // For example, id 7, callbackName cb and non-string data give
        // EN.execCommand('name');cb.commandExecuted(7);
        return StringBuilder()
                .append(formatCall("execCommand", data as? String))
                .append(';')
                .append(callbackName)
                .append('.')
                .append("commandExecuted(").append(id).append(");")
                .toString()
    }
}

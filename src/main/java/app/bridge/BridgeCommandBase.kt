/*
 * Common base for the two kinds of bridge command, each holding its data, its template and a
 * numeric id, and each producing a script through getScript. create picks the subclass from the
 * sealed type of the template and takes each id from a counter shared by the whole process.
 */
package app.bridge

import app.buildinfo.BuildChannel
import java.util.concurrent.atomic.AtomicInteger

sealed class BridgeCommandBase(
        protected val data: Any?,
        private val command: CommandTemplate<*>,
        val id: Int,
        private val releaseType: BuildChannel
) {
    protected fun formatCall(method: String, argument: String?): String {
        // A null or empty argument gives EN.method('name'); otherwise the argument follows as a
        // second parameter, as in EN.execCommand('name', arg).
        return if (argument.isNullOrEmpty()) {
            "EN.$method('${command.name}')"
        } else {
            "EN.$method('${command.name}', $argument)"
        }
    }

    override fun toString(): String {
        // Data and script are only shown in dev builds
        val data = if (releaseType == BuildChannel.DEV) {
            ", data='$data', ${getScript()}"
        } else ""
        return "${javaClass.simpleName}($id): ceCommand=${command.name}$data"
    }

    abstract fun getScript(): String

    companion object {
        @JvmStatic fun create(template: CommandTemplate<*>, data: Any?, callbackName: String): BridgeCommandBase {
            return when (template) {
                is EventTemplate -> ExecCommand(data, template, nextId(), callbackName = callbackName)
                is BridgeTemplate -> BridgeCommand(data, template, nextId())
            }
        }

        private val idCounter = AtomicInteger()
        /**
         * getAndIncrement keeps ids unique across threads, starting from 0.
         */
        private fun nextId() = idCounter.getAndIncrement()
    }
}

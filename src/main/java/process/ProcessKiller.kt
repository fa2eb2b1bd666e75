/*
 * Ends the current process by killing its own pid, then exits with status 10.
 */
package process

import android.os.Process

class ProcessKiller : ProcessTerminator {
    override fun terminate(): Nothing {
        Process.killProcess(Process.myPid())
        System.exit(10)
        throw AssertionError("shouldn't be reached")
    }
}

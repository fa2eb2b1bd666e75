package log

/**
 * A logger that passes each message to all planted [LogNode]s.
 * For better performance it keeps an array of all planted [trees] in [treeArray]
 * to avoid copying [trees] every time it is logging.
 * [trees] is synchronized on when a node is planted.
 *
 * To log it in your demand, in [LogNode] function:
 *
 *  * [LogNode.isLoggable]
 *  * [LogNode.logIfEnabled]
 *  * [LogNode.logWithoutTag]
 */

object Logger2 {
    /**
     * Written only while holding its own lock; readers use treeArray instead.
     */
    private val trees = ArrayList<LogNode>()
    /**
     * Replaced as a whole on each plant, never changed in place.
     */
    @Volatile
    private var treeArray = emptyArray<LogNode>()

    fun isLoggable(priority: Int, tag: String?): Boolean {
        // Copied to a local once, so a concurrent plant does not change this loop.
        val nodes = treeArray
        for (node in nodes) {
            if (node.isLoggable(priority, tag)) {
                return true
            }
        }
        // With no nodes planted nothing is loggable.
        return false
    }

    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val nodes = treeArray
        for (node in nodes) {
            node.logIfEnabled(priority, tag, t, message)
        }
    }

    fun logWithoutTag(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val nodes = treeArray
        for (node in nodes) {
            // Every node gets a null tag, whatever was passed.
            node.logWithoutTag(priority, null, t, message)
        }
    }

    fun plant(tree: LogNode) {
        synchronized(trees) {
            trees.add(tree)
            treeArray = trees.toTypedArray()
        }
    }

    fun tag(tag: String): LogNode {
        return TaggedTree(tag)
    }

    class TaggedTree(private val tag: String) : LogNode() {
        override fun isLoggable(priority: Int, tag: String?): Boolean {
            // The tree's own tag is used when the call gives none.
            return Logger2.isLoggable(priority, tag ?: this.tag)
        }

        override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
            // Sends the message to every planted node.
            Logger2.log(priority, tag ?: this.tag, t, message)
        }
    }
}

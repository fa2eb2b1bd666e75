/*
 * Lists two display modes, MIND and OUTLINE, each with an integer code.
 */
package com.obnevio.mindmap

enum class MindMapMode2(val value: Int) {
    MIND(0),
    OUTLINE(1)
}

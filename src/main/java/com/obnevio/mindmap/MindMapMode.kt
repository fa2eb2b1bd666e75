/*
 * Mind map view modes, each pairing a string value with a toolbar icon.
 */
package com.obnevio.mindmap

import com.obnevio.evertask.R

enum class MindMapMode(val value: String, val icon: Int) {
    OUTLINE("outline", R.drawable.ic_mindmap_tool_bar_outline),
    MINDMAP("mindmap", R.drawable.ic_mindmap_tool_bar_tree);
}

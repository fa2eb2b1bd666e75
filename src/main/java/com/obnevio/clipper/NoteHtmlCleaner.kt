/*
 * Turns an HTML fragment into note-friendly markup. It parses the input with Jsoup in XML output
 * mode, cleans the body tree depth-first, then deletes the collected nodes and returns the body's
 * outer HTML. Script-like tags, comments, blank text, images without a usable source and links
 * that are neither anchors nor remote are removed, and disallowed tags become div or span. Images
 * whose source is a key in mImageSources become en-media elements carrying that resource's MIME
 * type and hash.
 */
package com.obnevio.clipper

import com.evernote.android.edam.EdamClients
import com.evernote.android.edam.note.repair.NoteRepair
import com.evernote.note.composer.draft.DraftResource
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jsoup.Jsoup
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import url.UrlUtils

class NoteHtmlCleaner(private val mImageSources: Map<String, DraftResource>) : AnkoLogger {

    /**
     * 准备把这个node删除的node列表，在遍历全部node以后再去执行删除，
     * 避免遍历一半父子关系改变导致数据错乱
     */
    private val pendingNodes: MutableList<Node> by lazy {
        mutableListOf<Node>()
    }

    /**
     * The returned string starts with the body element itself, since outerHtml is called on body()
     * rather than on the document.
     */
    fun cleanHtml(input: String): String = Jsoup.parse(input).apply {
        outputSettings().syntax(Document.OutputSettings.Syntax.xml)
    }.run {
        body()

    }.apply {
        cleanNode(this)
        pendingNodes.forEach {
            it.remove()
        }
        pendingNodes.clear()
    }.outerHtml()

    private fun cleanNode(node: Node) {
        // Post-order walk: children are handled before their parent, so pendingNodes lists
        // descendants before their ancestors.
        node.childNodes().forEach {
            cleanNode(it)
        }

        when {
            node is Element -> {
                // 删除脚本类的tag
                node.tagName().also { tagName ->
                    if (skippedTags.any { it.equals(tagName, true) }) {
                        info { "skip node: ${node.tagName()}" }
                        pendingNodes.add(node)
                        // Returning here skips the img, link and attribute handling for an element
                        // that will be removed anyway.
                        return
                    }
                    if (NoteRepair.isAllowedTag(tagName).not()) {
                        //如果是表单，替换为固定的span元素
                        if (formTags.any { it.equals(tagName, true) }) {
                            node.tagName("span")
                        } else {
                            //把不允许的tag的元素转换为div
                            node.tagName("div")
                        }
                    }
                }
                // 把图片转成en-media
                if (node.tagName().equals("img", true)) {
                    var src = node.attr("src")
                    // Falls back to data-lazy-src, e.g. an img with an empty src whose real URL is
                    // in data-lazy-src.
                    if (src.isNullOrEmpty()) {
                        src = node.attr("data-lazy-src")
                    }
                    // A data URI or remote URL becomes en-media only if mImageSources has a
                    // resource for that exact string. Otherwise the img is kept with its src. Any
                    // other source, such as a relative path or an empty value, drops the element.
                    if (src != null && (src.startsWith("data:", true) || UrlUtils.isRemote(src))) {
                        val resource = mImageSources[src]
                        if (resource != null) {

                            node.tagName("en-media")
                            node.attr("type", resource.mMime ?: "application/octet-stream")
                            node.attr("hash", resource.hash)
                            node.removeAttr("src")
                            //输出 <en-media hash="XXXXXXXXXXXXXXXXX" type="application/octet-stream" />

                        }

                    } else {
                        //需要延迟删除这个元素
                        pendingNodes.add(node)
                    }

                } else if (node.tagName().equals("en-note", true)) {
                    node.tagName("div")
                } else if (node.tagName().equals("a", true)) {
                    //a标签的href如果不是锚点也不是远程地址，需要删除这个元素
                    EdamClients.normalizeUrl(node.attr("href"))?.apply {
                        if (!this.startsWith("#") && !UrlUtils.isRemote(this)) {
                            //需要延迟删除这个元素
                            pendingNodes.add(node)
                        }
                    }
                }
                //删除一些不需要的的元素属性
                node.attributes().run {
                    // Keys are gathered first and removed after the loop, so the attribute
                    // collection is not changed while it is being iterated.
                    val keysToBeRemoved = mutableListOf<String>()
                    //  那些需要处理的属性
                    forEach {
                        // Marks class, any attribute NoteRepair rejects for this tag, and any
                        // blank value. A key may be added twice, and removing an absent attribute
                        // does nothing in Jsoup.
                        if (removableAttrs.any { attr: String ->
                                it.key.equals(
                                    attr,
                                    true
                                )
                            }
                            || NoteRepair.isAttributeAllowed(node.nodeName(), it.key).not()
                        ) {
                            keysToBeRemoved.add(it.key)
                        }
                        if (NoteRepair.isBlank(it.value)) {
                            keysToBeRemoved.add(it.key)
                        }
                    }
                    // 删除
                    keysToBeRemoved.forEach {
                        node.removeAttr(it)
                    }
                }
            }
            node is TextNode -> {
                if (NoteRepair.isBlank(node.text())) {
                    //需要延迟删除这个元素
                    pendingNodes.add(node)
                }
            }
            node is Comment -> {
                //需要删除注释节点
                pendingNodes.add(node)
            }
        }
    }

    companion object {
        private val formTags = arrayOf("object", "button", "input", "label", "select", "textarea")
        private val skippedTags = arrayOf("script", "noscript", "style", "meta", "title", "link")
        private val removableAttrs = arrayOf("class")
    }
}

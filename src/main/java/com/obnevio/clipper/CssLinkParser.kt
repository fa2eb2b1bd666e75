/*
 * Single source that extracts stylesheet link hrefs from an HTML string. It emits them as a set
 * that keeps document order and drops repeated hrefs.
 */
package com.obnevio.clipper

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import java.util.LinkedHashSet

internal class CssLinkParser constructor(
    private val html: String
) : SingleOnSubscribe<Set<String>> {

    override fun subscribe(emitter: SingleEmitter<Set<String>>) {
        val doc: Document = Jsoup.parse(html.replace("\n", ""))
        val linkHrefs: MutableSet<String> = LinkedHashSet<String>()
        // A link counts if it matches any of the three selectors: an href ending in css, rel
        // stylesheet, or type text/css.
        val links: Elements = doc.select("link[href$='css'], link[rel='stylesheet'], link[type='text/css']")
        links.forEach {
            val href: String? = it.attr("href")
            href?.let { it1 -> linkHrefs.add(it1) }
        }
        emitter.onSuccess(linkHrefs.toSet())
    }
}

/*
 * Fills a script template: it replaces every @arg1 with the URL, then every @arg2 with the final
 * string.
 */
package com.obnevio.clipper

internal class ScriptArgReplacer(private val url : String,private val finalString : String) : (String) -> String{
    override fun invoke(javascript: String): String {
        return javascript.replace("@arg1", url).replace("@arg2",finalString)
    }

}

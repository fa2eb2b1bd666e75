/*
 * Each `{...}` block, found by brace depth, is replaced by what expandBlock makes of its inside;
 * text outside blocks, including a lone '}', is copied as it is. A block without a colon is a
 * plain lookup. A `_PLURAL` name picks a form by pluralIndex. Any other name picks form 0 or 1.
 * Only the chosen form is expanded in turn, so its nested placeholders are the only ones that need
 * values.
 */
package com.evernote.android.plurals

/**
 * Stand-in for the Plurr plural formatter: fills `{NAME}` with a value and `{NAME_PLURAL:form|form...}` with the
 * form the language's plural rule picks for the number NAME holds. Placeholders may nest inside forms.
 */
internal class PlurrImpl(private val language: String) {

    fun format(template: String, params: Map<String, String>): String = expand(template, params)

    /** Params as alternating names and values, e.g. ("N", "3"). */
    fun format(template: String, vararg args: String): String {
        // An odd count throws before any pairing; a name given twice keeps its last value, as the
        // map put overwrites it.
        require(args.size % 2 == 0) { "names and values must come in pairs" }
        val params = HashMap<String, String>()
        var i = 0
        while (i < args.size) {
            params[args[i]] = args[i + 1]
            i += 2
        }
        return expand(template, params)
    }

    private fun expand(text: String, params: Map<String, String>): String {
        val out = StringBuilder()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            if (c != '{') {
                out.append(c)
                i++
                continue
            }
            val end = matchingBrace(text, i)
            out.append(expandBlock(text.substring(i + 1, end), params))
            i = end + 1
        }
        return out.toString()
    }

    private fun expandBlock(block: String, params: Map<String, String>): String {
        // The first colon ends the name, so forms may contain colons but names may not.
        val colon = block.indexOf(':')
        if (colon < 0) {
            return params[block] ?: throw IllegalArgumentException("no value for '$block'")
        }
        val name = block.substring(0, colon)
        val forms = splitForms(block.substring(colon + 1))
        val index = if (name.endsWith("_PLURAL")) {
            val key = name.removeSuffix("_PLURAL")
            val value = params[key] ?: throw IllegalArgumentException("no value for '$key'")
            // For example, `{N_PLURAL:file|files}` with N = " 3 " in "en" trims to 3, gives index
            // 1 and yields "files".
            pluralIndex(value.trim().toLongOrNull() ?: throw IllegalArgumentException("'$value' is not a number"))
        } else {
            // {NAME:no|yes}: the second form when NAME holds a non-empty, non-zero value
            val value = params[name] ?: throw IllegalArgumentException("no value for '$name'")
            if (value.isEmpty() || value == "0") 0 else 1
        }
        // The index is capped at the last form, so a "ru" count of 5 (index 2) with only two forms
        // takes the second.
        return expand(forms[minOf(index, forms.size - 1)], params)
    }

    private fun matchingBrace(text: String, open: Int): Int {
        var depth = 0
        // Starting at the opening brace makes depth 1 at once, and inner pairs return to 1 before
        // the match.
        for (j in open until text.length) {
            when (text[j]) {
                '{' -> depth++
                '}' -> if (--depth == 0) return j
            }
        }
        throw IllegalArgumentException("unclosed '{' at $open")
    }

    private fun splitForms(text: String): List<String> {
        val forms = ArrayList<String>()
        var depth = 0
        var start = 0
        // A '|' inside nested braces does not split: "a|{X:b|c}" gives ["a", "{X:b|c}"].
        for (j in text.indices) {
            when (text[j]) {
                '{' -> depth++
                '}' -> depth--
                '|' -> if (depth == 0) {
                    forms.add(text.substring(start, j))
                    start = j + 1
                }
            }
        }
        // The last segment is always added, so the list is never empty and an empty text gives one
        // empty form.
        forms.add(text.substring(start))
        return forms
    }

    /** The plural form index of n in the formatter's language. */
    private fun pluralIndex(n: Long): Int = when (language) {
        "zh", "ja", "ko", "vi", "th", "id", "ms", "tr" -> 0
        "fr", "pt" -> if (n == 0L || n == 1L) 0 else 1
        "ru", "uk", "be", "sr", "hr", "bs" -> when {
            // For example, 21 gives 0, 11 gives 2, 22 gives 1 and 12 gives 2.
            n % 10 == 1L && n % 100 != 11L -> 0
            n % 10 in 2..4 && n % 100 !in 12..14 -> 1
            else -> 2
        }
        "pl" -> when {
            // Unlike the rule above, only exactly 1 takes form 0, so 21 gives 2.
            n == 1L -> 0
            n % 10 in 2..4 && n % 100 !in 12..14 -> 1
            else -> 2
        }
        "cs", "sk" -> when (n) {
            // Only 2 to 4 themselves take form 1, so 22 gives 2.
            1L -> 0
            in 2..4 -> 1
            else -> 2
        }
        else -> if (n == 1L) 0 else 1
    }
}

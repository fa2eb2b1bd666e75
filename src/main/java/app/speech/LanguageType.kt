/*
 * Maps English and Chinese to the language codes "en" and "zh".
 */
package app.speech

enum class LanguageType(val value:String) {
    EN("en"),
    ZH("zh")
}

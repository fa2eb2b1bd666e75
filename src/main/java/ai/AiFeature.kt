/*
 * Lists AI features, each carrying the string value that represents it.
 */
package ai

/**
 * value differs from the constant name, so look features up by value, not valueOf.
 */
enum class AiFeature(val value: String) {
    YXBJ_AI_WRITING("AI_YXBJ_Writing"),
    YXBJ_AI_LIST("AI_YXBJ_List"),
    YXBJ_AI_OUTLINE("AI_YXBJ_Outline"),
    YXBJ_AI_CHATPDF("AI_YXBJ_chatPDF"),
    YXBJ_AI_TIDY_UP("AI_YXBJ_tidyUp"),
    VERSE_AI_WRITING("AI_Verse_Writing"),
    VERSE_COPOLET("AI_Verse_Copilot"),
    VERSE_CHATPDF("AI_Verse_chatPDF"),
    SCANNABLE_AI("AI_Scannable"),
    EVERTIME_AI("AI_Evertime"),
    FAVORIT_AI("AI_Favorit"),
    EVERMIND_AI("AI_Evermind"),
    EVERPAPER_AI("AI_EverPAPER")
}

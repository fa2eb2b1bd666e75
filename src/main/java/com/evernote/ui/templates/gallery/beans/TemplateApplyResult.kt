package com.evernote.ui.templates.gallery.beans

import java.io.Serializable

/**
 * What applying a template produced; it travels back to the opening screen as an intent extra.
 */
abstract class TemplateApplyResult : Serializable

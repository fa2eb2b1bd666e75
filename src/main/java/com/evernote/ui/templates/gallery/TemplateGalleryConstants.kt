/*
 * Declares an empty class with no members or companion values.
 */
package com.evernote.ui.templates.gallery

class TemplateGalleryConstants

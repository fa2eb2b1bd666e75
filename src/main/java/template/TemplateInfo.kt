package template

/** What the server says about a note as a template source: whether saving it as a template is allowed. */
class TemplateInfo(val isAllowed: Boolean)

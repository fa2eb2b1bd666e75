package feature

/**
 * The templates feature as the template gallery's view model receives it (injected next to the
 * editor manager); the gallery is only opened when templates are available.
 */
class TemplateFeature

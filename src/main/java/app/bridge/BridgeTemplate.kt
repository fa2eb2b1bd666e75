/*
 * Names the JavaScript methods that BridgeCommand calls; bridgeName picks the window object, which
 * is superTemplate by default and EN for the two resolve commands.
 */
package app.bridge

sealed class BridgeTemplate(name: String, val bridgeName: String = "superTemplate") : CommandTemplate<BridgeCommand>(name) {
    object ApplyTemplatesFinishedCommand : BridgeTemplate("applyTemplatesFinished")
    object ResolveDeleteTemplateCommand : BridgeTemplate("resolveDeleteTemplate", bridgeName = "EN")
    object ResolveUpdateTemplateCommand : BridgeTemplate("resolveUpdateTemplate", bridgeName = "EN")
    object UpdateAccountTypeCommand : BridgeTemplate("updateAccountType")
    object HandleBackwardCommand : BridgeTemplate("handleBackward")
}

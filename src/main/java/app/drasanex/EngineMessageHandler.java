package app.drasanex;

import commdata.CommPlacement;
import commdata.MessageDisplayOptions;

import app.deeplink.ItemRegistry;

/**
 * Implemented by classes that want to intercept engine messages.
 */
public interface EngineMessageHandler extends ItemRegistry.RegistryItem {

    /**
     * Called when the engine wishes to hide a message for a placement.
     *
     * @param placement the placement that the engine wishes to hide
     * @return true if the request to hide has been handled and no other handler should be asked, else false
     */
    boolean dismissMessage(CommPlacement placement);

    /**
     * Called when the engine wishes to show a message for a placement.
     *
     * @param placement the placement that should be shown
     * @param url the url of the message content
     * @param messageDisplayOptions the display options of the message
     * @return true if the request to show has been handled and no other handler should be asked, else false
     */
    boolean show(CommPlacement placement, String url, MessageDisplayOptions messageDisplayOptions);
}

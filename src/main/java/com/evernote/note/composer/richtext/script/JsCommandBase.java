package com.evernote.note.composer.richtext.script;

/**
 * Instances of ScriptCommand represent commands to be executed by the Javascript editor. They have
 * an integer command ID field so that the callback can get data back from the javascript code
 * back to the command object that invoked the original javascript code
 * <p/>
 * The command object can then take some action with the data being returned from the javascript
 */
public class JsCommandBase extends ScriptCommand {

    private final String commandName;

    protected JsCommandBase(String command, int id) {
        super(id);
        commandName = command;
    }

    /**
     * @see ScriptCommand#getScript()
     */
    @Override
    public String getScript() {
        return commandName;
    }
}

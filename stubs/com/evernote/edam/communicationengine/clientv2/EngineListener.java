// Stand-in for the vendor's in-app messaging engine client: what the app implements to receive
// the engine's calls (see MainAppIface).
package com.evernote.edam.communicationengine.clientv2;

public interface EngineListener extends MainAppIface {
}

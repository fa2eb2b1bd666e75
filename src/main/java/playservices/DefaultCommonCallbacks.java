package playservices;

/** Empty implementation of the common service callbacks. */
public class DefaultCommonCallbacks extends CommonCallbacks.CommonCallbacksStub {}

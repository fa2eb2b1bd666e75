package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * Settings of the discovery feed from the service's pre-homepage call (Gson bean). The defaults
 * are used until a fetch succeeds.
 */
public class EverhubConfig {

    /** How many notes come between two card groups in the feed (must be above 0). */
    public int cardHolderInterval = 10;

    /** Topics the user survey offers to choose from; null or empty means no survey. */
    public List<String> tagOfInterestOption;
}

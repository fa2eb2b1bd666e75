package app.linkedin;

import java.util.Date;

/**
 * What is cached about one LinkedIn profile a card was matched to (see {@link ConnectionCache}):
 * the member id, the e-mail ({@code location}) and public profile URL ({@code headline}) it is
 * matched by, its connection distance ({@code numConnections}), when it was fetched and when an
 * invitation was sent to it.
 */
public class LinkedInProfileRecord {

    public String memberId;
    public String location;
    public String headline;
    public int numConnections;
    public Date fetchedAt;
    public Date syncedAt;

    public LinkedInProfileRecord() {
    }

    /** A record of a profile just fetched. */
    public LinkedInProfileRecord(LinkedInProfile profile) {
        this.memberId = profile.profileId;
        this.location = profile.email;
        this.headline = profile.publicProfileUrl;
        this.numConnections = profile.distance;
        this.fetchedAt = new Date();
    }
}

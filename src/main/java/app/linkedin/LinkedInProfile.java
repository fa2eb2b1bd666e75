/*
 * Builds a LinkedIn profile from one API JSON object, filling its own fields plus the name,
 * company and job title fields inherited from SocialProfile. Every key is optional: a missing key
 * leaves its field at the default, and a null object leaves all of them unset. Parsing runs top to
 * bottom inside one try block, so a JSONException, such as a key present with the wrong type,
 * stops it and keeps only the fields read before that point. toString lists the parsed fields one
 * per line for logging.
 */
package app.linkedin;

import com.evernote.cardscan.socialsearch.SocialProfile;

import util.ApiHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInProfile extends SocialProfile {

    public String profileId;

    public String headline;

    public String publicProfileUrl;

    public String pictureUrl;

    public String email;

    /**
     * Stays 0 when the JSON has no "distance" key.
     */
    public int distance;

    /**
     * Filled together with headerValue from apiStandardProfileRequest, each trimmed of surrounding
     * whitespace.
     */
    public String headerName;

    public String headerValue;

    /**
     * Never throws for bad JSON: the error is printed and swallowed, so callers cannot tell a
     * partial parse from a complete one.
     */
    public LinkedInProfile(JSONObject obj) {
        try {

            if(obj ==null)
                return;

            // Get profile ID.
            if (obj.has("id")) {
                profileId = obj.getString("id");
            }

            // Get formatted name.
            if (obj.has("formattedName")) {
                formattedName = obj.getString("formattedName");
            }

            // Get first name.
            if (obj.has("firstName")) {
                firstName = obj.getString("firstName");
            }

            // Get last name.
            if (obj.has("lastName")) {
                lastName = obj.getString("lastName");
            }

            // Get headline.
            if (obj.has("headline")) {
                headline = obj.getString("headline");
            }

            // Get public profile URL.
            if (obj.has("publicProfileUrl")) {
                publicProfileUrl = obj.getString("publicProfileUrl");
            }

            // Get picture URL.
            if (obj.has("pictureUrls")) {
                // pictureUrls must be an object holding a "values" array, not a plain array;
                // getJSONObject throws otherwise and parsing ends here.
                JSONObject pictureUrlsJson = obj.getJSONObject("pictureUrls");
                if (pictureUrlsJson.has("values")) {
                    JSONArray pictureUrlArray = pictureUrlsJson.getJSONArray("values");
                    // Takes only the first picture URL; an empty "values" array leaves it null.
                    if (pictureUrlArray.length() > 0) {
                        pictureUrl = pictureUrlArray.getString(0);
                    }
                }
            }

            // Get email address.
            if (obj.has("emailAddress")) {
                email = obj.getString("emailAddress");
            }

            // Get distance.
            if (obj.has("distance")) {
                distance = obj.getInt("distance");
            }

            // Get current position info: "company" AND "title".
            if (obj.has("positions")) {
                JSONObject positionsJson = obj.getJSONObject("positions");
                if (positionsJson.has("values")) {
                    JSONArray valuesJsonArray = positionsJson.getJSONArray("values");
                    int numOfPositions = valuesJsonArray.length();
                    // Every position flagged current overwrites company and jobTitle, so with
                    // several current positions the last one wins, and the two fields can come
                    // from different positions when one lacks a company name or a title.
                    for (int i = 0; i < numOfPositions; i++) {
                        JSONObject valuesJson = valuesJsonArray.getJSONObject(i);
                        // A position without "isCurrent" is treated as past and ignored.
                        if (valuesJson.has("isCurrent") && valuesJson.getBoolean("isCurrent")) {
                            if (valuesJson.has("company")) {
                                JSONObject companyJson = valuesJson.getJSONObject("company");
                                if (companyJson.has("name")) {
                                    company = companyJson.getString("name");
                                }
                            }
                            if (valuesJson.has("title")) {
                                jobTitle = valuesJson.getString("title");
                            }
                        }
                    }
                }
            }

            // Get self header name and value presented in the connection request.
            if (obj.has("apiStandardProfileRequest")) {
                // Only the first header of the request is read; any later headers are ignored.
                JSONObject requestJson = obj.getJSONObject("apiStandardProfileRequest");
                if (requestJson.has("headers")) {
                    JSONObject headersJson = requestJson.getJSONObject("headers");
                    if (headersJson.has("values")) {
                        JSONArray headerValuesJsonArray = headersJson.getJSONArray("values");
                        if (headerValuesJsonArray.length() > 0) {
                            JSONObject headerValueJson = headerValuesJsonArray.getJSONObject(0);
                            if (headerValueJson.has("value")) {
                                String headerString = headerValueJson.getString("value");
                                // Splits on the first colon only, so a header value containing
                                // ":" is kept whole. Example:
                                // "x-li-auth-token:name:abc" gives name "x-li-auth-token", value
                                // "name:abc".
                                String[] keyValuePair = headerString.split(":", 2);
                                // A header with no colon splits into one element, which leaves
                                // both header fields null.
                                if (keyValuePair.length >= 2) {
                                    headerName = keyValuePair[0].trim();
                                    headerValue = keyValuePair[1].trim();
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls print as "null", since StringBuilder.append writes that for a null reference.
     */
    @Override
    public String toString() {
        StringBuilder builder = ApiHelpers.newBuilderWith("memeberID=");
        builder.append(profileId);
        builder.append("\n formattedName=");
        builder.append(formattedName);
        builder.append("\n firstName=");
        builder.append(firstName);
        builder.append("\n lastName=");
        builder.append(lastName);
        builder.append("\n headline=");
        builder.append(headline);
        builder.append("\n publicURL=");
        builder.append(publicProfileUrl);
        builder.append("\n avatarURL=");
        builder.append(pictureUrl);
        builder.append("\n email=");
        builder.append(email);
        builder.append("\n distance=");
        builder.append(distance);
        builder.append("\n headerName=");
        builder.append(headerName);
        builder.append("\n headerValue=");
        builder.append(headerValue);

        return builder.toString();
    }


}

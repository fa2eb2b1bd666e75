/*
 * Holds the client key, the API descriptor and the operations entry point that tie ClientBuilder,
 * CommonServiceClient and CommonOperationsImpl together.
 */
package playservices;

import com.google.android.gms.common.api.Api;

public final class CommonApis {
    public static final Api.ClientKey<CommonServiceClient> CLIENT_KEY
            = new Api.ClientKey<CommonServiceClient>();

    public static final Api<Object> API =
            new Api<Object>(
                    "Common.API", new ClientBuilder(), CLIENT_KEY);

    public static final CommonOperations COMMON = new CommonOperationsImpl();
}

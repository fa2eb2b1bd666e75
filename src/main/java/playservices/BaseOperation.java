/*
 * Base for operations on the common API: it binds each operation to CommonApis.API and, in f,
 * returns the given Status itself as the result.
 */
package playservices;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Base operation for the common API.
 */
abstract class BaseOperation
        extends com.google.android.gms.common.api.internal.b_2 {
    public BaseOperation(GoogleApiClient client) {
        super(CommonApis.API, client);
    }

    @Override
    public Result f(Status status) {
        return status;
    }
}

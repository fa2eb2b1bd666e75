/*
 * Service client for the common API: it names the service descriptor and start action, and turns
 * the bound IBinder into a CommonService for SignOutOperation to call. The same descriptor string
 * is used for the local-interface lookup and for the proxy, so both paths agree on the interface.
 */
package playservices;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import gmsclient.ClientSettings;
import gmsclient.ServiceClient;

/**
 * Service client that holds an available {@link CommonService}.
 */
public class CommonServiceClient extends ServiceClient {

    @Override
    public int getMinApkVersion() {
        return com.google.android.gms.common.c_2.a;
    }

    @Override
    protected IInterface createServiceInterface(IBinder paramIBinder) {
        // A null binder yields no service interface.
        if (paramIBinder == null) {
            return null;
        }
        // a local implementation is used directly, otherwise calls go through a proxy
        IInterface iface =
                paramIBinder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
        if (iface instanceof CommonService) {
            return (CommonService) iface;
        }
        return new CommonService.CommonServiceStub.CommonServiceProxy(paramIBinder);
    }

    public CommonServiceClient(Context context, Looper looper,
                            ClientSettings clientSettings,
                            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The fixed 39, the settings and both listeners are passed to ServiceClient unchanged.
        super(context, looper, 39, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.ICommonService";
    }

    @Override
    public String getStartServiceAction() {
        return "com.google.android.gms.common.service.START";
    }
}

/*
 * Declares a suspend Retrofit endpoint that POSTs a JSON order-list request with an authToken
 * header. It returns the raw Response, so callers inspect the HTTP status themselves. The
 * annotations are imported under the aliases a_2, i_2, k_2 and o_2.
 */
package wallet

import com.obnevio.vip.bean.OrderHistoryResponse
import com.obnevio.wallet.request.param.ListOrdersRequest
import retrofit2.http.Body as a_2
import retrofit2.http.Header as i_2
import retrofit2.http.Headers as k_2
import retrofit2.http.POST as o_2
import retrofit2.Response

interface WalletOrdersApi {

    /**
     * Get order list from wallet service.
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/wallet/orders/v2/list")
    suspend fun listOrders(
        @i_2("authToken") token: String,
        @a_2 request: ListOrdersRequest
    ): Response<OrderHistoryResponse>
}

/*
 * Declares the Retrofit endpoint that lists versions of a guid within a shard and returns the raw
 * response body.
 */
package app.task.api

import retrofit2.http.GET as f_2
import retrofit2.http.Header as i_2
import retrofit2.http.Headers as k_2
import retrofit2.http.Path as s_2
import okhttp3.ResponseBody
import retrofit2.Call

interface VersionService {
    @f_2("/third/rte/version/list/{shardID}/{guid}/offset/{timestamp}/limit/{pageSize}")
    @k_2("Content-Type: application/json")
    fun listVersions(@s_2("shardID") shardID: String, @s_2("guid") guid: String,
                     @s_2("timestamp") timestamp: Long, @s_2("pageSize") pageSize: Int,
                     @i_2("auth") token: String,
                     @i_2("yxbj-account-type") type: Int): Call<ResponseBody>

    companion object
}

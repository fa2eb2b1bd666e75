/*
 * Retrofit GET to third/tasks/user/info, sending the token in the authToken header.
 */
package app.userinfo

import com.obnevio.servicelevel.entity.TimeUserInfo

import retrofit2.http.GET as f_2
import retrofit2.http.Header as i_2

import io.reactivex.Observable

interface UserInfoApi {
    @f_2("third/tasks/user/info")
    fun fetchUserInfo(@i_2("authToken") token: String): Observable<TimeUserInfo>
}

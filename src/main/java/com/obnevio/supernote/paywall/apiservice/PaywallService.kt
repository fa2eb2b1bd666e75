/*
 * Retrofit POST endpoints that send the token in an "auth" header and each return an Observable of
 * PaywallInfo, which PaywallInfoStore saves.
 */
package com.obnevio.supernote.paywall.apiservice

import com.obnevio.supernote.paywall.model.PaywallInfo
import retrofit2.http.Header as i_2
import retrofit2.http.POST as o_2
import io.reactivex.Observable as t_2

interface PaywallService {
	@o_2("third/limitation/freeTrialInfo")
	fun fetchFreeTrialInfo(@i_2("auth") token: String): t_2<PaywallInfo>

	@o_2("third/limitation/updateUserFreeTrial")
	fun updateUserFreeTrial(@i_2("auth") token: String): t_2<PaywallInfo>
}

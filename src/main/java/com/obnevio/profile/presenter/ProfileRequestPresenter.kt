/*
 * Turns a named sharing or contact request into an authenticated HTTP POST and reports every
 * outcome as a typed bean posted on the event bus, never as a return value. A caller passes track
 * an endpoint name and positional arguments. Track checks the login, builds the URL from the
 * account's service host, gets a token off the main thread, then adds form fields or a JSON body
 * on the UI thread and runs the call. Each path ends in one bean whose type matches the endpoint
 * and whose httpCode holds the status. The companion's endpoint names are both URL suffixes and
 * the keys every branch matches on.
 */
package com.obnevio.profile.presenter

import android.text.TextUtils
import android.util.Log

import com.obnevio.rxbus.RxBus as EventBus

import httpcallback.JsonCallback

import com.evernote.client.EvernoteService
import com.evernote.util.AppComponents

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.internal.Primitives

import com.obnevio.profile.bean.DeleteSharedPrivilege
import com.obnevio.profile.bean.FetchContactedUserByIdList
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPrivilegeByUserId
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.FetchValidSharedUserCount
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.ProfileBaseBean
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SaveContactedUser
import com.obnevio.profile.bean.SavePublicLinkPrivilege
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.profile.bean.SearchContactedUserList
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.SendPublicLinkInvitationEmail
import com.obnevio.profile.bean.StopSharing
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege

import httpclient.HttpClient

import net.UserAgentInterceptor

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

/**
 * Results reach subscribers only through the event bus, so a caller has to listen for the bean
 * type that matches the endpoint it passed to track.
 */
class ProfileRequestPresenter : Tracker, AnkoLogger {

    init {
        // Each new instance registers itself with the shared bus as it is constructed.
        EventBus.getInstance().register(this)
    }

    /**
     * Reports a result that has no parsed body: an early failure, an HTTP error or a null parse.
     * It posts an empty bean of the endpoint's type so subscribers keyed on that type still hear
     * about the request.
     */
    private fun postBean(url: String?, code: Int) {
        // The url is matched against the endpoint names. A null, empty or unknown name falls to
        // the base bean. For example, postBean("stopSharing", 500) posts a StopSharing with
        // httpCode 500, while postBean(null, 404) posts a plain ProfileBaseBean with httpCode 404.
        val bean = when (url) {
            URL_PRE_WITH_ID_LIST -> FetchContactedUserByIdList()
            URL_SEARCH -> SearchContactedUserList()
            URL_SAVE_CONTACT -> SaveContactedUser()
            URL_FETCH_LINK_PRIVILEGE -> FetchSharedPublicLinkPrivilege()
            URL_FETCH_CONTACT -> FetchContactedUserList()
            URL_SAVE_LINK_PRIVILEGE -> SavePublicLinkPrivilege()
            URL_SAVE_PRIVILEGE -> SaveSharedPrivilege()
            URL_FETCH_PRIVILEGE -> FetchSharedPrivilegeByUserId()
            URL_FETCH_VALID_PRIVILEGE -> FetchValidSharedPrivilegeList()
            URL_QUIT_PRIVILEGE -> QuitSharing()
            URL_FETCH_VALID_USER_COUNT -> FetchValidSharedUserCount()
            URL_JOIN_SHARE -> JoinSharedNote()
            URL_DELETE_SHARE_PRIVILEGE -> DeleteSharedPrivilege()
            URL_SEND_NOTIFICATION -> SendNotification()
            URL_STOP_SHARING -> StopSharing()
            URL_SEND_EMAIL -> SendPublicLinkInvitationEmail()
            URL_UPDATE_PRIVILEGE -> UpdatePublicLinkPrivilege()
            URL_GET_PUBLICLINK -> GetPublicLink()
            else -> ProfileBaseBean()
        }

        // The status is the only data an empty bean carries, so subscribers must read httpCode to
        // tell failure from success.
        bean.httpCode = code
        EventBus.getInstance().post(bean)
    }

    /**
     * The lock covers only the synchronous checks and the client setup. The token fetch, the
     * parameter building and the network call run later on other threads, after the lock is
     * released, so separate calls can still overlap there.
     */
    @Synchronized
    override fun track(url: String?, vararg args: Any?) {
        var tempUrl = url
        // A null or empty name is reported as 404 with a base bean, because postBean matches no
        // endpoint for it.
        if (TextUtils.isEmpty(tempUrl)) {
            postBean(tempUrl, 404)
            return
        }

        val accountManager = AppComponents.accountManager()
        val curAccount = accountManager.account

        // A logged-out account never reaches the network; the endpoint's bean is posted at once
        // with code 500.
        if (!curAccount.isLoggedIn) {
            postBean(tempUrl, 500)
            return
        }

        // A new post request is created per call, and tag(this) labels it with this presenter
        // instance.
        val httpClient = HttpClient.getInstance().post()
        httpClient.tag(this)

        // Only the two profile endpoints use the profile prefix; every other name, known or not,
        // goes under the privilege prefix. For example, with service host H,
        // "searchContactedUserList" becomes H/third/profile/searchContactedUserList and
        // "stopSharing" becomes H/third/privilege/stopSharing.
        val finalUrl = when (tempUrl) {
            URL_FETCH_CONTACT, URL_SEARCH -> URL_PRE_WITH_PROFILE
            else -> URL_PRE_WITH
        }.run {
            val httpHost = curAccount.info().getServiceUrl()
            "$httpHost$this$tempUrl"
        }
        httpClient.url(finalUrl)

        // The token calls are made on a background thread. The request is then finished on the UI
        // thread via uiThread.
        doAsync {
            var tokenStr = ""
            try {
                // The plain authentication token is read first. It is kept if the exchange below
                // throws, and it is replaced by the session token when the exchange succeeds.
                tokenStr = EvernoteService.getSessionForAccount(curAccount).getAuthenticationToken()
                try {
                    // A failure here is ignored, so the request still goes out with the plain
                    // token rather than being reported.
                    tokenStr = EvernoteService.getSessionForAccount(curAccount).getUserStoreClient().createSessionAuthenticationToken(tokenStr)
                } catch (ex: Exception) {
                    // fall back to the plain auth token
                }
            } catch (ex: Exception) {
                // Only failing to get the plain token aborts the request. The trace is printed,
                // the name is logged, and a 404 bean of the endpoint's type is posted with no HTTP
                // call made.
                ex.printStackTrace()
                info { "failed url --- $tempUrl" }
                postBean(tempUrl, 404)
                return@doAsync
            }

            // Copies into vals so the UI-thread block captures fixed values rather than the
            // mutable tokenStr.
            val token = tokenStr
            val sharedUserId = curAccount.userId
            // All request parameters are added here on the UI thread, so the client is fully built
            // only after the token step has finished.
            uiThread {
                // Token and user agent go on every request as form parameters. The two JSON
                // endpoints also repeat the token inside their body.
                httpClient.addParam("token", token)
                httpClient.addParam("userAgent", UserAgentInterceptor.getUserAgent())

                // Each endpoint reads args by fixed position, so callers must pass them in exactly
                // this order. Too few args throws an index error. A null arg becomes the text
                // "null" through the string templates. An unknown name adds no extra fields.
                when (url) {
                    // The user id here comes from args[0], not from the account, unlike every
                    // other branch, which sends the logged-in userId.
                    URL_PRE_WITH_ID_LIST -> {
                        httpClient.addParam("userIdList", "${args[0]}")
                        httpClient.addParam("auditNickname", "${args[1]}")
                    }
                    URL_SEARCH -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("searchKey", "${args[0]}")
                    }
                    URL_SAVE_CONTACT -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("saveData", "${args[0]}")
                    }
                    // Needs three args: guid, shardId, title.
                    URL_FETCH_LINK_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("shardId", "${args[1]}")
                        httpClient.addParam("title", "${args[2]}")
                    }
                    // offset and pageSize are passed through as text with no range check.
                    URL_FETCH_CONTACT -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("offset", "${args[0]}")
                        httpClient.addParam("pageSize", "${args[1]}")
                    }
                    URL_SAVE_LINK_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("privilege", "${args[1]}")
                    }
                    // Needs five args in the order guid, ownerId, shardId, title, saveData.
                    URL_SAVE_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("ownerId", "${args[1]}")
                        httpClient.addParam("shardId", "${args[2]}")
                        httpClient.addParam("title", "${args[3]}")
                        httpClient.addParam("saveData", "${args[4]}")
                    }
                    URL_FETCH_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                    }
                    URL_FETCH_VALID_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("shardId", "${args[1]}")
                    }
                    URL_QUIT_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("shardId", "${args[1]}")
                    }
                    URL_FETCH_VALID_USER_COUNT -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                    }
                    URL_JOIN_SHARE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("email", "${args[1]}")
                    }
                    URL_DELETE_SHARE_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("recipientUserId", "${args[1]}")
                    }
                    // Sends a JSON body instead of form fields, so the token and user id are
                    // placed inside the object.
                    URL_SEND_NOTIFICATION -> {
                        val json = JsonObject()
                        json.addProperty("token", token)
                        json.addProperty("userId", "$sharedUserId")
                        // A null receiver list becomes an empty array. Any non-null value must
                        // already be a JsonArray, or the cast throws.
                        json.add("receiverId", if (args[0] == null) JsonArray() else args[0] as JsonArray)
                        json.addProperty("yxbjAccount", "${args[1]}")
                        json.addProperty("subType", "${args[2]}")
                        json.addProperty("guid", "${args[3]}")
                        json.addProperty("customData", "${args[4]}")
                        // JsonObject body
                        httpClient.jsonBody(json)
                    }
                    URL_STOP_SHARING -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                    }
                    // Also a JSON body. args[0] must be a non-null JsonArray of addresses, since
                    // it is cast without a null check, and args[1] is the link text.
                    URL_SEND_EMAIL -> {
                        val postEmailJson = JsonObject()
                        postEmailJson.addProperty("token", token)
                        postEmailJson.addProperty("userId", "$sharedUserId")
                        postEmailJson.add("emailList", args[0] as JsonArray)
                        postEmailJson.addProperty("publicLink", "${args[1]}")
                        httpClient.jsonBody(postEmailJson)
                    }
                    // Needs four args: guid, prePrivilege, privilege, permission.
                    URL_UPDATE_PRIVILEGE -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("prePrivilege", "${args[1]}")
                        httpClient.addParam("privilege", "${args[2]}")
                        httpClient.addParam("permission", "${args[3]}")
                    }
                    // The longest contract, with seven args: guid, shardId, title, privilege,
                    // channel, linkPrivilege, permission.
                    URL_GET_PUBLICLINK -> {
                        httpClient.addParam("userId", "$sharedUserId")
                        httpClient.addParam("guid", "${args[0]}")
                        httpClient.addParam("shardId", "${args[1]}")
                        httpClient.addParam("title", "${args[2]}")
                        httpClient.addParam("privilege", "${args[3]}")
                        httpClient.addParam("channel", "${args[4]}")
                        httpClient.addParam("linkPrivilege", "${args[5]}")
                        httpClient.addParam("permission", "${args[6]}")

                    }
                }

                // The callback turns every outcome into exactly one bus post, using the url
                // captured by track.
                httpClient.execute(object : JsonCallback() {
                    // Transport errors forward the status code the client supplies, posted with an
                    // empty bean of the endpoint's type.
                    override fun onError(statusCode: Int, error: String) {
                        Log.d("profile", "profile send notification failed:")
                        postBean(url, statusCode)
                    }

                    override fun onResponse(statusCode: Int, response: String) {
                        // Any status other than 200, redirects and other 2xx codes included,
                        // counts as failure and posts an empty bean with that code.
                        if (statusCode != 200) {
                            postBean(url, statusCode)
                            Log.d("profile", "profile sharing http failed")
                            return
                        }

                        Log.d("profile", "profile sharing http success:")

                        // Parses the body into the endpoint's own bean type. If parsing throws, an
                        // empty bean of the same type takes its place and is still reported as
                        // 200, so a malformed reply looks like a successful empty one.
                        val bean = when (url) {
                            URL_PRE_WITH_ID_LIST -> {
                                try {
                                    // Primitives.wrap leaves a non-primitive class as it is, so
                                    // this cast only narrows the parsed value to the endpoint's
                                    // type. A fresh Gson is built for each response.
                                    Primitives.wrap(FetchContactedUserByIdList::class.java).cast(Gson().fromJson<FetchContactedUserByIdList>(response, FetchContactedUserByIdList::class.java))
                                } catch (ex: Exception) {
                                    // This fallback keeps the bean type stable for subscribers
                                    // even when the JSON does not match.
                                    FetchContactedUserByIdList()
                                }
                            }
                            URL_SEARCH -> {
                                try {
                                    Primitives.wrap(SearchContactedUserList::class.java).cast(Gson().fromJson<SearchContactedUserList>(response, SearchContactedUserList::class.java))
                                } catch (ex: Exception) {
                                    SearchContactedUserList()
                                }
                            }
                            URL_SAVE_CONTACT -> {
                                try {
                                    Primitives.wrap(SaveContactedUser::class.java).cast(Gson().fromJson<SaveContactedUser>(response, SaveContactedUser::class.java))
                                } catch (ex: Exception) {
                                    SaveContactedUser()
                                }
                            }
                            URL_FETCH_LINK_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(FetchSharedPublicLinkPrivilege::class.java).cast(Gson().fromJson<FetchSharedPublicLinkPrivilege>(response, FetchSharedPublicLinkPrivilege::class.java))
                                } catch (ex: Exception) {
                                    FetchSharedPublicLinkPrivilege()
                                }
                            }
                            URL_FETCH_CONTACT -> {
                                try {
                                    Primitives.wrap(FetchContactedUserList::class.java).cast(Gson().fromJson<FetchContactedUserList>(response, FetchContactedUserList::class.java))
                                } catch (ex: Exception) {
                                    FetchContactedUserList()
                                }
                            }
                            URL_SAVE_LINK_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(SavePublicLinkPrivilege::class.java).cast(Gson().fromJson<SavePublicLinkPrivilege>(response, SavePublicLinkPrivilege::class.java))
                                } catch (ex: Exception) {
                                    SavePublicLinkPrivilege()
                                }
                            }
                            URL_SAVE_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(SaveSharedPrivilege::class.java).cast(Gson().fromJson<SaveSharedPrivilege>(response, SaveSharedPrivilege::class.java))
                                } catch (ex: Exception) {
                                    SaveSharedPrivilege()
                                }
                            }
                            URL_FETCH_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(FetchSharedPrivilegeByUserId::class.java).cast(Gson().fromJson<FetchSharedPrivilegeByUserId>(response, FetchSharedPrivilegeByUserId::class.java))
                                } catch (ex: Exception) {
                                    FetchSharedPrivilegeByUserId()
                                }
                            }
                            URL_FETCH_VALID_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(FetchValidSharedPrivilegeList::class.java).cast(Gson().fromJson<FetchValidSharedPrivilegeList>(response, FetchValidSharedPrivilegeList::class.java))
                                } catch (ex: Exception) {
                                    FetchValidSharedPrivilegeList()
                                }
                            }
                            URL_QUIT_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(QuitSharing::class.java).cast(Gson().fromJson<QuitSharing>(response, QuitSharing::class.java))
                                } catch (ex: Exception) {
                                    QuitSharing()
                                }
                            }
                            URL_FETCH_VALID_USER_COUNT -> {
                                try {
                                    Primitives.wrap(FetchValidSharedUserCount::class.java).cast(Gson().fromJson<FetchValidSharedUserCount>(response, FetchValidSharedUserCount::class.java))
                                } catch (ex: Exception) {
                                    FetchValidSharedUserCount()
                                }
                            }
                            URL_JOIN_SHARE -> {
                                try {
                                    Primitives.wrap(JoinSharedNote::class.java).cast(Gson().fromJson<JoinSharedNote>(response, JoinSharedNote::class.java))
                                } catch (ex: Exception) {
                                    JoinSharedNote()
                                }
                            }
                            URL_DELETE_SHARE_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(DeleteSharedPrivilege::class.java).cast(Gson().fromJson<DeleteSharedPrivilege>(response, DeleteSharedPrivilege::class.java))
                                } catch (ex: Exception) {
                                    DeleteSharedPrivilege()
                                }
                            }
                            URL_SEND_NOTIFICATION -> {
                                try {
                                    Primitives.wrap(SendNotification::class.java).cast(Gson().fromJson<SendNotification>(response, SendNotification::class.java))
                                } catch (ex: Exception) {
                                    SendNotification()
                                }
                            }
                            URL_STOP_SHARING -> {
                                try {
                                    Primitives.wrap(StopSharing::class.java).cast(Gson().fromJson<StopSharing>(response, StopSharing::class.java))
                                } catch (ex: Exception) {
                                    StopSharing()
                                }
                            }
                            URL_SEND_EMAIL -> {
                                try {
                                    Primitives.wrap(SendPublicLinkInvitationEmail::class.java).cast(Gson().fromJson<SendPublicLinkInvitationEmail>(response, SendPublicLinkInvitationEmail::class.java))
                                } catch (ex: Exception) {
                                    SendPublicLinkInvitationEmail()
                                }
                            }
                            URL_UPDATE_PRIVILEGE -> {
                                try {
                                    Primitives.wrap(UpdatePublicLinkPrivilege::class.java).cast(Gson().fromJson<UpdatePublicLinkPrivilege>(response, UpdatePublicLinkPrivilege::class.java))
                                } catch (ex: Exception) {
                                    UpdatePublicLinkPrivilege()
                                }
                            }
                            URL_GET_PUBLICLINK -> {
                                try {
                                    Primitives.wrap(GetPublicLink::class.java).cast(Gson().fromJson<GetPublicLink>(response, GetPublicLink::class.java))
                                } catch (ex: Exception) {
                                    GetPublicLink()
                                }
                            }
                            else -> {
                                // A name with no endpoint branch still gets a 200 base bean, and
                                // its body is never read.
                                ProfileBaseBean()
                            }
                        }
                        // Gson returns null for an empty body instead of throwing. That case is
                        // posted through postBean, which makes an empty bean of the endpoint's
                        // type with code 200.
                        if (bean == null) {
                            postBean(url, 200)
                            return
                        }
                        // A parsed bean's httpCode is set after parsing, so any httpCode value in
                        // the JSON is overwritten.
                        bean.httpCode = 200
                        EventBus.getInstance().post(bean)
                    }
                })
            }
        }
    }

    /**
     * The companion is private, so callers pass these names to track as plain strings, matching
     * them exactly and by case.
     */
    private companion object {
        /**
         * The prefixes sit between the service host and the endpoint name. They begin and end with
         * a slash, so the host must not end with one.
         */
        const val URL_PRE_WITH_PROFILE = "/third/profile/"
        const val URL_PRE_WITH = "/third/privilege/"

        /**
         * Each name is both the last URL segment and the key for the parameter, bean and parse
         * branches. Renaming one changes all of them at once.
         */
        const val URL_PRE_WITH_ID_LIST = "fetchContactedUserByIdList"
        const val URL_SEARCH = "searchContactedUserList"
        const val URL_SAVE_CONTACT = "saveContactedUser"
        const val URL_FETCH_LINK_PRIVILEGE = "fetchSharedPublicLinkPrivilege"
        const val URL_FETCH_CONTACT = "fetchContactedUserList"
        const val URL_SAVE_LINK_PRIVILEGE = "savePublicLinkPrivilege"
        const val URL_SAVE_PRIVILEGE = "saveSharedPrivilege"
        const val URL_FETCH_PRIVILEGE = "fetchSharedPrivilegeByUserId"
        const val URL_FETCH_VALID_PRIVILEGE = "fetchValidSharedPrivilegeList"
        const val URL_QUIT_PRIVILEGE = "quitSharing"
        const val URL_FETCH_VALID_USER_COUNT = "fetchValidSharedUserCount"
        const val URL_JOIN_SHARE = "joinSharedNote"
        const val URL_DELETE_SHARE_PRIVILEGE = "deleteSharedPrivilege"
        const val URL_SEND_NOTIFICATION = "sendNotification"
        const val URL_STOP_SHARING = "stopSharing"
        const val URL_SEND_EMAIL = "sendPublicLinkInvitationEmail"
        const val URL_UPDATE_PRIVILEGE = "updatePublicLinkPrivilege"
        const val URL_GET_PUBLICLINK = "getPublicLink"
    }

}

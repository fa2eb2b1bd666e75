package app.velvitra.api

import com.google.gson.JsonObject as s_2
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceDataResponse
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.velvitra.bean.SpaceNotebookNotesBean
import com.obnevio.velvitra.request.CommonParams
import com.obnevio.velvitra.request.CreateSpaceRetrofitParams
import com.obnevio.velvitra.request.SpaceIdRequestBean
import retrofit2.http.Body as a_2
import retrofit2.http.Header as i_2
import retrofit2.http.POST as o_2
import io.reactivex.Observable

/**
 * Every endpoint is a POST to a path under third/cooperation-space/velvitra, sends the same
 * nullable auth header, and takes its whole request as one JSON body object built by the caller.
 * Only the path and the response bean differ between calls.
 */
interface VelvitraApi {
    /**
     * The auth value goes in the header named auth; it is nullable, so the caller decides whether
     * a request may go out without it.
     */
    @o_2("third/cooperation-space/velvitra/getSpaceList")
    fun getSpaceList(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<SpaceBean>

    @o_2("third/cooperation-space/velvitra/createSpace")
    fun createSpace(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/getSpaceLimits")
    fun getSpaceLimits(@i_2("auth") auth: String?, @a_2 body: SpaceIdRequestBean): Observable<SpaceLimitBean>

    @o_2("third/cooperation-space/velvitra/getSpaceData")
    fun getSpaceData(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<SpaceDataResponse>

    @o_2("third/cooperation-space/velvitra/getMemberList")
    fun getMemberList(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<MemberListBean>

    /**
     * This returns the nested child bean rather than CommonResponseBean itself, unlike exitSpace
     * and expungeSpace, so its response is parsed into a different shape.
     */
    @o_2("third/cooperation-space/velvitra/requestJoinSpace")
    fun requestJoinSpace(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<CommonResponseBean.CommonResponseChildBean>

    @o_2("third/cooperation-space/velvitra/getJoinPermission")
    fun getJoinPermission(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<JoinPermissionResponseBean>

    @o_2("third/cooperation-space/velvitra/generateLink")
    fun generateLink(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<GenerateLinkResponseBean>

    @o_2("third/cooperation-space/velvitra/modifySpaceJoinPermission")
    fun modifySpaceJoinPermission(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/stopSpaceShare")
    fun stopSpaceShare(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/modifySpaceRole")
    fun modifySpaceRole(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/removeMember")
    fun removeMember(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/invite")
    fun invite(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/deleteNotebook")
    fun deleteNotebook(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/createNotebook")
    fun createNotebook(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/modifyNotebookName")
    fun modifyNotebookName(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/modifySpaceName")
    fun modifySpaceName(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/moveNoteAtSpace")
    fun moveNoteAtSpace(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/moveOutNote")
    fun moveOutNote(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/moveOutNotebook")
    fun moveOutNotebook(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/moveInNote")
    fun moveInNote(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/moveInNotebook")
    fun moveInNotebook(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/deleteNote")
    fun deleteNote(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/restoreNote")
    fun restoreNote(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /**
     * Restoring a space returns a SpaceBean, the same type as getSpaceList, so callers can reuse
     * the space-list parsing for the restored result.
     */
    @o_2("third/cooperation-space/velvitra/restoreSpace")
    fun restoreSpace(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<SpaceBean>

    @o_2("third/cooperation-space/velvitra/expungeNote")
    fun expungeNote(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/expungeNotebook")
    fun expungeNotebook(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /**
     * expungeSpace and exitSpace return the full CommonResponseBean, while most other write calls
     * return UpdateDataBean; parsing with the wrong type would drop fields.
     */
    @o_2("third/cooperation-space/velvitra/expungeSpace")
    fun expungeSpace(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<CommonResponseBean>

    @o_2("third/cooperation-space/velvitra/exitSpace")
    fun exitSpace(@i_2("auth") auth: String?, @a_2 body: SpaceIdRequestBean): Observable<CommonResponseBean>

    /**
     * deleteSpace returns UpdateDataBean, whereas expungeSpace returns CommonResponseBean, so the
     * two are not interchangeable.
     */
    @o_2("third/cooperation-space/velvitra/deleteSpace")
    fun deleteSpace(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    @o_2("third/cooperation-space/velvitra/getNotebookList")
    fun getNotebookList(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<NoteBookListBean>

    @o_2("third/cooperation-space/velvitra/getNoteList")
    fun getNoteList(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<NotesMetadataListBean>

    @o_2("third/cooperation-space/velvitra/getTombstoneList")
    fun getTombstoneList(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<TombstoneListResponse>

    @o_2("third/cooperation-space/velvitra/expungeTrash")
    fun expungeTrash(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /**
     * Space and notebook creation happen in one request here, where createSpace followed by
     * createNotebook would take two separate calls.
     */
    @o_2("third/cooperation-space/velvitra/createSpaceAndNotebooks")
    fun createSpaceAndNotebooks(@i_2("auth") auth: String?, @a_2 body: CreateSpaceRetrofitParams): Observable<UpdateDataBean>

    /** Deletes several spaces (guids) at once. */
    @o_2("third/cooperation-space/velvitra/deleteSpaces")
    fun deleteSpaces(@i_2("auth") auth: String?, @a_2 body: CommonParams): Observable<CommonResponseBean>

    /** Takes several spaces (guids) out of the user's list; answers with the spaces as they now stand. */
    @o_2("third/cooperation-space/velvitra/removeSpaces")
    fun removeSpaces(@i_2("auth") auth: String?, @a_2 body: CommonParams): Observable<SpaceBean>

    /** Puts notes of a space in its trash (spaceId, noteId: array, updateCount). */
    @o_2("third/cooperation-space/velvitra/trashNotes")
    fun trashNotes(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /** Archives notes of a space (spaceId, noteId: array, updateCount). */
    @o_2("third/cooperation-space/velvitra/archiveNotes")
    fun archiveNotes(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /** Copies a note into a space notebook (spaceId, targetNotebookGuid, noteGuid, updateCount). */
    @o_2("third/cooperation-space/velvitra/copyNote")
    fun copyNote(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /** Moves several notes into a space notebook (spaceId, notebookId, updateCount). */
    @o_2("third/cooperation-space/velvitra/moveNotes")
    fun moveNotes(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /** Adds a notebook to a space by name (spaceId, name, updateCount). */
    @o_2("third/cooperation-space/velvitra/addNotebook")
    fun addNotebook(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /** The notes of one space notebook with the user's permission on each (spaceId, notebookId). */
    @o_2("third/cooperation-space/velvitra/listNotebookNotes")
    fun listNotebookNotes(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<SpaceNotebookNotesBean>

    /** The current state of one space notebook (spaceId, notebookId, updateCount). */
    @o_2("third/cooperation-space/velvitra/syncNotebook")
    fun syncNotebook(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<SpaceNotebookNotesBean>

    /** Lets a user who asked to join into a space (spaceId, authToken, requestUserId, updateCount). */
    @o_2("third/cooperation-space/velvitra/requestJoin")
    fun requestJoin(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<CommonResponseBean>

    /** Space and notebook creation from a plain body (spaceName, notebookNames). */
    @o_2("third/cooperation-space/velvitra/createSpaceAndNotebooks")
    fun createSpaceAndNotebooks(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>

    /** Deletes several spaces from a plain body (spaceIds). */
    @o_2("third/cooperation-space/velvitra/deleteSpaces")
    fun deleteSpaces(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<CommonResponseBean>

    /** Which of the given spaces (spaceIds) the user still belongs to; answers with those spaces. */
    @o_2("third/cooperation-space/velvitra/checkSpaces")
    fun checkSpaces(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<SpaceBean>

    /** Stops following a space (spaceId, updateCount). */
    @o_2("third/cooperation-space/velvitra/unsubscribeSpace")
    fun unsubscribeSpace(@i_2("auth") auth: String?, @a_2 body: s_2): Observable<UpdateDataBean>
}

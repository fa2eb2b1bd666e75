/*
 * Reads and manages the members of shared spaces through a content provider and exposes the
 * results as RxJava Observables. Member lists come from SpaceMemberSource, which queries by space
 * id on each subscription and emits the members in join-time order. The id, filter and delete
 * helpers all build on that list, while role lookups go through BlockFactory. Null or empty ids
 * short-circuit to fixed values without touching the provider.
 */
package app.velvitra

import android.database.Cursor
import android.text.TextUtils
import app.share3.VelviTraMember
import com.evernote.publicinterface.ProviderContract
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function as j_2

class VelviTraMemberRepository : BaseDao(ProviderContract.VelviTraMember.CONTENT_URI) {
    override val spaceIdColumn: String?
        get() = "space_id"

    /**
     * The two placeholders take the user id first and the space id second, so arguments must
     * follow that order.
     */
    override val idSelection: String
        get() = "user_id=? AND space_id=?"

    fun isOwner(guid: String?): Observable<Boolean> {
        // Compares the signed-in user's id, as a string, with guid and emits the result once; a
        // null guid never matches.
        return Observable.just(if (TextUtils.equals(this.account.getUserId().toString(), guid)) {
            true
        } else {
            false
        })
    }

    fun listMemberBySpaceId(str: String?): Observable<List<VelviTraMember>> {
        // A null space id emits an empty list at once; otherwise the query runs anew for every
        // subscriber rather than at assembly.
        return if (str != null) {
            RxJavaPlugins.onAssembly(ObservableCreate<List<VelviTraMember>>(SpaceMemberSource(str, this)))
        } else {
            Observable.just(emptyList())
        }
    }

    fun listMemberIdsBySpaceId(str: String?): Observable<List<String>> {
        return listMemberBySpaceId(str).map(MemberIdMapper)
    }

    /**
     * Deletes every member of the space except the signed-in user and emits the Boolean from
     * deleteAll. A null space id emits true and deletes nothing.
     */
    fun listOtherMembers(str: String?): Observable<Boolean> {
        return if (str != null) {
            // Everyone in the space except the signed-in user
            listMemberBySpaceId(str).map((object : j_2<List<VelviTraMember>, List<VelviTraMember>> {
                override fun apply(list: List<VelviTraMember>): List<VelviTraMember> {
                    return (list!!).filter { velviTraMember ->
                        !TextUtils.equals(velviTraMember.userId, this@VelviTraMemberRepository.account.getUserId().toString())
                    }
                }
            })).flatMap(object : j_2<List<VelviTraMember>, Observable<Boolean>> {
                // The filtered list goes to deleteAll as one batch; flatMap runs inner Observables
                // with no concurrency limit and does not delay errors.
                override fun apply(list: List<VelviTraMember>): Observable<Boolean> {
                    return this@VelviTraMemberRepository.deleteAll(list!!)
                }
            }, false, Int.MAX_VALUE)
        } else {
            Observable.just(true)
        }
    }

    /**
     * uid defaults to the signed-in user's id, read at call time. If either the space id or uid is
     * null or empty, the result is -1 with no query; otherwise BlockFactory supplies the value on
     * each subscription.
     */
    fun observeSpaceMember(
        str: String?,
        uid: String? = account.getUserId().toString()
    ): Observable<Int> {
        val observable: Observable<Int>
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(uid)) {
            val blockFactory =
                BlockFactory(str, this, uid)
            val observableFromPublisher =
                (ObservableCreate<Int>(blockFactory))
            observable = RxJavaPlugins.onAssembly(observableFromPublisher)
        } else {
            observable = Observable.just(-1)
        }
        return observable
    }


    /** The signed-in user's role (SpaceRole value) in space [spaceId]; -1 when unknown. */
    fun getMyRole(spaceId: String?): Observable<Int> = observeSpaceMember(spaceId)

    /**
     * Each subscription queries the provider for rows with this space id, emits one list and then
     * completes.
     */
    private class SpaceMemberSource(
        private val mSpaceId: String,
        private val mSpaceMemberRepository: VelviTraMemberRepository,
    ) : ObservableOnSubscribe<List<VelviTraMember>> {

        @Throws(Exception::class)
        override fun subscribe(mEmitter: ObservableEmitter<List<VelviTraMember>>) {
            val mMembers: MutableList<VelviTraMember> = ArrayList()
            var mCursor: Cursor? = null
            try {
                mCursor = mSpaceMemberRepository.account.queryHelper().query(
                    mSpaceMemberRepository.contentUri,
                    null,
                    "space_id=?",
                    arrayOf(mSpaceId),
                    null
                )
                if (mCursor != null) {
                    // Column indexes are resolved once per cursor rather than once per row.
                    val userIdIndex: Int = mCursor.getColumnIndex("user_id")
                    val spaceIdIndex: Int = mCursor.getColumnIndex("space_id")
                    val avatarUrlIndex: Int = mCursor.getColumnIndex("avatar_url")
                    val userNameIndex: Int = mCursor.getColumnIndex("user_name")
                    val roleIndex: Int = mCursor.getColumnIndex("role")
                    val joinTimeIndex: Int = mCursor.getColumnIndex("join_time")
                    // The is_active column is read as an int and passed through c_2.flagToBoolean to the
                    // member's last field.
                    val typeIndex: Int = mCursor.getColumnIndex("is_active")
                    while (mCursor.moveToNext()) {
                        mMembers.add(
                            VelviTraMember(
                                mCursor.getString(userIdIndex),
                                mCursor.getString(spaceIdIndex),
                                mCursor.getString(avatarUrlIndex),
                                mCursor.getString(userNameIndex),
                                mCursor.getInt(roleIndex),
                                mCursor.getLong(joinTimeIndex),
                                com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(mCursor.getInt(typeIndex))
                            )
                        )
                    }
                }
                // Earlier joiners come first, so join times 300 and 100 come out as 100, 300. A
                // list of zero or one member skips the sort, and equal join times keep cursor
                // order because the sort is stable.
                if (mMembers.size > 1) {
                    mMembers.sortWith(MemberOrderComparator())
                }
            } catch (e: Exception) {
                // A failed query still emits whatever was read so far
            } finally {
                // The cursor is closed before anything is emitted, whether the query succeeded or
                // threw.
                mCursor?.close()
            }
            mEmitter.onNext(mMembers)
            mEmitter.onComplete()
        }

        private class MemberOrderComparator : Comparator<VelviTraMember> {
            override fun compare(member1: VelviTraMember, member2: VelviTraMember): Int {
                return compareValues(
                    member1.joinTime,
                    member2.joinTime
                )
            }
        }
    }

    /**
     * Turns a member list into user ids in the same order, skipping members whose userId is null.
     */
    private object MemberIdMapper : j_2<List<VelviTraMember>, List<String>> {
        override fun apply(list: List<VelviTraMember>): List<String> {
            return list!!.mapNotNull { it.userId }
        }
    }
}

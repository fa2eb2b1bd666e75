/*
 * Holds one user's profile as a row of the user_profile Room table, keyed by user_id, and lets the
 * same value travel through an Android Parcel. writeToParcel and
 * UserProfileCreator.createFromParcel are a matched pair. Fields go out and come back in one fixed
 * order, so adding or moving a field means changing both methods the same way.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.payment.CommonTypeConverters
import app.util.CommonUtils

@Entity(
  tableName = "user_profile"
)
@TypeConverters(CommonTypeConverters::class)
data class UserProfile(
  @PrimaryKey
  @ColumnInfo(name = "user_id")
  val userId: Int,

  val name: String?,

  val email: String?,

  val username: String?,

  @ColumnInfo(name = "time_joined")
  val joinedAtTimestamp: Long?,

  @ColumnInfo(name = "photo_last_updated")
  val photoLastUpdatedAtTimestamp: Long?,

  @ColumnInfo(name = "photo_url")
  val photoUri: Uri?,

  @ColumnInfo(name = "same_business")
  val isSameBusiness: Boolean
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(userId)
    parcel.writeString(name)
    parcel.writeString(email)
    parcel.writeString(username)
    // Nullable values are written as a presence flag followed by the value
    joinedAtTimestamp?.also {
      // The also block returns its non-null receiver, so the elvis write of a lone 0 runs only
      // when the timestamp is null. The reader then sees 0, yields null and reads no long, so its
      // next read is the photo timestamp's marker.
      CommonUtils.writeIntAndLong(parcel, 1, it)
    } ?: parcel.writeInt(0)
    photoLastUpdatedAtTimestamp?.also {
      CommonUtils.writeIntAndLong(parcel, 1, it)
    } ?: parcel.writeInt(0)
    parcel.writeParcelable(photoUri, flags)
    parcel.writeInt(if (isSameBusiness) 1 else 0)
  }

  companion object{
    @JvmField val CREATOR: Parcelable.Creator<UserProfile> = UserProfileCreator()
  }

  class UserProfileCreator : Parcelable.Creator<UserProfile> {
    override fun newArray(size: Int): Array<UserProfile?> = arrayOfNulls(size)

    override fun createFromParcel(parcel: Parcel): UserProfile = UserProfile(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readParcelable(UserProfile::class.java.classLoader),
        parcel.readInt() != 0
    )
  }
}

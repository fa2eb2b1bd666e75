/*
 * Models one message recipient as a value that can be shown as a bubble in a BubbleField, passed
 * across Android parcels and compared in sets and maps. Items are built either from a provider,
 * name, contact id and contact type, or from an Avatar, which makes an Evernote identity
 * recipient. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order. equals and hashCode use the contact id, contact type, name, photo URL, extra,
 * provider and identity id but not mUserId, so two items that differ only in user id are equal.
 */
package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.auth.ContactType;
import app.recipient.ProviderType;
import app.recipient.RecipientProvider;

import com.evernote.client.BaseAccount;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.evertask.R;

public class RecipientItem implements Parcelable, BubbleField.Item {
   /**
    * Rebuilds items through the protected Parcel constructor, which reads fields in the order
    * writeToParcel wrote them.
    */
   public static final Creator<RecipientItem> CREATOR = new Creator<RecipientItem>() {
      public RecipientItem createFromParcel(Parcel parcel) {
         return new RecipientItem(parcel);
      }

      public RecipientItem[] newArray(int size) {
         return new RecipientItem[size];
      }
   };
   /**
    * Stays 0 unless set; isInBusiness treats any value of 0 or below as having no business user.
    */
   public int mUserId;
   public String mContactId;
   public ContactType mContactType;
   public String mExtra;
   public Long mIdentityId;
   public String mName;
   public String mPhotoUrl;
   public RecipientProvider mProvider;

   public RecipientItem() {
   }

   @Override
   public void bindAvatar(View view) {
      // Does nothing when no photo URL is set or the view has no avatar child, so the avatar view
      // keeps whatever it already shows.
      String photoUrl = this.mPhotoUrl;
      if(photoUrl != null) {
         AvatarImageView avatarView = (AvatarImageView)view.findViewById(R.id.avatar);
         if(avatarView != null) {
            avatarView.setAvatarUrl(photoUrl);
         }
      }

   }

   public int describeContents() {
      return 0;
   }

   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o != null && this.getClass() == o.getClass()) {
         RecipientItem item = (RecipientItem)o;
         // mContactId is dereferenced directly, so this item must have a contact id; the contact
         // type is compared by reference.
         if(!this.mContactId.equals(item.mContactId)) {
            return false;
         } else if(this.mContactType != item.mContactType) {
            return false;
         } else {
            // Each optional field matches when both sides are null or when equals holds; the same
            // pattern repeats for name, photo URL, provider and identity id.
            String value = this.mExtra;
            boolean same;
            if(value != null) {
               same = value.equals(item.mExtra);
            } else if(item.mExtra != null) {
               same = false;
            } else {
               same = true;
            }

            if(!same) {
               return false;
            } else {
               value = this.mName;
               if(value != null) {
                  same = value.equals(item.mName);
               } else if(item.mName != null) {
                  same = false;
               } else {
                  same = true;
               }

               if(!same) {
                  return false;
               } else {
                  value = this.mPhotoUrl;
                  if(value != null) {
                     same = value.equals(item.mPhotoUrl);
                  } else if(item.mPhotoUrl != null) {
                     same = false;
                  } else {
                     same = true;
                  }

                  if(!same) {
                     return false;
                  } else {
                     RecipientProvider provider = this.mProvider;
                     if(provider != null) {
                        same = provider.equals(item.mProvider);
                     } else if(item.mProvider != null) {
                        same = false;
                     } else {
                        same = true;
                     }

                     if(!same) {
                        return false;
                     } else {
                        Long identityId = this.mIdentityId;
                        Long otherIdentityId = item.mIdentityId;
                        if(identityId != null) {
                           same = identityId.equals(otherIdentityId);
                        } else if(otherIdentityId != null) {
                           same = false;
                        } else {
                           same = true;
                        }

                        return same;
                     }
                  }
               }
            }
         }
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Both mContactId and mContactType are dereferenced directly, so they must be set before the
      // item is hashed.
      int contactIdHash = this.mContactId.hashCode();
      int contactTypeHash = this.mContactType.hashCode();
      String value = this.mName;
      int identityHash = 0;
      int nameHash;
      if(value != null) {
         nameHash = value.hashCode();
      } else {
         nameHash = 0;
      }

      value = this.mPhotoUrl;
      int photoUrlHash;
      if(value != null) {
         photoUrlHash = value.hashCode();
      } else {
         photoUrlHash = 0;
      }

      value = this.mExtra;
      int extraHash;
      if(value != null) {
         extraHash = value.hashCode();
      } else {
         extraHash = 0;
      }

      RecipientProvider provider = this.mProvider;
      int providerHash;
      if(provider != null) {
         providerHash = provider.hashCode();
      } else {
         providerHash = 0;
      }

      Long identityId = this.mIdentityId;
      if(identityId != null) {
         identityHash = identityId.hashCode();
      }

      // Folds the same fields that equals compares with a multiplier of 31; with every optional
      // field null it reduces to (contactIdHash * 31 + contactTypeHash) * 31^5, wrapping on int
      // overflow.
      return (((((contactIdHash * 31 + contactTypeHash) * 31 + nameHash) * 31 + photoUrlHash) * 31 + extraHash) * 31 + providerHash) * 31 + identityHash;
   }

   public boolean isInContacts(BaseAccount account) {
      // Looks the recipient up by the pair of contact id and contact type, so the same id under
      // another type counts as a different contact.
      return account.contactNameUtil().hasContact(this.mContactId, this.mContactType);
   }

   /** Whether the recipient is an Evernote user of the account's business. */
   public boolean isInBusiness(BaseAccount account) {
      // The type and user id checks run first, so the account lookup is skipped for non-Evernote
      // items and for items whose user id was left at 0.
      return this.mContactType == ContactType.EVERNOTE && this.mUserId > 0
              && account.contactNameUtil().isBusinessUser(this.mUserId);
   }

   public String toString() {
      // Returns the name as is, which is null when no name was given.
      return this.mName;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      RecipientProvider provider = this.mProvider;
      String providerName;
      if(provider != null) {
         // The provider is stored by name, and the reader passes this name to
         // ProviderType.valueOf, so it has to match a ProviderType constant name.
         providerName = provider.getName();
      } else {
         providerName = null;
      }

      parcel.writeValue(providerName);
      parcel.writeValue(this.mName);
      parcel.writeValue(this.mContactId);
      // mContactType must be non-null here; it is written as its int value and mapped back with
      // ContactType.findByValue.
      parcel.writeInt(this.mContactType.getValue());
      parcel.writeInt(this.mUserId);
      parcel.writeValue(this.mPhotoUrl);
      parcel.writeValue(this.mExtra);
      Long identityId = this.mIdentityId;
      // -1 marks a missing identity id
      if(identityId == null) {
         parcel.writeLong(-1L);
      } else {
         parcel.writeLong(identityId.longValue());
      }
   }

   public RecipientItem(RecipientProvider provider, String name, String contactId, ContactType contactType) {
      this.mProvider = provider;
      this.mName = name;
      this.mContactId = contactId;
      this.mContactType = contactType;
   }

   /**
    * mUserId is set only when the avatar has a user id (above 0), otherwise it stays 0, while the
    * contact id always takes the avatar's user id as text.
    */
   public RecipientItem(Avatar avatar) {
      this.mProvider = ProviderType.Identities.getProvider();
      this.mContactType = ContactType.EVERNOTE;
      this.mName = avatar.name;
      if(avatar.userId > 0) {
         this.mUserId = avatar.userId;
      }

      // A user id of 0 or below still becomes the contact id: userId -3 gives mContactId "-3"
      // while mUserId stays 0, so isInBusiness returns false for that item.
      this.mContactId = String.valueOf(avatar.userId);
      this.mPhotoUrl = avatar.photoUrl;
   }

   protected RecipientItem(Parcel parcel) {
      ClassLoader classLoader = String.class.getClassLoader();
      String providerName = (String)parcel.readValue(classLoader);
      // A null name means no provider was written.
      this.mProvider = providerName != null ? ProviderType.valueOf(providerName).getProvider() : null;
      this.mName = (String)parcel.readValue(classLoader);
      this.mContactId = (String)parcel.readValue(classLoader);
      this.mContactType = ContactType.findByValue(parcel.readInt());
      this.mUserId = parcel.readInt();
      this.mPhotoUrl = (String)parcel.readValue(classLoader);
      this.mExtra = (String)parcel.readValue(classLoader);
      long rawIdentityId = parcel.readLong();
      Long identityId;
      // Reverses the sentinel from writeToParcel, so any stored identity id of -1 comes back as
      // null.
      if(rawIdentityId == -1L) {
         identityId = null;
      } else {
         identityId = Long.valueOf(rawIdentityId);
      }

      this.mIdentityId = identityId;
   }
}

/*
 * Holds one user's subscription state as nineteen numbered fields and converts it to and from a
 * Thrift binary stream. Each primitive field records whether it holds a value in a fourteen-slot
 * boolean array, while each object field counts as present when it is non-null; the setters, isSet
 * checks, equals, the copy constructor and both serialization paths all follow that convention.
 * read consumes field headers until a stop marker, fills the fields whose id and type match, skips
 * the rest, and then calls validate. validate demands currentTime, four boolean flags and the
 * eligible service-level set. write runs the same validate before emitting anything, always writes
 * the required fields, writes optional ones only when present, and needs a TBinaryProtocol because
 * booleans and the stop marker are written through casts to it.
 */
package app.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TType;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import util.ApiHelpers;

/**
 * Represents information about the subscription type of a user
 */
public class SubscriptionStatus implements TBase<SubscriptionStatus>, java.io.Serializable
{
	/**
	 * The server's current time.
	 */
	private long currentTime;
	
	/**
	 * True if the user is subscribed at this time.
	 */
	private boolean currentlySubscribed;
	
	/**
	 * Required: validate rejects the struct unless slot 2 of __isset_vector is true. Travels as
	 * field id 3, encoded as a single byte.
	 */
	private boolean subscriptionRecurring;
	
	/**
	 * The date when the current subscription expires.
	 */
	private long subscriptionExpirationDate;
	
	/**
	 * Required: validate checks slot 4 of __isset_vector. Travels as field id 5, written as one
	 * byte.
	 */
	private boolean subscriptionPending;
	
	/**
	 * True if the user has a pending cancellation of their subscription.
	 */
	private boolean subscriptionCancellationPending;
	
	/**
	 * The levels of service that can be requested when purchasing for this user.
	 */
	private Set<ServiceLevel> serviceLevelsEligibleForPurchase;
	
	/**
	 * The product SKU of the current subscription, if any.
	 */
	private String currentSku;
	
	/**
	 * Optional, with presence in slot 6 of __isset_vector. write emits it as field id 9 only when
	 * that slot is true; otherwise the stored long is ignored by write and equals.
	 */
	private long validUntil;
	
	/**
	 * Optional, with presence in slot 7. Goes out as field id 10, encoded as one byte, only when
	 * set.
	 */
	private boolean itunesReceiptRequested;
	
	/**
	 * Optional, with presence in slot 8. Goes out as field id 11, encoded as one byte, only when
	 * set.
	 */
	private boolean autoIncentive;
	
	/**
	 * The name of the incentive. Can be null.
	 */
	private String incentiveName;
	
	/**
	 * A string specifying the user's current premium status.
	 */
	private String premiumStatus;
	
	/**
	 * Is the user currently enrolled in a free trial?
	 */
	private boolean isFreeTrial;

	/**
	 * Optional, with presence in slot 10. Goes out as field id 15 only when set.
	 */
	private boolean hasItunesDiscount;

	/**
	 * Optional, with presence in slot 11. Goes out as field id 16 only when set.
	 */
	private boolean hasItunesFreeTrial;

	/**
	 * Optional, with presence in slot 12. Goes out as field id 17 only when set.
	 */
	private boolean hasETFreeTrial;
	
	/**
	 * Object field, so it counts as present exactly when non-null. On the wire it is the 32-bit
	 * value from getValue, field id 18; read turns that value back through NoticeType.findByValue.
	 */
	private NoticeType noticeType;
	
	/**
	 * The date/time that the notice will expire.
	 */
	private long noticeExpirationDate;
	
	
	/**
	 * Leaves every field at its Java default and every presence slot false, so validate fails
	 * until the six required fields have been given values.
	 */
	public SubscriptionStatus()
	{
		// Nothing to do
	}
	
	
	/**
	 * Creates the set lazily on the first add, which also makes the field count as present for
	 * validate and write. Adding an element already in the set leaves it unchanged, following
	 * HashSet semantics.
	 */
	public void addToServiceLevelsEligibleForPurchase(ServiceLevel elem)
	{
		if ( getServiceLevelsEligibleForPurchase() == null )
		{
			serviceLevelsEligibleForPurchase = new HashSet<ServiceLevel>();
		}
		serviceLevelsEligibleForPurchase.add(elem);
	}


	/**
	 * Compares field by field in id order and returns false at the first mismatch. A field present
	 * on one side but absent on the other is a mismatch. A field absent on both sides is skipped,
	 * even when the stored primitive values differ.
	 */
	@Override
	public boolean equals(final Object that)
	{
		// The instanceof test also returns false for null, so the cast below cannot fail.
		if (!(that instanceof SubscriptionStatus)) {
			return false;
		}
		if (this == that) {
			return true;
		}

		SubscriptionStatus oth = (SubscriptionStatus)that;
		// For the five required primitives, presence is fixed to true rather than read from
		// __isset_vector, so their values are compared even on instances that never had them set.
		boolean this_present_currentTime = true;
		boolean that_present_currentTime = true;
		if (this_present_currentTime || that_present_currentTime) {
			if (!(this_present_currentTime && that_present_currentTime )) {
				return false;
			}
			if (this.currentTime != oth.currentTime) {
				return false;
			}
		}
		boolean this_present_currentlySubscribed = true;
		boolean that_present_currentlySubscribed = true;
		if (this_present_currentlySubscribed || that_present_currentlySubscribed) {
			if (!(this_present_currentlySubscribed && that_present_currentlySubscribed )) {
				return false;
			}
			if (this.currentlySubscribed != oth.currentlySubscribed) {
				return false;
			}
		}
		boolean this_present_subscriptionRecurring = true;
		boolean that_present_subscriptionRecurring = true;
		if (this_present_subscriptionRecurring || that_present_subscriptionRecurring) {
			if (!(this_present_subscriptionRecurring && that_present_subscriptionRecurring )) {
				return false;
			}
			if (this.subscriptionRecurring != oth.subscriptionRecurring) {
				return false;
			}
		}
		// Optional fields take their presence from the isSet checks. Example: validUntil set to 5
		// on this side and unset on the other gives false at the check inside this pattern below;
		// if it is unset on both sides, the check passes whatever longs are stored.
		boolean this_present_subscriptionExpirationDate = true && this.isSetSubscriptionExpirationDate();
		boolean that_present_subscriptionExpirationDate = true && oth.isSetSubscriptionExpirationDate();
		if (this_present_subscriptionExpirationDate || that_present_subscriptionExpirationDate) {
			if (!(this_present_subscriptionExpirationDate && that_present_subscriptionExpirationDate )) {
				return false;
			}
			if (this.subscriptionExpirationDate != oth.subscriptionExpirationDate) {
				return false;
			}
		}
		boolean this_present_subscriptionPending = true;
		boolean that_present_subscriptionPending = true;
		if (this_present_subscriptionPending || that_present_subscriptionPending) {
			if (!(this_present_subscriptionPending && that_present_subscriptionPending )) {
				return false;
			}
			if (this.subscriptionPending != oth.subscriptionPending) {
				return false;
			}
		}
		boolean this_present_subscriptionCancellationPending = true;
		boolean that_present_subscriptionCancellationPending = true;
		if (this_present_subscriptionCancellationPending || that_present_subscriptionCancellationPending) {
			if (!(this_present_subscriptionCancellationPending && that_present_subscriptionCancellationPending )) {
				return false;
			}
			if (this.subscriptionCancellationPending != oth.subscriptionCancellationPending) {
				return false;
			}
		}
		boolean this_present_serviceLevelsEligibleForPurchase = true && this.isSetServiceLevelsEligibleForPurchase();
		boolean that_present_serviceLevelsEligibleForPurchase = true && oth.isSetServiceLevelsEligibleForPurchase();
		if (this_present_serviceLevelsEligibleForPurchase || that_present_serviceLevelsEligibleForPurchase) {
			if (!(this_present_serviceLevelsEligibleForPurchase && that_present_serviceLevelsEligibleForPurchase )) {
				return false;
			}
			// Uses Set.equals, so element order does not matter; the same levels in any insertion
			// order compare equal.
			if (!this.serviceLevelsEligibleForPurchase.equals(oth.serviceLevelsEligibleForPurchase)) {
				return false;
			}
		}
		boolean this_present_currentSku = true && this.isSetCurrentSku();
		boolean that_present_currentSku = true && oth.isSetCurrentSku();
		if (this_present_currentSku || that_present_currentSku) {
			if (!(this_present_currentSku && that_present_currentSku )) {
				return false;
			}
			// Reached only when both sides are non-null, because presence for object fields is the
			// non-null test.
			if (!this.currentSku.equals(oth.currentSku)) {
				return false;
			}
		}
		boolean this_present_validUntil = true && this.isSetValidUntil();
		boolean that_present_validUntil = true && oth.isSetValidUntil();
		if (this_present_validUntil || that_present_validUntil) {
			if (!(this_present_validUntil && that_present_validUntil )) {
				return false;
			}
			if (this.validUntil != oth.validUntil) {
				return false;
			}
		}
		boolean this_present_itunesReceiptRequested = true && this.isSetItunesReceiptRequested();
		boolean that_present_itunesReceiptRequested = true && oth.isSetItunesReceiptRequested();
		if (this_present_itunesReceiptRequested || that_present_itunesReceiptRequested) {
			if (!(this_present_itunesReceiptRequested && that_present_itunesReceiptRequested )) {
				return false;
			}
			if (this.itunesReceiptRequested != oth.itunesReceiptRequested) {
				return false;
			}
		}
		boolean this_present_autoIncentive = true && this.isSetAutoIncentive();
		boolean that_present_autoIncentive = true && oth.isSetAutoIncentive();
		if (this_present_autoIncentive || that_present_autoIncentive) {
			if (!(this_present_autoIncentive && that_present_autoIncentive )) {
				return false;
			}
			if (this.autoIncentive != oth.autoIncentive) {
				return false;
			}
		}
		boolean this_present_incentiveName = true && this.isSetIncentiveName();
		boolean that_present_incentiveName = true && oth.isSetIncentiveName();
		if (this_present_incentiveName || that_present_incentiveName) {
			if (!(this_present_incentiveName && that_present_incentiveName )) {
				return false;
			}
			if (!this.incentiveName.equals(oth.incentiveName)) {
				return false;
			}
		}
		boolean this_present_premiumStatus = true && this.isSetPremiumStatus();
		boolean that_present_premiumStatus = true && oth.isSetPremiumStatus();
		if (this_present_premiumStatus || that_present_premiumStatus) {
			if (!(this_present_premiumStatus && that_present_premiumStatus )) {
				return false;
			}
			if (!this.premiumStatus.equals(oth.premiumStatus)) {
				return false;
			}
		}
		boolean this_present_isFreeTrial = true && this.isSetIsFreeTrial();
		boolean that_present_isFreeTrial = true && oth.isSetIsFreeTrial();
		if (this_present_isFreeTrial || that_present_isFreeTrial) {
			if (!(this_present_isFreeTrial && that_present_isFreeTrial )) {
				return false;
			}
			if (this.isFreeTrial != oth.isFreeTrial) {
				return false;
			}
		}
		boolean this_present_hasItunesDiscount = true && this.isSetHasItunesDiscount();
		boolean that_present_hasItunesDiscount = true && oth.isSetHasItunesDiscount();
		if (this_present_hasItunesDiscount || that_present_hasItunesDiscount) {
			if (!(this_present_hasItunesDiscount && that_present_hasItunesDiscount )) {
				return false;
			}
			if (this.hasItunesDiscount != oth.hasItunesDiscount) {
				return false;
			}
		}
		boolean this_present_hasItunesFreeTrial = true && this.isSetHasItunesFreeTrial();
		boolean that_present_hasItunesFreeTrial = true && oth.isSetHasItunesFreeTrial();
		if (this_present_hasItunesFreeTrial || that_present_hasItunesFreeTrial) {
			if (!(this_present_hasItunesFreeTrial && that_present_hasItunesFreeTrial )) {
				return false;
			}
			if (this.hasItunesFreeTrial != oth.hasItunesFreeTrial) {
				return false;
			}
		}
		boolean this_present_hasETFreeTrial = true && this.isSetHasETFreeTrial();
		boolean that_present_hasETFreeTrial = true && oth.isSetHasETFreeTrial();
		if (this_present_hasETFreeTrial || that_present_hasETFreeTrial) {
			if (!(this_present_hasETFreeTrial && that_present_hasETFreeTrial )) {
				return false;
			}
			if (this.hasETFreeTrial != oth.hasETFreeTrial) {
				return false;
			}
		}
		boolean this_present_noticeType = true && this.isSetNoticeType();
		boolean that_present_noticeType = true && oth.isSetNoticeType();
		if (this_present_noticeType || that_present_noticeType) {
			if (!(this_present_noticeType && that_present_noticeType )) {
				return false;
			}
			if (!this.noticeType.equals(oth.noticeType)) {
				return false;
			}
		}
		boolean this_present_noticeExpirationDate = true && this.isSetNoticeExpirationDate();
		boolean that_present_noticeExpirationDate = true && oth.isSetNoticeExpirationDate();
		if (this_present_noticeExpirationDate || that_present_noticeExpirationDate) {
			if (!(this_present_noticeExpirationDate && that_present_noticeExpirationDate )) {
				return false;
			}
			if (this.noticeExpirationDate != oth.noticeExpirationDate) {
				return false;
			}
		}

		// Every field was either equal or absent on both sides.
		return true;
	}

	public String getCurrentSku()
	{
		return this.currentSku;
	}

	/**
	 * Returns the stored long even when isSetCurrentTime is false; a never-set value reads as 0.
	 */
	public long getCurrentTime()
	{
		return this.currentTime;
	}

	public String getIncentiveName()
	{
		return this.incentiveName;
	}

	public long getNoticeExpirationDate()
	{
		return this.noticeExpirationDate;
	}

	public NoticeType getNoticeType()
	{
		return this.noticeType;
	}

	public String getPremiumStatus()
	{
		return this.premiumStatus;
	}

	/**
	 * Returns the stored set itself, so changes made through it change this object and what write
	 * will serialize.
	 */
	public Set<ServiceLevel> getServiceLevelsEligibleForPurchase()
	{
		return this.serviceLevelsEligibleForPurchase;
	}

	public long getSubscriptionExpirationDate()
	{
		return this.subscriptionExpirationDate;
	}

	public long getValidUntil()
	{
		return this.validUntil;
	}

	public boolean isAutoIncentive()
	{
		return this.autoIncentive;
	}

	public boolean isCurrentlySubscribed()
	{
		return this.currentlySubscribed;
	}

	public boolean isHasETFreeTrial()
	{
		return this.hasETFreeTrial;
	}

	public boolean isHasItunesDiscount()
	{
		return this.hasItunesDiscount;
	}

	public boolean isHasItunesFreeTrial()
	{
		return this.hasItunesFreeTrial;
	}

	public boolean isIsFreeTrial()
	{
		return this.isFreeTrial;
	}

	public boolean isItunesReceiptRequested()
	{
		return this.itunesReceiptRequested;
	}

	/** Returns true if field autoIncentive is set (has been assigned a value) and false otherwise */
	public boolean isSetAutoIncentive()
	{
		// Slot 8 must stay in step with setAutoIncentiveIsSet, which writes the same index.
		return this.__isset_vector[8];
	}

	/** Returns true if field currentSku is set (has been assigned a value) and false otherwise */
	public boolean isSetCurrentSku()
	{
		// Object fields have no slot in __isset_vector; a null value is what "unset" means here.
		return this.currentSku != null;
	}

	/** Returns true if field currentTime is set (has been assigned a value) and false otherwise */
	public boolean isSetCurrentTime()
	{
		return this.__isset_vector[0];
	}

	/** Returns true if field currentlySubscribed is set (has been assigned a value) and false otherwise */
	public boolean isSetCurrentlySubscribed()
	{
		return this.__isset_vector[1];
	}

	/** Returns true if field hasETFreeTrial is set (has been assigned a value) and false otherwise */
	public boolean isSetHasETFreeTrial()
	{
		return this.__isset_vector[12];
	}

	/** Returns true if field hasItunesDiscount is set (has been assigned a value) and false otherwise */
	public boolean isSetHasItunesDiscount()
	{
		return this.__isset_vector[10];
	}

	/** Returns true if field hasItunesFreeTrial is set (has been assigned a value) and false otherwise */
	public boolean isSetHasItunesFreeTrial()
	{
		return this.__isset_vector[11];
	}

	/** Returns true if field incentiveName is set (has been assigned a value) and false otherwise */
	public boolean isSetIncentiveName()
	{
		return this.incentiveName != null;
	}

	/** Returns true if field isFreeTrial is set (has been assigned a value) and false otherwise */
	public boolean isSetIsFreeTrial()
	{
		return this.__isset_vector[9];
	}

	/** Returns true if field itunesReceiptRequested is set (has been assigned a value) and false otherwise */
	public boolean isSetItunesReceiptRequested()
	{
		return this.__isset_vector[7];
	}

	/** Returns true if field noticeExpirationDate is set (has been assigned a value) and false otherwise */
	public boolean isSetNoticeExpirationDate()
	{
		return this.__isset_vector[13];
	}

	/** Returns true if field noticeType is set (has been assigned a value) and false otherwise */
	public boolean isSetNoticeType()
	{
		return this.noticeType != null;
	}

	/** Returns true if field premiumStatus is set (has been assigned a value) and false otherwise */
	public boolean isSetPremiumStatus()
	{
		return this.premiumStatus != null;
	}

	/** Returns true if field serviceLevelsEligibleForPurchase is set (has been assigned a value) and false otherwise */
	public boolean isSetServiceLevelsEligibleForPurchase()
	{
		return this.serviceLevelsEligibleForPurchase != null;
	}

	/** Returns true if field subscriptionCancellationPending is set (has been assigned a value) and false otherwise */
	public boolean isSetSubscriptionCancellationPending()
	{
		return this.__isset_vector[5];
	}

	/** Returns true if field subscriptionExpirationDate is set (has been assigned a value) and false otherwise */
	public boolean isSetSubscriptionExpirationDate()
	{
		return this.__isset_vector[3];
	}

	/** Returns true if field subscriptionPending is set (has been assigned a value) and false otherwise */
	public boolean isSetSubscriptionPending()
	{
		return this.__isset_vector[4];
	}

	/** Returns true if field subscriptionRecurring is set (has been assigned a value) and false otherwise */
	public boolean isSetSubscriptionRecurring()
	{
		return this.__isset_vector[2];
	}

	/** Returns true if field validUntil is set (has been assigned a value) and false otherwise */
	public boolean isSetValidUntil()
	{
		return this.__isset_vector[6];
	}

	public boolean isSubscriptionCancellationPending()
	{
		return this.subscriptionCancellationPending;
	}

	public boolean isSubscriptionPending()
	{
		return this.subscriptionPending;
	}

	public boolean isSubscriptionRecurring()
	{
		return this.subscriptionRecurring;
	}

	/**
	 * Fields may arrive in any order, and a repeated id overwrites the earlier value. Fields
	 * missing from the stream keep whatever this object already held, because nothing is cleared
	 * before the loop starts.
	 */
	@Override
	public void read( TProtocol iprot ) throws TException
	{
		Objects.requireNonNull(iprot);
		// Runs until the STOP header; each pass reads exactly one field header and its value.
		while (true)
		{
			TField schemeField = iprot.readFieldBegin();
			if (schemeField.type == TType.STOP) { 
				break;
			}
			// Dispatches on the numeric id, which must match the ids in the static TField
			// constants used by write.
			switch (schemeField.id) {
				case 1: // currentTime
					if (schemeField.type == TType.I64) {
						this.currentTime = iprot.readI64();
						this.setCurrentTimeIsSet(true);
					} else {
						// A known id with an unexpected wire type is skipped instead of failing,
						// so the field stays as it was. The depth limit passed to skip is
						// Integer.MAX_VALUE.
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 2: // currentlySubscribed
					if (schemeField.type == TType.BOOL) {
						this.currentlySubscribed = iprot.readBool();
						this.setCurrentlySubscribedIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 3: // subscriptionRecurring
					if (schemeField.type == TType.BOOL) {
						this.subscriptionRecurring = iprot.readBool();
						this.setSubscriptionRecurringIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 4: // subscriptionExpirationDate
					if (schemeField.type == TType.I64) {
						this.subscriptionExpirationDate = iprot.readI64();
						this.setSubscriptionExpirationDateIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 5: // subscriptionPending
					if (schemeField.type == TType.BOOL) {
						this.subscriptionPending = iprot.readBool();
						this.setSubscriptionPendingIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 6: // subscriptionCancellationPending
					if (schemeField.type == TType.BOOL) {
						this.subscriptionCancellationPending = iprot.readBool();
						this.setSubscriptionCancellationPendingIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 7: // serviceLevelsEligibleForPurchase
					if (schemeField.type == TType.SET) {
						{
							TSet setHeader = iprot.readSetBegin();
							// Presizes the set at twice the announced count; for example, a header
							// of 3 elements gives an initial capacity of 6. A negative count makes
							// the HashSet constructor throw IllegalArgumentException. The new set
							// replaces any earlier one rather than merging into it.
							this.serviceLevelsEligibleForPurchase = new HashSet<ServiceLevel>(2*setHeader.size);
							for (int i = 0; i < setHeader.size; ++i) {
								ServiceLevel elem;
								// Each element is a 32-bit value mapped through
								// ServiceLevel.findByValue, the inverse of the getValue call in
								// write.
								elem = ServiceLevel.findByValue(iprot.readI32());
								this.serviceLevelsEligibleForPurchase.add(elem);
							}
						}
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 8: // currentSku
					if (schemeField.type == TType.STRING) {
						// String fields set no presence slot; assigning a non-null value is enough
						// to make isSetCurrentSku true.
						this.currentSku = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 9: // validUntil
					if (schemeField.type == TType.I64) {
						this.validUntil = iprot.readI64();
						this.setValidUntilIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 10: // itunesReceiptRequested
					if (schemeField.type == TType.BOOL) {
						this.itunesReceiptRequested = iprot.readBool();
						this.setItunesReceiptRequestedIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 11: // autoIncentive
					if (schemeField.type == TType.BOOL) {
						this.autoIncentive = iprot.readBool();
						this.setAutoIncentiveIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 12: // incentiveName
					if (schemeField.type == TType.STRING) {
						this.incentiveName = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 13: // premiumStatus
					if (schemeField.type == TType.STRING) {
						this.premiumStatus = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 14: // isFreeTrial
					if (schemeField.type == TType.BOOL) {
						this.isFreeTrial = iprot.readBool();
						this.setIsFreeTrialIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 15: // hasItunesDiscount
					if (schemeField.type == TType.BOOL) {
						this.hasItunesDiscount = iprot.readBool();
						this.setHasItunesDiscountIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 16: // hasItunesFreeTrial
					if (schemeField.type == TType.BOOL) {
						this.hasItunesFreeTrial = iprot.readBool();
						this.setHasItunesFreeTrialIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 17: // hasETFreeTrial
					if (schemeField.type == TType.BOOL) {
						this.hasETFreeTrial = iprot.readBool();
						this.setHasETFreeTrialIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 18: // noticeType
					if (schemeField.type == TType.I32) {
						// Like the strings, noticeType has no slot; its presence is whatever
						// findByValue returned being non-null.
						this.noticeType = NoticeType.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				case 19: // noticeExpirationDate
					if (schemeField.type == TType.I64) {
						this.noticeExpirationDate = iprot.readI64();
						this.setNoticeExpirationDateIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					}
					break;
				// Ids outside 1 to 19 are skipped, so data written with extra fields can still be
				// read.
				default:
					TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
					break;
			}
		}
			// Runs only after the STOP marker, so a stream missing any required field throws a
			// TProtocolException once all fields have been consumed.
			validate();
	}

	/** Sets the field autoIncentive to the specified value */
	public void setAutoIncentive( boolean autoIncentive )
	{
		this.autoIncentive = autoIncentive;
		// Marks slot 8 so equals and write treat the value as present; assigning the field
		// directly would leave it invisible to both.
		this.setAutoIncentiveIsSet(true);
	}

	/**
	 * Clearing the flag keeps the stored boolean but makes equals and write ignore it.
	 */
	public void setAutoIncentiveIsSet( boolean value )
	{
		this.__isset_vector[8] = value;
	}

	/** Sets the field currentSku to the specified value */
	public void setCurrentSku( String currentSKU )
	{
		// Passing null here makes the field unset.
		this.currentSku = currentSKU;
	}

	public void setCurrentSkuIsSet( boolean value )
	{
		// Only false has an effect: the value is dropped. Passing true cannot mark a null string
		// as set.
		if (!value) {
			this.currentSku = null;
		}
	}

	/** Sets the field currentTime to the specified value */
	public void setCurrentTime( long currentTime )
	{
		this.currentTime = currentTime;
		this.setCurrentTimeIsSet(true);
	}

	public void setCurrentTimeIsSet( boolean value )
	{
		this.__isset_vector[0] = value;
	}

	/** Sets the field currentlySubscribed to the specified value */
	public void setCurrentlySubscribed( boolean currentlySubscribed )
	{
		this.currentlySubscribed = currentlySubscribed;
		this.setCurrentlySubscribedIsSet(true);
	}

	public void setCurrentlySubscribedIsSet( boolean value )
	{
		this.__isset_vector[1] = value;
	}

	/** Sets the field hasETFreeTrial to the specified value */
	public void setHasETFreeTrial( boolean hasETFreeTrial )
	{
		this.hasETFreeTrial = hasETFreeTrial;
		this.setHasETFreeTrialIsSet(true);
	}

	public void setHasETFreeTrialIsSet( boolean value )
	{
		this.__isset_vector[12] = value;
	}

	/** Sets the field hasItunesDiscount to the specified value */
	public void setHasItunesDiscount( boolean hasItunesDiscount )
	{
		this.hasItunesDiscount = hasItunesDiscount;
		this.setHasItunesDiscountIsSet(true);
	}

	public void setHasItunesDiscountIsSet( boolean value )
	{
		this.__isset_vector[10] = value;
	}

	/** Sets the field hasItunesFreeTrial to the specified value */
	public void setHasItunesFreeTrial( boolean hasItunesFreeTrial )
	{
		this.hasItunesFreeTrial = hasItunesFreeTrial;
		this.setHasItunesFreeTrialIsSet(true);
	}

	public void setHasItunesFreeTrialIsSet( boolean value )
	{
		this.__isset_vector[11] = value;
	}

	/** Sets the field incentiveName to the specified value */
	public void setIncentiveName( String incentiveName )
	{
		this.incentiveName = incentiveName;
	}

	public void setIncentiveNameIsSet( boolean value )
	{
		if (!value) {
			this.incentiveName = null;
		}
	}

	/** Sets the field isFreeTrial to the specified value */
	public void setIsFreeTrial( boolean isFreeTrial )
	{
		this.isFreeTrial = isFreeTrial;
		this.setIsFreeTrialIsSet(true);
	}

	public void setIsFreeTrialIsSet( boolean value )
	{
		this.__isset_vector[9] = value;
	}

	/** Sets the field itunesReceiptRequested to the specified value */
	public void setItunesReceiptRequested( boolean itunesReceiptRequested )
	{
		this.itunesReceiptRequested = itunesReceiptRequested;
		this.setItunesReceiptRequestedIsSet(true);
	}

	public void setItunesReceiptRequestedIsSet( boolean value )
	{
		this.__isset_vector[7] = value;
	}

	/** Sets the field noticeExpirationDate to the specified value */
	public void setNoticeExpirationDate( long noticeExpirationDate )
	{
		this.noticeExpirationDate = noticeExpirationDate;
		this.setNoticeExpirationDateIsSet(true);
	}

	public void setNoticeExpirationDateIsSet( boolean value )
	{
		this.__isset_vector[13] = value;
	}

	/**
	 * Set the field noticeType to the specified value
	 */
	public void setNoticeType( NoticeType noticeType )
	{
		this.noticeType = noticeType;
	}

	public void setNoticeTypeIsSet( boolean value )
	{
		if (!value) {
			this.noticeType = null;
		}
	}

	/** Sets the field premiumStatus to the specified value */
	public void setPremiumStatus( String premiumStatus )
	{
		this.premiumStatus = premiumStatus;
	}

	public void setPremiumStatusIsSet( boolean value )
	{
		if (!value) {
			this.premiumStatus = null;
		}
	}

	/** Sets the field serviceLevelsEligibleForPurchase to the specified value */
	public void setServiceLevelsEligibleForPurchase( Set<ServiceLevel> serviceLevelsEligibleForPurchase )
	{
		// Stores the caller's set reference as is, so later changes to that set show up here.
		// Passing null leaves the required field unset and makes validate fail.
		this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
	}

	public void setServiceLevelsEligibleForPurchaseIsSet( boolean value )
	{
		if (!value) {
			this.serviceLevelsEligibleForPurchase = null;
		}
	}

	/** Sets the field subscriptionCancellationPending to the specified value */
	public void setSubscriptionCancellationPending( boolean subscriptionCancellationPending )
	{
		this.subscriptionCancellationPending = subscriptionCancellationPending;
		this.setSubscriptionCancellationPendingIsSet(true);
	}

	public void setSubscriptionCancellationPendingIsSet( boolean value )
	{
		this.__isset_vector[5] = value;
	}

	/** Sets the field subscriptionExpirationDate to the specified value */
	public void setSubscriptionExpirationDate( long subscriptionExpirationDate )
	{
		this.subscriptionExpirationDate = subscriptionExpirationDate;
		this.setSubscriptionExpirationDateIsSet(true);
	}

	public void setSubscriptionExpirationDateIsSet( boolean value )
	{
		this.__isset_vector[3] = value;
	}

	/** Sets the field subscriptionPending to the specified value */
	public void setSubscriptionPending( boolean subscriptionPending )
	{
		this.subscriptionPending = subscriptionPending;
		this.setSubscriptionPendingIsSet(true);
	}

	public void setSubscriptionPendingIsSet( boolean value )
	{
		this.__isset_vector[4] = value;
	}

	/** Sets the field subscriptionRecurring to the specified value */
	public void setSubscriptionRecurring( boolean subscriptionRecurring )
	{
		this.subscriptionRecurring = subscriptionRecurring;
		this.setSubscriptionRecurringIsSet(true);
	}

	public void setSubscriptionRecurringIsSet( boolean value )
	{
		this.__isset_vector[2] = value;
	}

	/** Sets the field validUntil to the specified value */
	public void setValidUntil( long validUntil )
	{
		this.validUntil = validUntil;
		this.setValidUntilIsSet(true);
	}

	public void setValidUntilIsSet( boolean value )
	{
		this.__isset_vector[6] = value;
	}

	public void validate() throws TException
	{
		if (!isSetCurrentTime()) {
			throw new TProtocolException(ApiHelpers.newBuilderWith("Required field 'currentTime' is unset! Struct:")
				.append(this.toString()).toString());
		}

		if (!isSetCurrentlySubscribed()) {
			throw new TProtocolException(ApiHelpers.newBuilderWith("Required field 'currentlySubscribed' is unset! Struct:")
				.append(this.toString()).toString());
		}

		if (!isSetSubscriptionRecurring()) {
			throw new TProtocolException(ApiHelpers.newBuilderWith("Required field 'subscriptionRecurring' is unset! Struct:")
				.append(this.toString()).toString());
		}

		if (!isSetSubscriptionPending()) {
			throw new TProtocolException(ApiHelpers.newBuilderWith("Required field 'subscriptionPending' is unset! Struct:")
				.append(this.toString()).toString());
		}

		if (!isSetSubscriptionCancellationPending()) {
			throw new TProtocolException(ApiHelpers.newBuilderWith("Required field 'subscriptionCancellationPending' is unset! Struct:")
				.append(this.toString()).toString());
		}

		// The set counts as present when non-null, even if it is empty, so an empty set passes.
		if (!isSetServiceLevelsEligibleForPurchase()) {
			throw new TProtocolException(ApiHelpers.newBuilderWith("Required field 'serviceLevelsEligibleForPurchase' is unset! Struct:")
				.append(this.toString()).toString());
		}
	}

	@Override
	public void write( TProtocol oprot ) throws TException
	{
		// Validation comes first, so an incomplete struct throws before any bytes are written. It
		// also throws before the null check on oprot.
		validate();

		Objects.requireNonNull(oprot);
		// Fields go out in ascending id order: required ones without a presence test, optional
		// ones only when present.
		oprot.writeFieldBegin(currentTimeField);
		oprot.writeI64(this.currentTime);
		oprot.writeFieldBegin(currentlySubscribedField);

		// Booleans are written as single bytes
		((TBinaryProtocol)oprot).writeByte(((byte)(this.currentlySubscribed ? 1 : 0)));

		// Required field: written every time, with no presence test.
		oprot.writeFieldBegin(subscriptionRecurringField);
		((TBinaryProtocol)oprot).writeByte(this.subscriptionRecurring ? (byte)1 : (byte)0);

		// Optional: an unset expiration date is left out of the stream, so read leaves that field
		// unset.
		if (this.isSetSubscriptionExpirationDate())
		{
			oprot.writeFieldBegin(subscriptionExpirationDateField);
			oprot.writeI64(this.subscriptionExpirationDate);
		}
		oprot.writeFieldBegin(subscriptionPendingField);

		((TBinaryProtocol)oprot).writeByte(this.subscriptionPending ? (byte)1 : (byte)0);

		oprot.writeFieldBegin(subscriptionCancellationPendingField);
		((TBinaryProtocol)oprot).writeByte(this.subscriptionCancellationPending ? (byte)1 : (byte)0);

		// validate has already guaranteed non-null; this test only guards the header and loop
		// below.
		if (this.serviceLevelsEligibleForPurchase != null)
		{
			oprot.writeFieldBegin(serviceLevelsEligibleForPurchaseField);
			// The header carries the element count and a type byte. Each element then goes out as
			// a 32-bit value, matching the readI32 loop in read.
			oprot.writeSetBegin(new TSet((byte)8, this.serviceLevelsEligibleForPurchase.size()));
			{
				// Elements follow in HashSet iteration order, which is unspecified, so two equal
				// sets may produce different byte orders.
				TBinaryProtocol castedOprot = ((TBinaryProtocol)oprot);
				for (ServiceLevel serviceLevel : this.serviceLevelsEligibleForPurchase)
				{
					castedOprot.writeI32(serviceLevel.getValue());
				}
			}
		}
		// Presence for strings is non-null, so a null SKU simply produces no field 8.
		if (this.isSetCurrentSku())
		{
			oprot.writeFieldBegin(currentSkuField);
			oprot.writeString(this.currentSku);
		}
		if (this.isSetValidUntil())
		{
			oprot.writeFieldBegin(validUntilField);
			oprot.writeI64(this.validUntil);
		}
		if (this.isSetItunesReceiptRequested())
		{
			oprot.writeFieldBegin(itunesReceiptRequestedField);
			((TBinaryProtocol)oprot).writeByte(this.itunesReceiptRequested ? (byte)1 : (byte)0);
		}
		if (this.isSetAutoIncentive())
		{
			oprot.writeFieldBegin(autoIncentiveField);
			((TBinaryProtocol)oprot).writeByte(this.autoIncentive ? (byte)1 : (byte)0);
		}
		if (this.isSetIncentiveName())
		{
			oprot.writeFieldBegin(incentiveNameField);
			oprot.writeString(this.incentiveName);
		}
		if (this.isSetPremiumStatus())
		{
			oprot.writeFieldBegin(premiumStatusField);
			oprot.writeString(this.premiumStatus);
		}
		if (this.isSetIsFreeTrial())
		{
			oprot.writeFieldBegin(isFreeTrialField);
			((TBinaryProtocol)oprot).writeByte(this.isFreeTrial ? (byte)1 : (byte)0);
		}
		if (this.isSetHasItunesDiscount())
		{
			oprot.writeFieldBegin(hasItunesDiscountField);
			((TBinaryProtocol)oprot).writeByte(this.hasItunesDiscount ? (byte)1 : (byte)0);
		}
		if (this.isSetHasItunesFreeTrial())
		{
			oprot.writeFieldBegin(hasItunesFreeTrialField);
			((TBinaryProtocol)oprot).writeByte(this.hasItunesFreeTrial ? (byte)1 : (byte)0);
		}
		if (this.isSetHasETFreeTrial())
		{
			oprot.writeFieldBegin(hasETFreeTrialField);
			((TBinaryProtocol)oprot).writeByte(this.hasETFreeTrial ? (byte)1 : (byte)0);
		}
		// The enum travels as its numeric value via getValue.
		if (this.isSetNoticeType())
		{
			oprot.writeFieldBegin(noticeTypeField);
			oprot.writeI32(this.noticeType.getValue());
		}
		if (this.isSetNoticeExpirationDate())
		{
			oprot.writeFieldBegin(noticeExpirationDateField);
			oprot.writeI64(this.noticeExpirationDate);
		}

		// Field stop marker
		((TBinaryProtocol)oprot).writeByte((byte)0);


	}

	/**
	 * Marks the five required primitives as present. The service-level set is stored as the
	 * caller's reference, and if it is null, validate will still fail.
	 */
	public SubscriptionStatus(long currentTime, boolean currentlySubscribed, boolean subscriptionRecurring, boolean subscriptionPending, boolean subscriptionCancellationPending, Set<ServiceLevel> serviceLevelsEligibleForPurchase)
	{
		// The no-arg constructor does nothing, but the __isset_vector initializer has already run,
		// so the setter calls below have an array to write into.
		this();
		this.currentTime = currentTime;
		this.setCurrentTimeIsSet(true);

		this.currentlySubscribed = currentlySubscribed;
		this.setCurrentlySubscribedIsSet(true);

		this.subscriptionRecurring = subscriptionRecurring;
		this.setSubscriptionRecurringIsSet(true);

		this.subscriptionPending = subscriptionPending;
		this.setSubscriptionPendingIsSet(true);

		this.subscriptionCancellationPending = subscriptionCancellationPending;
		this.setSubscriptionCancellationPendingIsSet(true);

		this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;

	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public SubscriptionStatus(SubscriptionStatus other)
	{
		// Copies the presence slots first so the copy reports the same set and unset fields. A
		// null other throws NullPointerException here.
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
		this.currentTime = other.currentTime;
		this.currentlySubscribed = other.currentlySubscribed;
		this.subscriptionRecurring = other.subscriptionRecurring;
		this.subscriptionExpirationDate = other.subscriptionExpirationDate;
		this.subscriptionPending = other.subscriptionPending;
		this.subscriptionCancellationPending = other.subscriptionCancellationPending;
		// Builds a new HashSet, so adding to or removing from one set afterwards does not affect
		// the other; the ServiceLevel elements themselves are shared.
		if (other.isSetServiceLevelsEligibleForPurchase()) {
			Set<ServiceLevel> copiedServiceLevels = new HashSet<ServiceLevel>();
			for (ServiceLevel element : other.serviceLevelsEligibleForPurchase) {
				copiedServiceLevels.add(element);
			}
			this.serviceLevelsEligibleForPurchase = copiedServiceLevels;
		}
		// Strings are immutable, so sharing the reference is enough for them to act as a deep
		// copy.
		if (other.isSetCurrentSku()) {
			this.currentSku = other.currentSku;
		}
		// Primitives are copied whether or not their slots are set; the copied slots decide
		// whether the values count.
		this.validUntil = other.validUntil;
		this.itunesReceiptRequested = other.itunesReceiptRequested;
		this.autoIncentive = other.autoIncentive;
		if (other.isSetIncentiveName()) {
			this.incentiveName = other.incentiveName;
		}
		if (other.isSetPremiumStatus()) {
			this.premiumStatus = other.premiumStatus;
		}
		this.isFreeTrial = other.isFreeTrial;
		this.hasItunesDiscount = other.hasItunesDiscount;
		this.hasItunesFreeTrial = other.hasItunesFreeTrial;
		this.hasETFreeTrial = other.hasETFreeTrial;
		if (other.isSetNoticeType()) {
			this.noticeType = other.noticeType;
		}
		this.noticeExpirationDate = other.noticeExpirationDate;
	}

	@Override
	public int hashCode()
	{
		// Every instance hashes to 0. This agrees with equals, since equal objects then always
		// share a hash, but the hash reflects none of the fields.
		return 0;
	}

	/**
	 * Each constant pairs a field's name with its wire type and id for writeFieldBegin. The ids
	 * here must match the case labels in read, or written fields will be skipped when read back.
	 */
	private static final TField currentTimeField = new TField("currentTime", TType.I64, (short)1);
	private static final TField currentlySubscribedField = new TField("currentlySubscribed", TType.BOOL, (short)2);
	private static final TField subscriptionRecurringField = new TField("subscriptionRecurring", TType.BOOL, (short)3);
	private static final TField subscriptionExpirationDateField = new TField("subscriptionExpirationDate", TType.I64, (short)4);
	private static final TField subscriptionPendingField = new TField("subscriptionPending", TType.BOOL, (short)5);
	private static final TField subscriptionCancellationPendingField = new TField("subscriptionCancellationPending", TType.BOOL, (short)6);
	/**
	 * Set-valued field 7; the element type and count are written separately by writeSetBegin.
	 */
	private static final TField serviceLevelsEligibleForPurchaseField = new TField("serviceLevelsEligibleForPurchase", TType.SET, (short)7);
	private static final TField currentSkuField = new TField("currentSku", TType.STRING, (short)8);
	private static final TField validUntilField = new TField("validUntil", TType.I64, (short)9);
	private static final TField itunesReceiptRequestedField = new TField("itunesReceiptRequested", TType.BOOL, (short)10);
	private static final TField autoIncentiveField = new TField("autoIncentive", TType.BOOL, (short)11);
	private static final TField incentiveNameField = new TField("incentiveName", TType.STRING, (short)12);
	private static final TField premiumStatusField = new TField("premiumStatus", TType.STRING, (short)13);
	private static final TField isFreeTrialField = new TField("isFreeTrial", TType.BOOL, (short)14);
	private static final TField hasItunesDiscountField = new TField("hasItunesDiscount", TType.BOOL, (short)15);
	private static final TField hasItunesFreeTrialField = new TField("hasItunesFreeTrial", TType.BOOL, (short)16);
	private static final TField hasETFreeTrialField = new TField("hasETFreeTrial", TType.BOOL, (short)17);
	private static final TField noticeTypeField = new TField("noticeType", TType.I32, (short)18);
	private static final TField noticeExpirationDateField = new TField("noticeExpirationDate", TType.I64, (short)19);

	/**
	 * One slot per primitive field, in the order the primitives are declared: 0 is currentTime, 6
	 * is validUntil, 13 is noticeExpirationDate. Adding a primitive field needs a new slot and
	 * matching isSet and setIsSet methods. Object fields use null instead of a slot.
	 */
	private boolean[] __isset_vector = new boolean[14];



}

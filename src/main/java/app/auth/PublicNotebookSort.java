package app.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Represents a single public notebook sort.
 */
public class PublicNotebookSort implements TBase<PublicNotebookSort>
{
	/**
	 * The URI of the public notebook that our sort applies to
	 */
	private String uri;

	/**
	 * The value for the sort order
	 */
	private NoteSortField order;

	/**
	 * Whether the sort order is ascending
	 */
	private boolean ascending;

	/**
	 * The description of the sort order.
	 */
	private String publicDescription;

	/**
	 * The single slot tracks ascending. A primitive boolean has no null, so a false value alone
	 * cannot show whether the field was set.
	 */
	private boolean[] __isset_vector = new boolean[1];

	public PublicNotebookSort()
	{
	}

	/**
	 * The set flag is copied along with the raw ascending value, so an unset false stays unset in
	 * the copy. The enum and the strings are shared by reference.
	 */
	public PublicNotebookSort(PublicNotebookSort other)
	{
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
				other.__isset_vector.length);
		if (other.isSetUri())
			this.uri = other.uri;
		if (other.isSetOrder())
			this.order = other.order;
		this.ascending = other.ascending;
		if (other.isSetPublicDescription())
			this.publicDescription = other.publicDescription;
	}

	@Override
	@SuppressWarnings("all")
	public boolean equals(Object _that)
	{
		// Each field takes part in the comparison only when set on either side. An explicitly set
		// ascending=false is therefore not equal to one left unset.
		if (!(_that instanceof PublicNotebookSort))
		{
			return false;
		}

		if (this == _that)
		{
			return true;
		}

		PublicNotebookSort that = (PublicNotebookSort) _that;

		boolean this_present_uri = this.isSetUri();
		boolean that_present_uri = that.isSetUri();
		if (this_present_uri || that_present_uri)
		{
			if (!(this_present_uri && that_present_uri))
			{
				return false;
			}
			if (!this.uri.equals(that.uri))
			{
				return false;
			}
		}

		boolean this_present_order = this.isSetOrder();
		boolean that_present_order = that.isSetOrder();
		if (this_present_order || that_present_order)
		{
			if (!(this_present_order && that_present_order))
			{
				return false;
			}
			if (!this.order.equals(that.order))
			{
				return false;
			}
		}

		boolean this_present_ascending = this.isSetAscending();
		boolean that_present_ascending = that.isSetAscending();
		if (this_present_ascending || that_present_ascending)
		{
			if (!(this_present_ascending && that_present_ascending))
			{
				return false;
			}
			if (!(this.ascending == that.ascending))
			{
				return false;
			}
		}

		boolean this_present_publicDescription = this
				.isSetPublicDescription();
		boolean that_present_publicDescription = that
				.isSetPublicDescription();
		if (this_present_publicDescription || that_present_publicDescription)
		{
			if (!(this_present_publicDescription && that_present_publicDescription))
			{
				return false;
			}
			if (!this.publicDescription.equals(that.publicDescription))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * The value for the sort order
	 */
	public NoteSortField getOrder()
	{
		return this.order;
	}

	/**
	 * The description of the sort order.
	 */
	public String getPublicDescription()
	{
		return this.publicDescription;
	}

	/**
	 * The URI of the public notebook that our sort applies to
	 */
	public String getUri()
	{
		return this.uri;
	}

	@Override
	public int hashCode()
	{
		// All instances hash to 0. This stays consistent with equals but makes hashed collections
		// degrade to linear lookups.
		return 0;
	}

	/**
	 * Whether the sort order is ascending
	 */
	public boolean isAscending()
	{
		return this.ascending;
	}

	/**
	 * Whether the sort order is ascending
	 */
	public boolean isSetAscending()
	{
		return this.__isset_vector[0];
	}

	/**
	 * The value for the sort order
	 */
	public boolean isSetOrder()
	{
		return this.order != null;
	}

	/**
	 * The description of the sort order.
	 */
	public boolean isSetPublicDescription()
	{
		return this.publicDescription != null;
	}

	/**
	 * The URI of the public notebook that our sort applies to
	 */
	public boolean isSetUri()
	{
		return this.uri != null;
	}

	@Override
	public void read(TProtocol iprot) throws TException
	{
		while (true)
		{
			TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP)
			{
				break;
			}

			switch (field.id)
			{
				// Read this field as a string
				case 1:
					if (field.type == TType.STRING)
					{
						uri = iprot.readString();
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Read this field as enum (integer)
				case 2:
					if (field.type == TType.I32)
					{
						// An integer that findByValue does not map leaves order as whatever it
						// returns. If that is null, isSetOrder reports the field unset and write
						// omits it.
						order = NoteSortField.findByValue(iprot.readI32());
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Read this field as a boolean
				case 3:
					if (field.type == TType.BOOL)
					{
						// The flag is set alongside the value. Otherwise a received false would be
						// indistinguishable from absent and dropped on write.
						ascending = iprot.readBool();
						setAscendingIsSet(true);
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Read this field as a string
				case 4:
					if (field.type == TType.STRING)
					{
						publicDescription = iprot.readString();
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Skip all other fields
				default:
					// Unknown ids, including ones from newer writers, are skipped so that parsing
					// can continue.
					TProtocolUtil.skip(iprot, field.type,
							Integer.MAX_VALUE);
			}
		}
	}

	/**
	 * Whether the sort order is ascending
	 */
	public void setAscending(boolean ascending)
	{
		this.ascending = ascending;
		this.setAscendingIsSet(true);
	}

	/**
	 * Whether the sort order is ascending
	 */
	public void setAscendingIsSet(boolean __isset)
	{
		this.__isset_vector[0] = __isset;
	}

	/**
	 * The value for the sort order
	 */
	public void setOrder(NoteSortField order)
	{
		this.order = order;
	}

	/**
	 * The value for the sort order
	 */
	public void setOrderIsSet(boolean __isset)
	{
		// Only clearing has an effect. Marking the field set requires assigning a non-null
		// NoteSortField.
		if (!__isset)
		{
			this.order = null;
		}
	}

	/**
	 * The description of the sort order.
	 */
	public void setPublicDescription(String publicDescription)
	{
		this.publicDescription = publicDescription;
	}

	/**
	 * The description of the sort order.
	 */
	public void setPublicDescriptionIsSet(boolean __isset)
	{
		if (!__isset)
		{
			this.publicDescription = null;
		}
	}

	/**
	 * The URI of the public notebook that our sort applies to
	 */
	public void setUri(String uri)
	{
		this.uri = uri;
	}

	/**
	 * The URI of the public notebook that our sort applies to
	 */
	public void setUriIsSet(boolean __isset)
	{
		if (!__isset)
		{
			this.uri = null;
		}
	}

	@Override
	public void write(TProtocol oprot) throws TException
	{
		if (this.isSetUri())
		{
			oprot.writeFieldBegin(URI_FIELD);
			oprot.writeString(this.uri);
		}

		if (this.isSetOrder())
		{
			oprot.writeFieldBegin(ORDER_FIELD);
			// The enum is sent by its integer value, which read maps back with findByValue.
			oprot.writeI32(this.order.getValue());
		}

		if (this.isSetAscending())
		{
			oprot.writeFieldBegin(ASCENDING_FIELD);
			oprot.writeBool(this.ascending);
		}

		if (this.isSetPublicDescription())
		{
			oprot.writeFieldBegin(PUBLIC_DESCRIPTION_FIELD);
			oprot.writeString(this.publicDescription);
		}

		// Marks the end of the struct for the read loop.
		oprot.writeFieldStop();
	}

	/**
	 * Field ids and types must stay aligned with the cases in read. Renumbering them breaks stored
	 * or exchanged data.
	 */
	private static final TField URI_FIELD = new TField(
			"uri", TType.STRING, (short) 1);
	private static final TField ORDER_FIELD = new TField(
			"order", TType.I32, (short) 2);
	private static final TField ASCENDING_FIELD = new TField(
			"ascending", TType.BOOL, (short) 3);
	private static final TField PUBLIC_DESCRIPTION_FIELD = new TField(
			"publicDescription", TType.STRING, (short) 4);
}

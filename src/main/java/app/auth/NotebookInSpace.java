package app.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The set of attributes of a notebook that are relevant if it is contained
 * within a Space.
 */
public class NotebookInSpace implements TBase<NotebookInSpace>
{
	/**
	 * The identifier of the Space that this notebook belongs to.
	 */
	private String spaceId;

	/**
	 * Integer identifier of the notebook within its Space.
	 */
	private int notebookIdInSpace;

	/**
	 * The UUID of the notebook within its Space.
	 */
	private String notebookUUIdInSpace;

	/**
	 * The identifier of the User that is the owner of this notebook.
	 */
	private int ownerUserId;

	/**
	 * Slot 0 tracks notebookIdInSpace and slot 1 tracks ownerUserId, since an int field cannot use
	 * null to mean unset. The String fields count as set when non-null.
	 */
	private boolean[] __isset_vector = new boolean[2];

	public NotebookInSpace()
	{
	}

	public NotebookInSpace(String spaceId)
	{
		this();
		this.spaceId = spaceId;
	}

	/**
	 * Copies the set flags first, so a copied int field is set exactly when it was set in the
	 * source. Strings are shared by reference, which is fine because they are immutable.
	 */
	public NotebookInSpace(NotebookInSpace other)
	{
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
				other.__isset_vector.length);
		if (other.isSetSpaceId())
			this.spaceId = other.spaceId;
		this.notebookIdInSpace = other.notebookIdInSpace;
		if (other.isSetNotebookUUIdInSpace())
			this.notebookUUIdInSpace = other.notebookUUIdInSpace;
		this.ownerUserId = other.ownerUserId;
	}

	@Override
	@SuppressWarnings("all")
	public boolean equals(Object _that)
	{
		if (!(_that instanceof NotebookInSpace))
		{
			return false;
		}

		if (this == _that)
		{
			return true;
		}

		NotebookInSpace that = (NotebookInSpace) _that;

		// Each field is compared only when set on either side. A field set on one side but not the
		// other makes the objects unequal, so an unset 0 differs from an explicitly set 0.
		boolean this_present_spaceId = this.isSetSpaceId();
		boolean that_present_spaceId = that.isSetSpaceId();
		if (this_present_spaceId || that_present_spaceId)
		{
			if (!(this_present_spaceId && that_present_spaceId))
			{
				return false;
			}
			if (!this.spaceId.equals(that.spaceId))
			{
				return false;
			}
		}

		boolean this_present_notebookIdInSpace = this
				.isSetNotebookIdInSpace();
		boolean that_present_notebookIdInSpace = that
				.isSetNotebookIdInSpace();
		if (this_present_notebookIdInSpace
				|| that_present_notebookIdInSpace)
		{
			if (!(this_present_notebookIdInSpace && that_present_notebookIdInSpace))
			{
				return false;
			}
			if (!(this.notebookIdInSpace == that.notebookIdInSpace))
			{
				return false;
			}
		}

		boolean this_present_notebookUUIdInSpace = this
				.isSetNotebookUUIdInSpace();
		boolean that_present_notebookUUIdInSpace = that
				.isSetNotebookUUIdInSpace();
		if (this_present_notebookUUIdInSpace
				|| that_present_notebookUUIdInSpace)
		{
			if (!(this_present_notebookUUIdInSpace && that_present_notebookUUIdInSpace))
			{
				return false;
			}
			if (!this.notebookUUIdInSpace
					.equals(that.notebookUUIdInSpace))
			{
				return false;
			}
		}

		boolean this_present_ownerUserId = this.isSetOwnerUserId();
		boolean that_present_ownerUserId = that.isSetOwnerUserId();
		if (this_present_ownerUserId || that_present_ownerUserId)
		{
			if (!(this_present_ownerUserId && that_present_ownerUserId))
			{
				return false;
			}
			if (!(this.ownerUserId == that.ownerUserId))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Integer identifier of the notebook within its Space.
	 */
	public int getNotebookIdInSpace()
	{
		return this.notebookIdInSpace;
	}

	/**
	 * The UUID of the notebook within its Space.
	 */
	public String getNotebookUUIdInSpace()
	{
		return this.notebookUUIdInSpace;
	}

	/**
	 * The identifier of the User that is the owner of this notebook.
	 */
	public int getOwnerUserId()
	{
		return this.ownerUserId;
	}

	/**
	 * The identifier of the Space that this notebook belongs to.
	 */
	public String getSpaceId()
	{
		return this.spaceId;
	}

	@Override
	public int hashCode()
	{
		// A constant hash is consistent with equals, because equal objects always share it, but
		// every instance collides in hash-based collections.
		return 0;
	}

	/**
	 * Integer identifier of the notebook within its Space.
	 */
	public boolean isSetNotebookIdInSpace()
	{
		return this.__isset_vector[0];
	}

	/**
	 * The UUID of the notebook within its Space.
	 */
	public boolean isSetNotebookUUIdInSpace()
	{
		// Clearing the UUID means setting it to null. There is no separate flag for it.
		return this.notebookUUIdInSpace != null;
	}

	/**
	 * The identifier of the User that is the owner of this notebook.
	 */
	public boolean isSetOwnerUserId()
	{
		return this.__isset_vector[1];
	}

	/**
	 * The identifier of the Space that this notebook belongs to.
	 */
	public boolean isSetSpaceId()
	{
		return this.spaceId != null;
	}

	@Override
	public void read(TProtocol iprot) throws TException
	{
		while (true)
		{
			// Fields may arrive in any order. The loop ends only at a STOP marker, so a stream
			// without one keeps reading until the protocol throws.
			TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP)
			{
				break;
			}

			switch (field.id)
			{
				// Read this field as a string
				case 1:
					// A field whose id is known but whose wire type does not match is skipped
					// rather than read. The member keeps its previous value.
					if (field.type == TType.STRING)
					{
						spaceId = iprot.readString();
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Read this field as an integer
				case 2:
					if (field.type == TType.I32)
					{
						notebookIdInSpace = iprot.readI32();
						// Both the value and its flag must be updated. Without the flag, write
						// would drop the value and equals would ignore it.
						setNotebookIdInSpaceIsSet(true);
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Read this field as a string
				case 3:
					if (field.type == TType.STRING)
					{
						notebookUUIdInSpace = iprot.readString();
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Read this field as an integer
				case 4:
					if (field.type == TType.I32)
					{
						ownerUserId = iprot.readI32();
						setOwnerUserIdIsSet(true);
					}
					else
					{
						TProtocolUtil.skip(iprot, field.type,
								Integer.MAX_VALUE);
					}
					break;

				// Skip all other fields
				default:
					// Unknown field ids are consumed and discarded, so data written with extra
					// fields still parses.
					TProtocolUtil.skip(iprot, field.type,
							Integer.MAX_VALUE);
			}
		}
	}

	/**
	 * Integer identifier of the notebook within its Space.
	 */
	public void setNotebookIdInSpace(int notebookIdInSpace)
	{
		this.notebookIdInSpace = notebookIdInSpace;
		this.setNotebookIdInSpaceIsSet(true);
	}

	/**
	 * Integer identifier of the notebook within its Space.
	 */
	public void setNotebookIdInSpaceIsSet(boolean __isset)
	{
		this.__isset_vector[0] = __isset;
	}

	/**
	 * The UUID of the notebook within its Space.
	 */
	public void setNotebookUUIdInSpace(String notebookUUIdInSpace)
	{
		this.notebookUUIdInSpace = notebookUUIdInSpace;
	}

	/**
	 * The UUID of the notebook within its Space.
	 */
	public void setNotebookUUIdInSpaceIsSet(boolean __isset)
	{
		// Passing true has no effect. A String field becomes set only by assigning a non-null
		// value.
		if (!__isset)
		{
			this.notebookUUIdInSpace = null;
		}
	}

	/**
	 * The identifier of the User that is the owner of this notebook.
	 */
	public void setOwnerUserId(int ownerUserId)
	{
		this.ownerUserId = ownerUserId;
		this.setOwnerUserIdIsSet(true);
	}

	/**
	 * The identifier of the User that is the owner of this notebook.
	 */
	public void setOwnerUserIdIsSet(boolean __isset)
	{
		this.__isset_vector[1] = __isset;
	}

	/**
	 * The identifier of the Space that this notebook belongs to.
	 */
	public void setSpaceId(String spaceId)
	{
		this.spaceId = spaceId;
	}

	/**
	 * The identifier of the Space that this notebook belongs to.
	 */
	public void setSpaceIdIsSet(boolean __isset)
	{
		if (!__isset)
		{
			this.spaceId = null;
		}
	}

	@Override
	public void write(TProtocol oprot) throws TException
	{
		// Every field is optional on the wire. Only set fields are written, each under a fixed id
		// that read matches in its switch.
		if (this.spaceId != null)
		{
			oprot.writeFieldBegin(SPACE_ID_FIELD);
			oprot.writeString(this.spaceId);
		}

		if (this.isSetNotebookIdInSpace())
		{
			oprot.writeFieldBegin(NOTEBOOK_ID_IN_SPACE_FIELD);
			oprot.writeI32(this.notebookIdInSpace);
		}

		if (this.isSetNotebookUUIdInSpace())
		{
			oprot.writeFieldBegin(NOTEBOOK_UUID_IN_SPACE_FIELD);
			oprot.writeString(this.notebookUUIdInSpace);
		}

		if (this.isSetOwnerUserId())
		{
			oprot.writeFieldBegin(OWNER_USER_ID_FIELD);
			oprot.writeI32(this.ownerUserId);
		}

		// The STOP marker is required. It is the only way read knows the struct has ended.
		oprot.writeFieldStop();
	}

	/**
	 * The ids 1 to 4 are the wire contract shared with read. Changing an id or a type breaks
	 * compatibility with data written earlier.
	 */
	private static final TField SPACE_ID_FIELD = new TField(
			"spaceId", TType.STRING, (short) 1);
	private static final TField NOTEBOOK_ID_IN_SPACE_FIELD = new TField(
			"notebookIdInSpace", TType.I32, (short) 2);
	private static final TField NOTEBOOK_UUID_IN_SPACE_FIELD = new TField(
			"notebookUUIdInSpace", TType.STRING, (short) 3);
	private static final TField OWNER_USER_ID_FIELD = new TField(
			"ownerUserId", TType.I32, (short) 4);
}

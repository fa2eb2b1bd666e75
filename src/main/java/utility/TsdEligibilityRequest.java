/*
 * Carries four 32-bit counters, each paired with a presence flag so that an unset count differs
 * from an explicit zero. Callers fill it through the setters, which raise the flag with the value.
 * write emits only the flagged counters, in id order, followed by a stop marker. read works the
 * other way: it loops over incoming fields until the stop marker and stores each counter whose id
 * and wire type match, raising its flag, while dropping everything else.
 */
package utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What the utility service needs to decide whether to show the tier selection dialog: the user's recent session and active-day counts. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class TsdEligibilityRequest implements TBase<TsdEligibilityRequest> {

  /**
   * These ids, 1 to 4, must match the cases in read's switch, because incoming fields are matched
   * by number, not by name.
   */
  private static final TField NUMSESSIONSLAST7DAYS_FIELD = new TField("numSessionsLast7Days", TType.I32, (short) 1);
  private static final TField NUMSESSIONSLAST30DAYS_FIELD = new TField("numSessionsLast30Days", TType.I32, (short) 2);
  private static final TField NUMDAYSACTIVELAST7DAYS_FIELD = new TField("numDaysActiveLast7Days", TType.I32, (short) 3);
  private static final TField NUMDAYSACTIVELAST30DAYS_FIELD = new TField("numDaysActiveLast30Days", TType.I32, (short) 4);

  /**
   * A getter returns 0 for a counter that was never set or read, so callers check the isSet method
   * to tell absence from zero.
   */
  private int numSessionsLast7Days;
  private boolean numSessionsLast7DaysIsSet;
  private int numSessionsLast30Days;
  private boolean numSessionsLast30DaysIsSet;
  private int numDaysActiveLast7Days;
  private boolean numDaysActiveLast7DaysIsSet;
  private int numDaysActiveLast30Days;
  private boolean numDaysActiveLast30DaysIsSet;

  public TsdEligibilityRequest() {
  }

  public int getNumSessionsLast7Days() {
    return numSessionsLast7Days;
  }

  public void setNumSessionsLast7Days(int value) {
    this.numSessionsLast7Days = value;
    // The flag is raised even for 0, so a zero count is still written.
    this.numSessionsLast7DaysIsSet = true;
  }

  public boolean isSetNumSessionsLast7Days() {
    return numSessionsLast7DaysIsSet;
  }

  public int getNumSessionsLast30Days() {
    return numSessionsLast30Days;
  }

  public void setNumSessionsLast30Days(int value) {
    this.numSessionsLast30Days = value;
    this.numSessionsLast30DaysIsSet = true;
  }

  public boolean isSetNumSessionsLast30Days() {
    return numSessionsLast30DaysIsSet;
  }

  public int getNumDaysActiveLast7Days() {
    return numDaysActiveLast7Days;
  }

  public void setNumDaysActiveLast7Days(int value) {
    this.numDaysActiveLast7Days = value;
    this.numDaysActiveLast7DaysIsSet = true;
  }

  public boolean isSetNumDaysActiveLast7Days() {
    return numDaysActiveLast7DaysIsSet;
  }

  public int getNumDaysActiveLast30Days() {
    return numDaysActiveLast30Days;
  }

  public void setNumDaysActiveLast30Days(int value) {
    this.numDaysActiveLast30Days = value;
    this.numDaysActiveLast30DaysIsSet = true;
  }

  public boolean isSetNumDaysActiveLast30Days() {
    return numDaysActiveLast30DaysIsSet;
  }

  @Override
  public void read(TProtocol in) throws TException {
    // A field keeps its earlier value unless the stream carries it again.
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // A known id with the wrong wire type is skipped, not read, so the counter and its flag
          // stay as they were. For example, id 1 sent as a string leaves numSessionsLast7Days
          // unchanged. The 64 limits how deeply a skipped value may nest.
          if (field.type == TType.I32) {
            numSessionsLast7Days = in.readI32();
            numSessionsLast7DaysIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.I32) {
            numSessionsLast30Days = in.readI32();
            numSessionsLast30DaysIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            numDaysActiveLast7Days = in.readI32();
            numDaysActiveLast7DaysIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.I32) {
            numDaysActiveLast30Days = in.readI32();
            numDaysActiveLast30DaysIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        // Ids other than 1 to 4 are read and dropped, so the next readFieldBegin starts at a field
        // boundary.
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // A request with nothing set writes only the stop marker.
    if (numSessionsLast7DaysIsSet) {
      out.writeFieldBegin(NUMSESSIONSLAST7DAYS_FIELD);
      out.writeI32(numSessionsLast7Days);
      out.writeFieldEnd();
    }
    if (numSessionsLast30DaysIsSet) {
      out.writeFieldBegin(NUMSESSIONSLAST30DAYS_FIELD);
      out.writeI32(numSessionsLast30Days);
      out.writeFieldEnd();
    }
    if (numDaysActiveLast7DaysIsSet) {
      out.writeFieldBegin(NUMDAYSACTIVELAST7DAYS_FIELD);
      out.writeI32(numDaysActiveLast7Days);
      out.writeFieldEnd();
    }
    if (numDaysActiveLast30DaysIsSet) {
      out.writeFieldBegin(NUMDAYSACTIVELAST30DAYS_FIELD);
      out.writeI32(numDaysActiveLast30Days);
      out.writeFieldEnd();
    }
    // read depends on this marker to leave its loop.
    out.writeFieldStop();
  }
}

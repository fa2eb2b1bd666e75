/*
 * Provides a generic remote-call routine for the service clients built on it: a subclass calls
 * call with a method name, a result template and the arguments. call writes the arguments as
 * numbered struct fields and flushes, then reads the reply, turning field 0 into a typed result
 * through readResult and fields 1 to 3 into thrown exceptions. writeArg, writeList, writeMap,
 * elementType and writeValue choose each argument's Thrift wire type from its Java class at
 * runtime. Calls are serialized on the client instance, so one request and its reply never
 * interleave with another call.
 */
package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.g_2;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the service clients. Each call is a Thrift message named after the method: the
 * arguments go out as one struct (field i+1 for argument i), the reply struct carries the result
 * in field 0 or a ServiceException (1), AuthException (2) or AlreadyLinkedException (3).
 */
public abstract class ThriftClient extends g_2 {

  /**
   * Per-client call counter; it is pre-incremented, so the first call sends 1, and it is touched
   * only inside the synchronized call.
   */
  private int seqid;

  protected ThriftClient(TProtocol prot) {
    super(prot);
  }

  protected ThriftClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
  }

  /** Result template for a call that returns a list of structs made by the factory. */
  protected interface StructFactory<S extends TBase<?>> {
    S create();
  }

  /** A list-of-structs result: the factory makes each element. */
  protected static final class ListResult<S extends TBase<?>> {
    /**
     * readResult uses this to make one fresh struct for each list element.
     */
    final StructFactory<S> factory;

    ListResult(StructFactory<S> factory) {
      this.factory = factory;
    }
  }

  /**
   * A subclass passes the returned ListResult as resultTemplate to get a List of structs back from
   * call.
   */
  protected static <S extends TBase<?>> ListResult<S> listOf(StructFactory<S> factory) {
    return new ListResult<>(factory);
  }


  /**
   * Sends one call and reads its reply. resultTemplate tells the result type: a struct instance
   * to fill, a String, an Integer, a Map (string to string), or null for no result.
   */
  @SuppressWarnings("unchecked")
  protected synchronized <T> T call(String method, Object resultTemplate, Object... args)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    TProtocol out = b();
    // The whole request is written and flushed before any reply is read, and synchronized keeps
    // another thread's call from writing in between.
    out.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid));
    for (int i = 0; i < args.length; i++) {
      // Argument i becomes field i+1, and a null argument writes nothing, so that field is absent.
      writeArg(out, (short) (i + 1), args[i]);
    }
    out.writeFieldStop();
    out.writeMessageEnd();
    out.a().flush();

    TProtocol in = a();
    TMessage message = in.readMessageBegin();
    // A message of type EXCEPTION ends the call with a TException that names the method.
    if (message.type == TMessageType.EXCEPTION) {
      in.readMessageEnd();
      throw new TException(method + " failed on the service");
    }
    T result = null;
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 0:
          // The template decides how field 0 is decoded; a type mismatch yields null, which the
          // check after the loop turns into an error for scalar templates.
          result = (T) readResult(in, field, resultTemplate);
          break;
        case 1: {
          ServiceException e = new ServiceException();
          e.read(in);
          // The field and the message are closed before throwing, so the protocol is left at the
          // end of this reply.
          in.readFieldEnd();
          in.readMessageEnd();
          throw e;
        }
        case 2: {
          AuthException e = new AuthException();
          e.read(in);
          in.readFieldEnd();
          in.readMessageEnd();
          throw e;
        }
        case 3: {
          AlreadyLinkedException e = new AlreadyLinkedException();
          e.read(in);
          in.readFieldEnd();
          in.readMessageEnd();
          throw e;
        }
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
    in.readMessageEnd();
    // Only scalar, byte[] and map templates require field 0: a struct or list template returns
    // null when the field is missing, and a null template always returns null. For example,
    // call("m", "", ...) with no field 0 throws "m returned no result".
    if (result == null && resultTemplate != null && !(resultTemplate instanceof TBase)
        && !(resultTemplate instanceof ListResult)) {
      throw new TException(method + " returned no result");
    }
    return result;
  }

  private static Object readResult(TProtocol in, TField field, Object template)
      throws TException {
    // A struct template is filled in place and returned, so the caller gets back the same object
    // it passed in.
    if (template instanceof TBase && field.type == TType.STRUCT) {
      ((TBase<?>) template).read(in);
      return template;
    } else if (template instanceof String && field.type == TType.STRING) {
      return in.readString();
    } else if (template instanceof Boolean && field.type == TType.BOOL) {
      return in.readBool();
    } else if (template instanceof Integer && field.type == TType.I32) {
      return in.readI32();
    } else if (template instanceof byte[] && field.type == TType.STRING) {
      return in.readBinary();
    } else if (template instanceof Long && field.type == TType.I64) {
      return in.readI64();
    } else if (template instanceof ListResult && field.type == TType.LIST) {
      ListResult<?> listResult = (ListResult<?>) template;
      TList list = in.readListBegin();
      // Each element gets its own struct from the factory, and an empty list returns an empty
      // ArrayList.
      List<Object> items = new ArrayList<>(list.size);
      for (int k = 0; k < list.size; k++) {
        TBase<?> item = listResult.factory.create();
        item.read(in);
        items.add(item);
      }
      in.readListEnd();
      return items;
    } else if (template instanceof java.util.Map && field.type == TType.MAP) {
      // A string-to-string map, e.g. note guid to snippet.
      com.evernote.thrift.protocol.TMap map = in.readMapBegin();
      // Capacity 2n keeps n entries below HashMap's 0.75 load factor: for 10 entries the capacity
      // becomes 32 and the threshold 24, so no rehash happens while filling.
      java.util.Map<String, String> entries = new java.util.HashMap<>(2 * map.size);
      for (int k = 0; k < map.size; k++) {
        String key = in.readString();
        // Keys and values are both read as strings, and a repeated key keeps the later value.
        entries.put(key, in.readString());
      }
      in.readMapEnd();
      return entries;
    }
    // Any other template or field type is skipped and gives null.
    TProtocolUtil.skip(in, field.type, 64);
    return null;
  }

  private static void writeArg(TProtocol out, short id, Object arg) throws TException {
    if (arg == null) {
      return;
    }
    if (arg instanceof String) {
      out.writeFieldBegin(new TField("arg" + id, TType.STRING, id));
      out.writeString((String) arg);
    } else if (arg instanceof byte[]) {
      out.writeFieldBegin(new TField("arg" + id, TType.STRING, id));
      out.writeBinary((byte[]) arg);
    } else if (arg instanceof Boolean) {
      out.writeFieldBegin(new TField("arg" + id, TType.BOOL, id));
      out.writeBool((Boolean) arg);
    } else if (arg instanceof Short) {
      out.writeFieldBegin(new TField("arg" + id, TType.I16, id));
      out.writeI16((Short) arg);
    } else if (arg instanceof Integer) {
      out.writeFieldBegin(new TField("arg" + id, TType.I32, id));
      out.writeI32((Integer) arg);
    } else if (arg instanceof Long) {
      out.writeFieldBegin(new TField("arg" + id, TType.I64, id));
      out.writeI64((Long) arg);
    } else if (arg instanceof com.evernote.thrift.b_2 && out instanceof com.evernote.thrift.protocol.f_2) {
      out.writeFieldBegin(new TField("arg" + id, TType.STRUCT, id));
      try {
        ((com.evernote.thrift.b_2<?>) arg).write((com.evernote.thrift.protocol.f_2) out);
      } catch (TException e) {
        throw e;
      } catch (com.evernote.thrift.d_2 e) {
        throw new TException(e);
      }
    } else if (arg instanceof TBase) {
      out.writeFieldBegin(new TField("arg" + id, TType.STRUCT, id));
      ((TBase<?>) arg).write(out);
    } else if (arg instanceof List) {
      out.writeFieldBegin(new TField("arg" + id, TType.LIST, id));
      writeList(out, (List<?>) arg);
    } else if (arg instanceof java.util.Map) {
      out.writeFieldBegin(new TField("arg" + id, TType.MAP, id));
      writeMap(out, (java.util.Map<?, ?>) arg);
    } else {
      // Thrown before any field header for this argument is written.
      throw new TException("unsupported argument " + arg.getClass().getName());
    }
    out.writeFieldEnd();
  }

  /** The thrift type of a list/map element, from the first non-null one (strings when empty). */
  private static byte elementType(java.util.Collection<?> values) {
    // Nulls are skipped, so [null, 5L] is typed I64.
    for (Object v : values) {
      if (v == null) {
        continue;
      }
      if (v instanceof TBase) {
        return TType.STRUCT;
      } else if (v instanceof Long) {
        return TType.I64;
      } else if (v instanceof Integer) {
        return TType.I32;
      } else if (v instanceof Short) {
        return TType.I16;
      } else if (v instanceof Boolean) {
        return TType.BOOL;
      } else if (v instanceof List) {
        return TType.LIST;
      } else if (v instanceof java.util.Map) {
        return TType.MAP;
      }
      // Any other non-null class, String and byte[] included, maps to STRING.
      return TType.STRING;
    }
    // Reached for an empty collection or one that holds only nulls.
    return TType.STRING;
  }

  private static void writeValue(TProtocol out, byte type, Object value) throws TException {
    switch (type) {
      case TType.STRUCT:
        ((TBase<?>) value).write(out);
        break;
      case TType.I64:
        // Numbers are converted to the chosen width, so in [5L, 6] the Integer 6 is written as the
        // i64 value 6.
        out.writeI64(((Number) value).longValue());
        break;
      case TType.I32:
        out.writeI32(((Number) value).intValue());
        break;
      case TType.I16:
        out.writeI16(((Number) value).shortValue());
        break;
      case TType.BOOL:
        out.writeBool((Boolean) value);
        break;
      case TType.LIST:
        writeList(out, (List<?>) value);
        break;
      case TType.MAP:
        writeMap(out, (java.util.Map<?, ?>) value);
        break;
      default:
        // Every element of a STRING-typed collection is written as String.valueOf of that element.
        out.writeString(String.valueOf(value));
        break;
    }
  }

  /** A list of structs, numbers, booleans, lists, maps or strings (by its elements' type). */
  private static void writeList(TProtocol out, List<?> list) throws TException {
    // The first non-null element decides the type for the whole list, and every later element is
    // written with that same type.
    byte type = elementType(list);
    out.writeListBegin(new TList(type, list.size()));
    for (Object element : list) {
      writeValue(out, type, element);
    }
    out.writeListEnd();
  }

  /** A map; key and value types are taken from its entries (strings when empty). */
  private static void writeMap(TProtocol out, java.util.Map<?, ?> map) throws TException {
    byte keyType = elementType(map.keySet());
    // Key and value types are chosen independently, so {"a" → 1} is written as a STRING-to-I32
    // map.
    byte valueType = elementType(map.values());
    out.writeMapBegin(new com.evernote.thrift.protocol.TMap(keyType, valueType, map.size()));
    for (java.util.Map.Entry<?, ?> e : map.entrySet()) {
      writeValue(out, keyType, e.getKey());
      writeValue(out, valueType, e.getValue());
    }
    out.writeMapEnd();
  }
}

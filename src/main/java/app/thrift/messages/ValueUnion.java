/*
 * Decodes one of four result shapes from a Thrift protocol into shared members. value receives the
 * result object, and fieldOneValue, fieldTwoValue and fieldThreeValue receive exception structs.
 * The constructor fixes the shape through type, and read then runs the matching loop. That loop
 * walks the fields until b is 0 and skips any field whose c or b it does not expect. read declares
 * no exceptions, because anything thrown while reading passes through sneakyThrow unchanged.
 */
package app.thrift.messages;

import app.auth.Note;
import app.auth.SavedSearch;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

/**
 * Holds one decoded result. Id 0 fills value and ids 1 to 3 fill one of three exceptions. The
 * class placed in value depends on type: 0 gives Note, 1 gives SyvoTroStatus, 2 gives
 * SavedSearch and anything else gives DialogProducer.
 */
class ValueUnion {
    /**
     * These exception members are filled only by read and are never reset at its start. On a
     * reused instance, a member set by an earlier read survives a later read that lacks that
     * field.
     */
    ServiceException fieldOneValue;
    AlreadyLinkedException fieldThreeValue;
    AuthException fieldTwoValue;
    /**
     * Declared as Object. Within one read, value gets only the class for the current type, so
     * callers cast it by type.
     */
    Object value;
    /**
     * This field is public and not final, so changing it after construction changes which loop
     * read runs. The values 0, 1 and 2 have their own loops, and every other value goes to the
     * default loop.
     */
    public int type;

    // kinds other than 1, 2 and 3 fall back to 0
    public ValueUnion(ReaderContext readerContext, int i) {
        // An i outside 0 to 3, for example 7, matches no case and leaves type at 0, so read
        // decodes a Note.
        switch (i) {
            case 0:
                this.type = 0;
                return;
            case 1:
                this.type = 1;
                return;
            case 2:
                this.type = 2;
                return;
            case 3:
                this.type = 3;
                return;
        }
    }

    public void read(TProtocol tProtocol) {
        try {
            // Each case runs a loop that ends only by return or an exception. The breaks inside
            // end the inner switch, not the loop, so no case can fall through into the next.
            switch (this.type) {
                case 0:
                    // A null protocol fails here inside the try, and its NullPointerException is
                    // rethrown unchanged.
                    Objects.requireNonNull(tProtocol);
                    while (true) {
                        TField field = tProtocol.f();
                        if (field.b == (byte) 0) {
                            return;
                        }
                        switch (field.c) {
                            case (short) 0:
                                if (field.b == (byte) 12) {
                                    // Each matching field gets a new object, so a repeated c 0
                                    // keeps only the last Note decoded.
                                    this.value = new Note();
                                    ((Note) this.value).read(tProtocol);
                                    break;
                                }
                                // A skip depth of Integer.MAX_VALUE sets no nesting limit, so a
                                // mismatched value of any depth is consumed and the next field
                                // starts at the right position.
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 1:
                                if (field.b == (byte) 12) {
                                    this.fieldOneValue = new ServiceException();
                                    this.fieldOneValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 2:
                                if (field.b == (byte) 12) {
                                    this.fieldTwoValue = new AuthException();
                                    this.fieldTwoValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 3:
                                if (field.b != (byte) 12) {
                                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    this.fieldThreeValue = new AlreadyLinkedException();
                                    this.fieldThreeValue.read(tProtocol);
                                    break;
                                }
                            default:
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                        }
                    }
                case 1:
                    Objects.requireNonNull(tProtocol);
                    while (true) {
                        TField field = tProtocol.f();
                        if (field.b == (byte) 0) {
                            return;
                        }
                        // Unlike types 0 and 2, this loop stores c 2 in fieldThreeValue and c 3 in
                        // fieldTwoValue. The default loop does the same. Any change to the
                        // exception mapping must be checked against each loop separately.
                        switch (field.c) {
                            case (short) 0:
                                if (field.b == (byte) 12) {
                                    // For type 1, value holds a SyvoTroStatus.
                                    this.value = new SyvoTroStatus();
                                    ((SyvoTroStatus) this.value).read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 1:
                                if (field.b == (byte) 12) {
                                    this.fieldOneValue = new ServiceException();
                                    this.fieldOneValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 2:
                                if (field.b != (byte) 12) {
                                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    this.fieldThreeValue = new AlreadyLinkedException();
                                    this.fieldThreeValue.read(tProtocol);
                                    break;
                                }
                            case (short) 3:
                                if (field.b == (byte) 12) {
                                    this.fieldTwoValue = new AuthException();
                                    this.fieldTwoValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            default:
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                        }
                    }
                case 2:
                    Objects.requireNonNull(tProtocol);
                    while (true) {
                        TField field = tProtocol.f();
                        if (field.b == (byte) 0) {
                            return;
                        }
                        switch (field.c) {
                            // For type 2, the exception mapping matches type 0: c 2 goes to
                            // fieldTwoValue and c 3 to fieldThreeValue.
                            case (short) 0:
                                if (field.b != (byte) 12) {
                                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    this.value = new SavedSearch();
                                    ((SavedSearch) this.value).read(tProtocol);
                                    break;
                                }
                            case (short) 1:
                                if (field.b == (byte) 12) {
                                    this.fieldOneValue = new ServiceException();
                                    this.fieldOneValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 2:
                                if (field.b == (byte) 12) {
                                    this.fieldTwoValue = new AuthException();
                                    this.fieldTwoValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 3:
                                if (field.b != (byte) 12) {
                                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    this.fieldThreeValue = new AlreadyLinkedException();
                                    this.fieldThreeValue.read(tProtocol);
                                    break;
                                }
                            default:
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                        }
                    }
                // This loop covers type 3 and any other type value assigned after construction,
                // and it decodes a DialogProducer into value.
                default:
                    Objects.requireNonNull(tProtocol);
                    while (true) {
                        TField field = tProtocol.f();
                        if (field.b == (byte) 0) {
                            return;
                        }
                        switch (field.c) {
                            case (short) 0:
                                if (field.b == (byte) 12) {
                                    this.value = new DialogProducer();
                                    ((DialogProducer) this.value).read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 1:
                                if (field.b == (byte) 12) {
                                    this.fieldOneValue = new ServiceException();
                                    this.fieldOneValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            case (short) 2:
                                if (field.b != (byte) 12) {
                                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    this.fieldThreeValue = new AlreadyLinkedException();
                                    this.fieldThreeValue.read(tProtocol);
                                    break;
                                }
                            case (short) 3:
                                if (field.b == (byte) 12) {
                                    this.fieldTwoValue = new AuthException();
                                    this.fieldTwoValue.read(tProtocol);
                                    break;
                                }
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                            default:
                                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                                break;
                        }
                    }
            }
        } catch (Throwable thrown) {
            // Catching Throwable also catches runtime exceptions and errors. sneakyThrow rethrows
            // each one without wrapping, so callers see the original type, checked ones included.
            // sneakyThrow never returns, and the throw in front only tells the compiler that this
            // path ends.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast to T is erased at
        // runtime. The throw therefore passes any Throwable through unchanged, while the compiler
        // treats it as unchecked.
        throw (T) thrown;
    }
}

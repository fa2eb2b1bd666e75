package promotion;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import notestore.ThriftClient;

/**
 * Client of the promotion service: what it knows of the user's clients, used to decide on
 * upsell cards (calls as described in {@link ThriftClient}).
 */
public class PromotionClient extends ThriftClient {

  public PromotionClient(TProtocol prot) {
    super(prot);
  }

  public PromotionClient(TProtocol iprot, TProtocol oprot) {
    super(iprot, oprot);
  }

  public PromotionInfo getPromotionInfo(String authToken)
      throws ServiceException, AuthException, AlreadyLinkedException, TException {
    return call("getPromotionInfo", new PromotionInfo(), authToken);
  }
}

package transaction;

import com.mf.mpos.pub.CommEnum$TRANSTYPE;

import java.util.ArrayList;

/** What the card reader is asked to do in one card read. */
public final class TransactionRequest {
   public boolean enabled;
   public long amount;
   public String amountLabel = "";
   public String message = "";
   public CommEnum$TRANSTYPE transType = CommEnum$TRANSTYPE.FUNC_SALE;
   public int timeout = 30;
   public int pinMaxLength = 6;
   public int pinMinLength = 1;
   public int pinMode;
   public int cardMode = -1;
   public ArrayList tagList = new ArrayList();
   public byte entryMode;
   public boolean pinFlag;
   public byte cvmCode;
   public byte terminalType;
   public int retryCount;
   public boolean emvFlag;
   public String traceNo = "";
   public String referenceNo = "";
   public byte cardType;
}

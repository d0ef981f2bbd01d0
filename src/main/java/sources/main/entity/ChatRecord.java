package sources.main.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sources.main.global.SFObject;

/**
 * A message of Msgboard/List, Msgboard/Detail or Msgboard/Add. The JSON fields keep the server's
 * key names; the display strings are filled by {@link #handleChatTime()}.
 */
public class ChatRecord extends SFObject {
    private String msgid;
    /**
     * The conversation name, passed back to Msgboard/Detail.
     */
    private String name;
    private String sender;
    private String receiver;
    private String sendernickname;
    private String receivernickname;
    private String senderImage;
    private String receiverImage;
    private String msg;
    private String senddate;
    private String receivedate;

    /**
     * Transient: not written by Java serialization, and a deserialized copy has these as null and
     * false (initializers do not run) until handleChatTime is called again.
     */
    private transient String sendDateStr = "";
    private transient String sendTimeStr = "";
    private transient String receiveDateStr = "";
    private transient String receiveTimeStr = "";
    private transient boolean selfIsSender;

    /**
     * Tried in this order; the first pattern that parses wins.
     */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss"};

    /**
     * Splits the send and receive times into a date ("yyyy-MM-dd") and a time ("HH:mm"). A time
     * that cannot be read is shown as it came, with an empty time part.
     */
    public void handleChatTime() {
        String[] send = split(senddate);
        sendDateStr = send[0];
        sendTimeStr = send[1];
        String[] receive = split(receivedate);
        receiveDateStr = receive[0];
        receiveTimeStr = receive[1];
    }

    private static String[] split(String raw) {
        // Null or empty gives two empty strings, never null.
        if (raw == null || raw.isEmpty()) {
            return new String[]{"", ""};
        }
        for (String pattern : SERVER_PATTERNS) {
            try {
                // Locale.US keeps the digits independent of the device locale; parsing and
                // formatting both use the default time zone, so the wall-clock time stays
                // unchanged. Seconds are dropped, for example the time part of "yyyy/MM/dd
                // HH:mm:ss" becomes "HH:mm". Text after a matching prefix, such as fractional
                // seconds, is ignored.
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(raw);
                return new String[]{
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date),
                        new SimpleDateFormat("HH:mm", Locale.US).format(date)};
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        // No pattern matched: the raw text goes in the date slot and the time slot is empty.
        return new String[]{raw, ""};
    }

    public String getMsgid() {
        return msgid;
    }

    public String getName() {
        return name;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSendernickname() {
        return sendernickname;
    }

    public String getReceivernickname() {
        return receivernickname;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public String getReceiverImage() {
        return receiverImage;
    }

    public String getMsg() {
        return msg;
    }

    public String getSendDateStr() {
        return sendDateStr;
    }

    public String getSendTimeStr() {
        return sendTimeStr;
    }

    public String getReceiveDateStr() {
        return receiveDateStr;
    }

    public String getReceiveTimeStr() {
        return receiveTimeStr;
    }

    public boolean isSelfIsSender() {
        return selfIsSender;
    }

    public void setSelfIsSender(boolean selfIsSender) {
        this.selfIsSender = selfIsSender;
    }
}

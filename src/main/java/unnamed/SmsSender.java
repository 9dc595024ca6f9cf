package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {
	/**
	 * Returns true only if the send completes without throwing; any failure, including opening the
	 * connection, yields false.
	 */
	public static boolean sendSms(String text, String addr) {
		boolean result = false;
		MessageConnection conn = null;
		
		try {
			conn = (MessageConnection) Connector.open("sms://" + addr);
			TextMessage txtMsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			txtMsg.setPayloadText(text);
			conn.send(txtMsg);
			result = true;
		} catch (Exception e) { }
		finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) { }
		}
		
		return result;
	}
}

package visu.platform.revelation.transmission;

/** Handles the messages of the push channel whose type it accepts. */
public interface IMessageHandler {

	/**
	 * This is checked before processMessage. TcpTransport reads the body of a refused type and
	 * then drops it.
	 */
	boolean doCheck(int msgType);

	void processMessage(MsgContext context);
}

package mustang.net;

import mustang.io.ByteBuffer;

/**
 * Receives packets whose data begins with a port.
 */
public interface TransmitHandler {
    /**
     * transmit data
     * 
     * @param c
     *            transmission source
     * @param data
     *            port|data
     */
    public void transmit(Connect c, ByteBuffer data);
}

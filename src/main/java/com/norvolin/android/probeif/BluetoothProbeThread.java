/*
 * Talks to a temperature probe over a Bluetooth RFCOMM serial link, or simulates one in demo mode,
 * and hands a snapshot of the probe's state to the listener after each decoded frame or demo step.
 * run() loops until stopped: it connects when needed, then alternates sendRequest(), which writes
 * a 128-byte request, with readResponse(), which gathers a 128-byte reply for parseFrame(). Both
 * frames hold a command byte, a little-endian flag word at bytes 2-3 and a crc16() checksum at
 * bytes 126-127. The waitMillis countdown, cut by elapsed time each pass, paces requests and demo
 * steps, while probeState tracks the handshake.
 */
package com.norvolin.android.probeif;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

/**
 * Runs the bluetooth communication with the temperature probe
 * and passes the probe data to the listener.
 */
@SuppressWarnings("WeakerAccess")
public class BluetoothProbeThread implements Runnable {
    // Socket, output stream and input stream for bluetooth communication
    private BluetoothSocket socket = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    /**
     * Volatile because stop() and setDemoMode() can be called from other threads while run() polls
     * these flags on its own thread.
     */
    private volatile boolean stopped = false;
    private volatile boolean demoMode = false;

    // for simulating the sensors
    private final Random random = new Random();

    /**
     * The standard Bluetooth Serial Port Profile service UUID, used by connect() to open the
     * RFCOMM socket.
     */
    private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * 16bit bitfield marking the records of a request and of its response
     */
    private static final int RSP_PROBE_NAME = 0x0001;
    private static final int RSP_FULL_STATUS = 0x0004;
    private static final int RSP_ANALOG0_LIMITS = 0x0040;
    private static final int RSP_ANALOG0_VALUE = 0x0400;
    /**
     * Covers two bits, so the date test in parseFrame() passes when either bit is set in the
     * reply.
     */
    private static final int RSP_DATE_TIME = 0x1800;
    private static final int RSP_SENSOR_TYPE = 0x8000;


    private static final int CMD_STREAM = 1;
    private static final int CMD_STOP = 3;
    private static final int CMD_POWERDOWN = 5;

    /**
     * Both buffers get this size, though only TX_FRAME_LEN + TX_CRC_LEN = 128 bytes are sent and
     * RX_FRAME_LEN + RX_CRC_LEN = 128 are read.
     */
    private final static int MAX_FRAME_SIZE = 144;

    private static final int TX_FRAME_LEN = 126; // length in bytes of tx frame without crc
    private static final int TX_CRC_LEN = 2; // length in bytes of tx buffer crc
    private static final int RX_FRAME_LEN = 126; // length in bytes of rx frame without crc
    private static final int RX_CRC_LEN = 2; // length in bytes of rx buffer crc

    /**
     * parseFrame() moves START to RESUME on the first valid frame, and RESUME becomes RUNNING once
     * a name and date are known; the demo uses an extra stage 10.
     */
    private static final int PROBE_STATE_START = 0;
    private static final int PROBE_STATE_RESUME = 1;
    private static final int PROBE_STATE_RUNNING = 2;

    NorvolinProbeIF probeListener;

    private NorvolinTemperProbe probe;
    private boolean connected;
    private byte[] txBuffer; // Buffer to send command to probe
    private byte[] rxBuffer; // Buffer to receive response from probe
    private int probeState = PROBE_STATE_START;

    /**
     * Milliseconds left before the next request or demo step; sendRequest() and runDemoStep() do
     * nothing while it is positive.
     */
    private long waitMillis;


    /**
     * Constructor to handle the bluetooth communication and send data to the listener.
     *
     * @param sender the listener receiving log output, states and probe data.
     */
    public BluetoothProbeThread(NorvolinProbeIF sender) {
        System.currentTimeMillis();
        probeListener = sender;
        probe = new NorvolinTemperProbe();
        probeState = PROBE_STATE_START;
        resetProbe();
        connected = false;
        txBuffer = new byte[MAX_FRAME_SIZE];
        rxBuffer = new byte[MAX_FRAME_SIZE];
    }

    private void log(String str) {
        probeListener.logMessage(str);
    }

    /**
     * Checks the checksum first and drops a bad frame without touching state or notifying the
     * listener; len only appears in that log line. The handshake switch runs before decoding, so a
     * name and date learned from this frame let RESUME advance only on the next valid frame. Each
     * block decodes only when its flag bit is set, so fields missing from a reply keep their
     * previous values.
     */
    private void parseFrame(byte[] buf, int len) {
        int cmd = buf[0] & 255;
        int flags = ((buf[3] & 255) << 8) | (buf[2] & 255);
        // Read high byte first, the same order sendRequest() writes the checksum in.
        int crc = (buf[RX_FRAME_LEN] & 255) << 8 | buf[RX_FRAME_LEN + 1] & 255;
        int crcComp = crc16(buf, RX_FRAME_LEN);
        if (crc != crcComp) {
            log("etimsg, cs err len=" + len + " cs=" + Integer.toHexString(crc) + " calc=" + Integer.toHexString(crcComp));
            return;
        }
        switch (probeState) {
            case PROBE_STATE_START:
                probeListener.setState(3); // initializing
                ++probeState;
                break;
            case PROBE_STATE_RESUME:
                if (probe.date != null && probe.probeName != null) {
                    probeState = PROBE_STATE_RUNNING;
                    probeListener.setState(0); // connected
                }
                break;
        }
        switch (cmd) {
            case CMD_STREAM:
                if ((flags & RSP_PROBE_NAME) != 0) {
                    readProbeName(buf, 4);
                }

                if ((flags & RSP_ANALOG0_VALUE) != 0) {
                    // Little-endian word from bytes 94-95 keeping its low 12 bits, e.g. bytes
                    // 0x34, 0xF2 give 0xF234 & 0xFFF = 0x234.
                    int efs = (buf[95] & 255) << 8 | buf[94] & 255;
                    probe.ambientStatus = efs & 4095;
                    probe.ambientTemperature = readTemperature(buf, 96);
                }

                if ((flags & RSP_DATE_TIME) != 0) {
                    // Bytes 112-115 form an unsigned little-endian 32-bit count of seconds;
                    // masking each byte with 255 stops sign extension.
                    long seconds = (long) (buf[115] & 255);
                    seconds = seconds << 8 | (long) (buf[114] & 255);
                    seconds = seconds << 8 | (long) (buf[113] & 255);
                    seconds = seconds << 8 | (long) (buf[112] & 255);
                    setDate(seconds);
                }

                if ((flags & RSP_SENSOR_TYPE) != 0) {
                    setSensorType(1, buf[120]);
                    setSensorType(2, buf[121]);
                }

                // temperature of channel 1
                if ((flags & RSP_FULL_STATUS) != 0) {
                    probe.temperature1 = readTemperature(buf, 54);
                    // readTemperature() returns -400 for an unreadable value, which falls below
                    // -300 and sets sensor type 4; the reset value of -300 does not.
                    if (probe.temperature1 < -300) {
                        probe.sensorType1 = 4;
                    }
                }

                // temperature of channel 2
                if ((flags & RSP_ANALOG0_LIMITS) != 0) {
                    probe.temperature2 = readTemperature(buf, 74);
                    if (probe.temperature2 < -300) {
                        probe.sensorType2 = 4;
                    }
                }

                // Bit 0 of statusFlags is the stop flag: any stream frame clears it and a stop
                // frame sets it.
                probe.statusFlags &= ~1; // clear stop flag
                break;
            case CMD_POWERDOWN:
                log("POWERDOWN from probe");
                break;
            case CMD_STOP:
                probe.statusFlags |= 1;
                break;
        }
        sendProbeData();
    }


    /**
     * Reflected CRC-16 with polynomial 0xA001 and start value 0, then inverted and byte-swapped
     * into 16 bits: an inverted value of 0x1234 comes back as 0x3412. The loop counter is a byte,
     * so len must stay at most 127; both callers pass 126.
     */
    private int crc16(byte[] buf, int len) {
        int crc = 0;

        for (byte i = 0; i < len; ++i) {
            int b = buf[i] & 255;

            for (byte j = 0; j < 8; ++j) {
                if (((crc & 1) ^ (b & 1)) != 0) {
                    crc = crc >> 1 ^ '\uA001';
                } else {
                    crc >>= 1;
                }

                b >>= 1;
            }
        }

        crc = ~crc;
        int inverted = crc;
        crc = crc << 8;
        crc = crc | inverted >> 8 & 255;
        crc = crc & '\uffff';
        return crc;
    }

    /**
     * Opens the socket and then both streams; a failure logs, reports state 4 and returns with
     * connected false, so run() retries on its next pass. Failures after the socket exists also
     * call disconnect() to release what was opened.
     */
    private void connect() {
        probeListener.setState(2);
        connected = false;
        try {
            socket = probeListener.device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (Exception ex) {
            log("etie10: " + ex.getMessage());
            probeListener.setState(4);
            return;
        }
        log("Connecting to " + probeListener.device.getName());
        try {
            socket.connect();
            log("connect ok");
        } catch (Exception ex) {
            log("etie20: " + ex.getMessage());
            disconnect();
            probeListener.setState(4);
            return;
        }
        try {
            outputStream = socket.getOutputStream();
        } catch (Exception ex) {
            log("etie30: " + ex.getMessage());
            disconnect();
            probeListener.setState(4);
            return;
        }
        try {
            inputStream = socket.getInputStream();
        } catch (Exception ex) {
            log("cspe40: " + ex.getMessage());
            disconnect();
            probeListener.setState(4);
            return;
        }
        connected = true;
        log("btspp connected");
    }

    /**
     * Each close has its own try, so a failing one still lets the others close; state 1 is
     * reported even when connect() follows it with state 4.
     */
    private void disconnect() {
        connected = false;
        probeListener.setState(1);
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            inputStream = null;
        } catch (Exception ex) {
            log("is_c: " + ex.toString());
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
            outputStream = null;
        } catch (Exception ex) {
            log("os_c: " + ex.toString());
        }

        try {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        } catch (Exception ex) {
            log("so_c" + ex.toString());
        }
    }

    /**
     * Advances one stage per elapsed wait. START reports state 3 and waits 250 ms, stage 1 reports
     * state 0 and zeroes channel 1, and stage 10 raises channel 1 by 0.8 every 250 ms. From 0 it
     * passes 20.7 after 26 steps and then jumps to a random value between -20 and 20 before
     * climbing again.
     */
    private void runDemoStep() {
        if (waitMillis > 0) return;
        switch (probeState) {
            case PROBE_STATE_START:
                probeListener.setState(3);
                ++probeState;
                waitMillis = 250;
                break;
            case 1:
                probeListener.setState(0);
                probe.sensorType1 = 1;
                probe.temperature1 = 0.0;
                probeState = 10;
                break;
            case 10:
                probe.temperature1 += 0.8;
                if (probe.temperature1 > 20.7) {
                    probe.temperature1 = random.nextDouble() * 20;
                    if (random.nextDouble() < 0.5) {
                        probe.temperature1 *= -1;
                    }
                }
                waitMillis = 250;
                break;
        }
        sendProbeData();
    }

    /**
     * Requests both channel values, the ambient value and the sensor types, adding the name and
     * date bits only while those are unknown; with neither known the flags are 0x9C45, written as
     * 0x45 then 0x9C. The wait is set before writing: 500 ms during the handshake and 250 ms once
     * running. A failed write drops the link so run() reconnects.
     */
    private void sendRequest() {
        if (waitMillis > 0) return;
        int flags = RSP_FULL_STATUS | RSP_ANALOG0_LIMITS | RSP_ANALOG0_VALUE;
        if (probe.probeName == null) {
            flags |= RSP_PROBE_NAME;
        }
        if (probe.date == null) {
            flags |= RSP_DATE_TIME;
        }
        flags |= RSP_SENSOR_TYPE;
        txBuffer[0] = CMD_STREAM;
        txBuffer[1] = 1;
        txBuffer[2] = (byte) (flags & 255); // flags, low byte
        txBuffer[3] = (byte) (flags >> 8 & 255); // flags, high byte

        for (int i = 4; i < TX_FRAME_LEN; ++i) {
            txBuffer[i] = 0;
        }
        int crc = crc16(txBuffer, TX_FRAME_LEN);
        txBuffer[TX_FRAME_LEN + TX_CRC_LEN - 2] = (byte) (crc >> 8 & 255);
        txBuffer[TX_FRAME_LEN + TX_CRC_LEN - 1] = (byte) (crc & 255);
        if (probeState < PROBE_STATE_RUNNING) {
            waitMillis = 500;
        } else {
            waitMillis = 250;
        }
        if (!writeBytes(txBuffer, TX_FRAME_LEN + TX_CRC_LEN)) {
            disconnect();
        }
    }

    /**
     * Starts only when bytes are already waiting, then reads exactly one 128-byte frame, capping
     * each read at the bytes still missing so the next frame is left in the stream. toread allows
     * 200 empty polls of about 1 ms between chunks and resets after each chunk. If it runs out or
     * a read fails, the partial frame is dropped; only a failing availableBytes() before the loop
     * disconnects.
     */
    private void readResponse() {
        int avail = availableBytes();
        if (avail == 0) return;
        if (avail < 0) {
            disconnect();
            return;
        }

        int rem = RX_FRAME_LEN + RX_CRC_LEN;
        int toread = 200;
        int rxptr = 0;
        int rd = 0;

        while (rem > 0 && toread > 0 && rd >= 0) {
            avail = availableBytes();
            if (avail <= 0) {
                --toread;
                sleep(1L);
            } else {
                if (avail >= rem) {
                    avail = rem;
                }
                try {
                    rd = inputStream.read(rxBuffer, rxptr, avail);
                } catch (Exception ex) {
                    log(ex.toString());
                    rd = -1;
                }

                if (rd > 0) {
                    rem -= rd;
                    rxptr += rd;
                    if (rem <= 0) {
                        parseFrame(rxBuffer, rxptr);
                    }
                    toread = 200;
                }
            }
        }
    }

    /**
     * Null name and date make sendRequest() ask for them again.
     */
    private void resetProbe() {
        probe.probeName = null;
        probe.date = null;
        probe.temperature1 = -300.0;
        probe.temperature2 = -300.0;
        probe.statusFlags = 0;
        probe.ambientStatus = 0;
        probe.ambientTemperature = 25.0;
        probe.sensorType1 = 0;
        probe.sensorType2 = 0;
    }

    /**
     * Puts the probe under a null key on a message with what 8 and arg1 3; if the listener refuses
     * it, the loop stops.
     */
    private boolean sendProbeData() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(null, probe);
        Message msg = Message.obtain(null, 8, 3, 0);
        msg.setData(bundle);
        if (!probeListener.sendMessage(msg)) {
            stopped = true;
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void run() {
        long prevTime = System.currentTimeMillis();

        // Each pass runs a demo step or, with a device set, reconnects or does one request and
        // read. It then sleeps about 1 ms and subtracts the elapsed time, at least 1 ms, from
        // waitMillis, so a 250 ms wait ends after at most about 250 passes.
        while (!stopped) {
            if (Thread.currentThread().isInterrupted()) {
                stopped = true;
                break;
            }

            long curTime;
            long deltaTime;
            if (demoMode) {
                runDemoStep();
                sleep(1L);
                curTime = System.currentTimeMillis();
                deltaTime = curTime - prevTime;
                if (deltaTime <= 0L) {
                    deltaTime = 1L;
                }

                if (waitMillis > 0L) {
                    waitMillis -= deltaTime;
                }

                prevTime = curTime;
            } else {
                if (probeListener.device == null) {
                    sleep(100L);
                    continue;
                }

                if (!connected) {
                    // Each reconnect attempt restarts the handshake and clears the snapshot.
                    probeState = PROBE_STATE_START;
                    sleep(5L);
                    resetProbe();
                    connect();
                } else {
                    sendRequest();
                    readResponse();
                    sleep(1L);
                    curTime = System.currentTimeMillis();
                    deltaTime = curTime - prevTime;
                    if (deltaTime <= 0L) {
                        deltaTime = 1L;
                    }

                    if (waitMillis > 0L) {
                        waitMillis -= deltaTime;
                    }

                    prevTime = curTime;
                }
            }
        }

        // The buffers are released, so this instance cannot run again.
        disconnect();
        txBuffer = null;
        rxBuffer = null;
    }

    private void sleep(Long millissecs) {
        try {
            Thread.sleep(millissecs);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private int availableBytes() {
        int ret;
        try {
            ret = inputStream.available();
        } catch (Exception ex) {
            log("etie70: " + ex.toString());
            ret = -1;
        }

        return ret;
    }

    /**
     * Adds the seconds to local midnight of the base day set below and formats two-digit year,
     * month and day; Calendar months start at 0, hence the +1.
     */
    private void setDate(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2005, 0, 1);
        cal.setTimeInMillis(cal.getTimeInMillis() + seconds * 1000L);
        probe.date = String.format("%02d-%02d-%02d", cal.get(1) % 100, cal.get(2) + 1, cal.get(5));
    }

    /**
     * Unsigned little-endian 32-bit value in units of 0.00001 with an offset of -300, e.g.
     * 32,500,000 gives 325 - 300 = 25.0; a value with its top 24 bits all set returns -400.
     */
    float readTemperature(byte[] buf, int offs) {
        long ef = (((long) (buf[offs + 3] & 255) << 8 | (long) (buf[offs + 2] & 255)) << 8 | (long) (buf[offs + 1] & 255)) << 8 | (long) (buf[offs] & 255);
        if ((ef & 0xFFFFFF00L) == 0xFFFFFF00L) {
            return -400;
        } else {
            return (float) ((double) ef / 100000.0 - 300.0);
        }
    }

    private boolean writeBytes(byte[] buf, int len) {
        try {
            outputStream.write(buf, 0, len);
            return true;
        } catch (Exception ex) {
            log("etie50: " + ex.toString());
            return false;
        }
    }

    /**
     * Uses the byte's high nibble: 1, 2, 3 and 5 map to 1, 4 to 2, 14 to 3 and any other to 0, so
     * 0x4F gives 4 and then 2.
     */
    private void setSensorType(int ch, byte b) {
        int type = (b & 255) >> 4;
        switch (type) {
            case 1:
            case 2:
            case 3:
                type = 1;
                break;
            case 4:
                type = 2;
                break;
            case 5:
                type = 1;
                break;
            case 14:
                type = 3;
                break;
            default:
                type = 0;
                break;
        }

        if (ch == 1) {
            probe.sensorType1 = (byte) type;
        } else {
            probe.sensorType2 = (byte) type;
        }
    }

    /**
     * Stops the communication loop.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Reads up to 32 bytes, stopping at the first zero; each byte is cast straight to a char, so
     * only values up to 0x7F keep their character.
     */
    private void readProbeName(byte[] buf, int offs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; ++i) {
            char c = (char) buf[offs + i];
            if (c == 0) break;
            sb.append(c);
        }
        probe.probeName = sb.toString();
    }

    /**
     * Restarts the handshake and clears the snapshot in either direction; entering demo mode fills
     * a fixed date and name, and the 50 ms wait delays the first step.
     */
    public boolean setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
        probeState = PROBE_STATE_START;
        resetProbe();
        if (this.demoMode) {
            probe.date = "16-03-08";
            probe.probeName = "0";
            probe.statusFlags = 0;
            probeListener.setState(2);
        }
        log("demo: " + this.demoMode);
        waitMillis = 50;
        return true;
    }

    /**
     * Unlike stop(), this does not end the loop, so run() reconnects if a device is still set.
     */
    public void close() {
        disconnect();
    }
}

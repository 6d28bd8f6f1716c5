package com.daltemex.printing.NativeModulesClasses.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.IPeripheralCommandParser;

import java.util.Map;

/**
 * Talks to Star printers through StarIOPort, each exchange on its own thread under the caller's
 * lock, and reports on the main thread.
 */
public class Communication {
    /** The stage an exchange reached: each error names the step that failed. */
    public enum Result {
        Success,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorWritePort,
        ErrorEndCheckedBlock,
        ErrorReadPort
    }

    public static class CommunicationResult {
        private final Result result;
        private final int code;

        public CommunicationResult(Result result, int code) {
            this.result = result;
            this.code = code;
        }

        public Result getResult() {
            return result;
        }

        public int getCode() {
            return code;
        }
    }

    public interface SendCallback {
        void onStatus(CommunicationResult communicationResult);
    }

    public interface FirmwareInformationCallback {
        void onFirmwareInformation(Map<String, String> firmwareInformationMap);
    }

    /**
     * Opens the port, checks that the printer is online, writes the commands and waits up to
     * endCheckedBlockTimeout for the printer to finish them. The error code is the
     * StarIOPortException's, 0 on success and -1 for an offline printer.
     */
    public static void sendCommands(Object lock, byte[] commands, String portName, String portSettings, int timeout,
                                    int endCheckedBlockTimeout, Context context, SendCallback callback) {
        new Thread(() -> {
            synchronized (lock) {
                Result result = Result.ErrorOpenPort;
                int code = -1;
                StarIOPort port = null;
                try {
                    port = StarIOPort.getPort(portName, portSettings, timeout, context);
                    result = Result.ErrorBeginCheckedBlock;
                    StarPrinterStatus status = port.beginCheckedBlock();
                    if (!status.offline) {
                        result = Result.ErrorWritePort;
                        port.writePort(commands, 0, commands.length);
                        result = Result.ErrorEndCheckedBlock;
                        port.setEndCheckedBlockTimeoutMillis(endCheckedBlockTimeout);
                        status = port.endCheckedBlock();
                        if (!status.offline) {
                            result = Result.Success;
                            code = 0;
                        }
                    }
                } catch (StarIOPortException e) {
                    code = e.getErrorCode();
                }
                if (port != null) {
                    try {
                        StarIOPort.releasePort(port);
                    } catch (StarIOPortException e) {
                        // The result is reported all the same.
                    }
                }
                CommunicationResult communicationResult = new CommunicationResult(result, code);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onStatus(communicationResult));
                }
            }
        }).start();
    }

    /** Sends the parser's request, without the online check, and reports whether its reply parsed. */
    public static void parseDoNotCheckCondition(Object lock, IPeripheralCommandParser parser, String portName, String portSettings,
                                                int timeout, Context context, SendCallback callback) {
        new ParseDoNotCheckConditionThread(lock, parser, portName, portSettings, timeout, context, callback).start();
    }

    public static void getFirmwareInformation(Object lock, String portName, String portSettings, int timeout,
                                              Context context, FirmwareInformationCallback callback) {
        new GetFirmwareInformationThread(lock, portName, portSettings, timeout, context, callback).start();
    }
}

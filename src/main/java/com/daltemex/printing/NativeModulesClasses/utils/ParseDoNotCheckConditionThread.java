/*
 * Sends a peripheral parser's commands to a Star printer and polls the port until the parser
 * accepts the reply gathered so far, then reports a Communication.Result and error code to a
 * callback on the main thread. One constructor takes an already open port, which the caller keeps
 * and this thread never releases. The other takes a name and settings, so run opens the port
 * itself and releases it afterwards. run holds the shared lock throughout, and the result value is
 * advanced stage by stage so a failure reports the stage where it happened.
 */
package com.daltemex.printing.NativeModulesClasses.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.IPeripheralCommandParser;

import java.util.ArrayList;
import java.util.List;

class ParseDoNotCheckConditionThread extends Thread {
    private final Object mLock;

    private final IPeripheralCommandParser mParser;

    private StarIOPort mPort;

    private final Communication.SendCallback mCallback;

    /**
     * Stays null when the port-taking constructor is used, and run relies on that null to know it
     * does not own mPort.
     */
    private String mPortName = null;

    private String mPortSettings;

    private int mTimeout;

    private Context mContext;

    ParseDoNotCheckConditionThread(
            Object lock,
            IPeripheralCommandParser parser,
            StarIOPort port,
            Communication.SendCallback callback
    ) {
        mLock = lock;
        mParser = parser;
        mPort = port;
        mCallback = callback;
    }

    ParseDoNotCheckConditionThread(
            Object lock,
            IPeripheralCommandParser parser,
            String portName,
            String portSettings,
            int timeout,
            Context context,
            Communication.SendCallback callback
    ) {
        mLock = lock;
        mParser = parser;
        mPortName = portName;
        mPortSettings = portSettings;
        mTimeout = timeout;
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void run() {
        synchronized (mLock) {
            // Starts as ErrorOpenPort with code -1, and each later stage moves the result forward.
            // An exception therefore leaves the stage reached, paired with the exception's own
            // error code.
            Communication.Result communicateResult = Communication.Result.ErrorOpenPort;

            int errorCode = -1;

            try {
                if (mPort == null) {
                    if (mPortName == null) {
                        resultSendCallback(
                                communicateResult,
                                errorCode,
                                mCallback);

                        return;
                    }

                    mPort = StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext);
                }

                // From here on, any failure, including the empty status check below, reports
                // ErrorWritePort.
                communicateResult = Communication.Result.ErrorWritePort;

                StarPrinterStatus status = mPort.retreiveStatus();

                // A status with no raw bytes means the printer gave no reply, so it is turned into
                // an exception and the catch records its error code.
                if (status.rawLength == 0) {
                    throw new StarIOPortException("Unable to communicate with printer.");
                }

                communicateResult = Communication.Result.ErrorWritePort;

                byte[] parserCommands = mParser.createSendCommands();

                mPort.writePort(parserCommands, 0, parserCommands.length);

                List<Byte> responseBytesList = new ArrayList<>();

                byte[] readBuffer = new byte[1024];

                // Polls for about one second, sleeping 10 ms per pass, for roughly 100 reads. An
                // interrupted sleep is ignored and polling carries on.
                long startTime = System.currentTimeMillis();

                while (1000 >= System.currentTimeMillis() - startTime) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }

                    int readSize = mPort.readPort(readBuffer, 0, readBuffer.length);

                    if (readSize > 0) {
                        for (int i = 0; i < readSize; i++) {
                            responseBytesList.add(readBuffer[i]);
                        }

                        // Each pass rebuilds the whole reply from every byte read so far, so the
                        // parser always sees the full response. For example, after reads of 4 and
                        // 6 bytes it receives all 10.
                        byte[] responseBytes = new byte[responseBytesList.size()];

                        int responseBytesSize = responseBytesList.size();

                        for (int i = 0; i < responseBytesSize; i++) {
                            responseBytes[i] = responseBytesList.get(i);
                        }

                        IPeripheralCommandParser.ParseResult result = mParser.parse(responseBytes, responseBytesSize);

                        if (result == IPeripheralCommandParser.ParseResult.Success) {
                            communicateResult = Communication.Result.Success;
                            errorCode = 0;

                            break;
                        }
                    }
                }

                // If the result is still ErrorWritePort here, the write worked but no parse
                // succeeded within the second, so it is reported as ErrorReadPort with code -1.
                if (communicateResult == Communication.Result.ErrorWritePort) {
                    communicateResult = Communication.Result.ErrorReadPort;
                }
            } catch (StarIOPortException e) {
                errorCode = e.getErrorCode();
            }

            // Only a port this run opened from a name is released, and a caller-supplied port is
            // left open.
            if (mPort != null && mPortName != null) {
                try {
                    StarIOPort.releasePort(mPort);
                } catch (StarIOPortException e) {
                    // Do Nothing
                }
                mPort = null;
            }

            resultSendCallback(
                    communicateResult,
                    errorCode,
                    mCallback);

            return;
        }
    }

    /**
     * Posts to the main looper so onStatus runs on the UI thread, and a null callback drops the
     * result.
     */
    private static void resultSendCallback(final Communication.Result result, final int code, final Communication.SendCallback callback) {
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(new Communication.CommunicationResult(result, code));
                        }
                    });
        }
    }
}

/*
 * Reads a Star printer's firmware information on a background thread and hands the resulting map,
 * or null on any failure, to a callback on the main thread. run holds the shared lock for the
 * whole exchange, so runs that share the same lock object never overlap. It opens the port by
 * name, queries it, releases it and then reports the result through resultSendCallback.
 */
package com.daltemex.printing.NativeModulesClasses.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.Map;

class GetFirmwareInformationThread extends Thread {
    /**
     * Shared with other threads built on the same object, and run synchronizes on it so their port
     * work happens one at a time.
     */
    private final Object mLock;

    private final String mPortName;

    private final String mPortSettings;

    private final int mTimeout;

    private final Context mContext;

    private final Communication.FirmwareInformationCallback mCallback;

    GetFirmwareInformationThread(
            Object lock,
            String portName,
            String portSettings,
            int timeout,
            Context context,
            Communication.FirmwareInformationCallback callback
    ) {
        mPortName = portName;
        mPortSettings = portSettings;
        mTimeout = timeout;
        mContext = context;
        mCallback = callback;
        mLock = lock;
    }

    /**
     * No constructor assigns this field, so it starts null and run opens its own port from
     * mPortName.
     */
    private StarIOPort mPort;

    @Override
    public void run() {
        synchronized (mLock) {
            Map<String, String> firmwareInformationMap = null;

            try {
                if (mPort == null) {
                    // Without a port name nothing can be opened, but the callback still fires with
                    // null so the caller gets an answer.
                    if (mPortName == null) {
                        resultSendCallback(
                                null,
                                mCallback);

                        return;
                    }

                    mPort = StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext);
                }

                // getPort may return no port, and that case is reported like a missing name.
                if (mPort == null) {
                    resultSendCallback(
                            null,
                            mCallback);

                    return;
                }

                // A failed query only nulls the map, so control still falls through to release the
                // opened port below.
                try {
                    firmwareInformationMap = mPort.getFirmwareInformation();
                } catch (StarIOPortException e) {
                    firmwareInformationMap = null;
                }
            } catch (StarIOPortException e) {
                firmwareInformationMap = null;
            }

            // Only a port opened here from a name is released, and the field is cleared so it
            // cannot be used after release.
            if (mPort != null && mPortName != null) {
                try {
                    StarIOPort.releasePort(mPort);
                } catch (StarIOPortException e) {
                    // Do Nothing
                }
                mPort = null;
            }

            resultSendCallback(
                    firmwareInformationMap,
                    mCallback);

            return;
        }
    }

    /**
     * Posts to the main looper so the callback runs on the UI thread whichever thread calls this,
     * and a null callback means the result is dropped.
     */
    private static void resultSendCallback(
            final Map<String, String> firmwareInformationMap,
            final Communication.FirmwareInformationCallback callback
    ) {
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onFirmwareInformation(firmwareInformationMap);
                        }
                    });
        }
    }
}

/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import com.amazon.ebook.util.log.LogFormatter;
import com.amazon.ebook.util.log.LogWriter;

import java.io.InputStream;

public interface DeviceService extends DeviceManager
{
    void resetToFactoryDefaults(boolean shipMode);
    int updateKindleFirmware(boolean updateWithReboot);
    void restartKindle();
    int setLogLevel(int lvl);
    void dumpLog(String file);
    InputStream getLogInputStream(int style);
    LogWriter getOdotLogWriter(LogFormatter formatter);
    boolean isShippingMode();
    boolean isPreGMC();
    boolean isOutOfBoxAuditMode();
    void enableUsbNetwork(boolean fakewand);
    int exec(String command, StringBuffer out, StringBuffer err);
    int exec(String[] command, StringBuffer out, StringBuffer err);
    String getHint();
    boolean isEnabled();
    boolean isValid(char[] password);
    boolean setEnabled(boolean value);
    boolean setHint(String hint);
    boolean setPassword(char[] password);
}

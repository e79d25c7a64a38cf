/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import java.util.Map;

public interface ConnectionUtilities
{
    int ensureConnection(int flags);
    int ensureWifiConnection(int flags);
    int getActiveInterface();
    boolean showWifiNetworks();
    boolean showTurnOnDialog();
    boolean isAudibleAvailable();
    boolean usingAmazonNetworkProxy(Map network);
    boolean setWirelessSwitchState(boolean newstate);
    int getBluetoothState();
    int getCurrentAudioMode();
    int setBluetoothSwitch(boolean power);
    int ensureBluetoothConnection(int flags);
    int updatePlaybackState(int[] info);
    int updateMetaData(String[] info, int[] len);
    String getActiveBtConnection();
}

/*
 * Checks that the connection utilities from the services provider report Wi-Fi and Bluetooth state
 * according to the two switches, flipping both switches and comparing a summary each time.
 */
package com.torvolor.linux.arm;

import static org.junit.Assert.assertEquals;

import com.amazon.ebook.pl.service.ConnectionUtilities;

import org.junit.Test;

public class ConnectionUtilitiesImplTest
{
    /**
     * Joins the Wi-Fi connect result, active interface, Bluetooth connect result and Bluetooth
     * state, so one string compare covers all four.
     */
    private static String state(ConnectionUtilities c)
    {
        return c.ensureWifiConnection(0) + " " + c.getActiveInterface() + " "
            + c.ensureBluetoothConnection(0) + " " + c.getBluetoothState();
    }

    @Test
    public void connectionsFollowTheSwitches()
    {
        ConnectionUtilities c = new SystemServicesProvider().getConnectionUtilities();
        c.setWirelessSwitchState(false);
        c.setBluetoothSwitch(true);
        // With Wi-Fi off and Bluetooth on the summary is 1 0 0 1; reversing both switches must
        // swap every value to 0 1 1 0.
        assertEquals("1 0 0 1", state(c));
        c.setWirelessSwitchState(true);
        c.setBluetoothSwitch(false);
        assertEquals("0 1 1 0", state(c));
    }
}

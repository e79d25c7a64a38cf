package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ConnectionUtilities;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.LogMessage;

import java.util.Map;

public class ConnectionUtilitiesImpl implements ConnectionUtilities
{
    private final static Log LOG = Log.tm("ConnectionUtilities");
	
	private final static LogMessage connUtilsInitFailedMessage = new LogMessage("ConnectionUtilInitFailed",null);

	
	private static final String connUtilsLibraryName = "com.torvolor.linux.arm.connectionutilities";
	
	/**
	 * Flag to check if the initializing of connection util's native code is successfull or not.
	 * 
	 * In case it fails, we re-try to initialize it, based on the value of this flag. 
	 * If we have already failed once, we still should try next time.
	 */
	private static boolean connUtilsFailed = false;
	
	static 
	{
        System.loadLibrary("connutilsjni");
        
    }
	
	/**
	 * A failed init here does not throw; it leaves the flag set so that ensureConnection,
	 * ensureWifiConnection and ensureBluetoothConnection retry before calling native code.
	 */
	ConnectionUtilitiesImpl() {
		if(!initializeConnUtilsNative(connUtilsLibraryName)) {
			LOG.a(connUtilsInitFailedMessage,null,"Error initializing con utils library");
			// Looks like Initialization failed
			// So make sure this flag is set, so that retry happens next time onwards.
			connUtilsFailed = true;
		} else {
			connUtilsFailed = false;
		}
	}

	public int ensureConnection(int flags) 
	{
		
		/**
		 * In case initalizing of native classes happened successfully previously,
		 * we dont have to do anything. But if it failed earlier, we will re-try to initialize it
		 */
		if(connUtilsFailed) { 
			if(!initializeConnUtilsNative(connUtilsLibraryName)) {
				LOG.a(connUtilsInitFailedMessage,null,"Error initializing con utils library");
				// Looks like initialization failed once again.
				// Note : Previous value of connUtilsFailed was already true.
				// No need to set it again
				return 1;
			} 
			connUtilsFailed = false;
		}
	   
		return ensureConnectionNative(flags) ;
	}

	public int ensureWifiConnection(int flags) 
	{
		
		/**
		 * In case initializing of native classes happened successfully previously,
		 * we dont have to do anything. But if it failed earlier, we will re-try to initialize it
		 */
		if(connUtilsFailed) { 
			if(!initializeConnUtilsNative(connUtilsLibraryName)) {
				LOG.a(connUtilsInitFailedMessage,null,"Error initializing con utils library");
				// Looks like initialization failed once again.
				// Note : Previous value of connUtilsFailed was already true.
				// No need to set it again
				return 1;
			}  
			connUtilsFailed = false;
		}
		
		return ensureWifiConnectionNative(flags);
	}

	/**
	 * This and the other methods without a retry call native code even if initialization has
	 * failed.
	 */
	public int getActiveInterface() 
	{
		return getActiveInterfaceNative();
	}
    
    public boolean showWifiNetworks() 
    {
        return showWifiNetworksNative();
    }
    
    public boolean showTurnOnDialog()
    {
        return showTurnOnDialogNative();
    }
  
  public boolean isAudibleAvailable() 
  {
      return isAudibleAvailableNative();
  }

    public boolean usingAmazonNetworkProxy(Map network) 
    {
        return usingAmzonNetworkProxyNative(network);
    }
    
    public boolean setWirelessSwitchState(boolean newstate)
    {
        return setWirelessSwitchStateNative(newstate);
    }
    

	public int getBluetoothState(){
		return getBluetoothStateNative();
	}

	public int getCurrentAudioMode(){
		return getCurrentAudioModeNative();
	}
	
	public int setBluetoothSwitch(boolean power){
		return setBluetoothSwitchNative(power);
	}
	
	public int ensureBluetoothConnection(int flags){
		/**
		 * In case initalizing of native classes happened successfully previously,
		 * we dont have to do anything. But if it failed earlier, we will re-try to initialize it
		 */
		if(connUtilsFailed) { 
			if(!initializeConnUtilsNative(connUtilsLibraryName)) {
				LOG.a(connUtilsInitFailedMessage,null,"Error initializing con utils library");
				// Looks like initialization failed once again.
				// Note : Previous value of connUtilsFailed was already true.
				// No need to set it again
				return 1;
			} 
			connUtilsFailed = false;
		}
	   
		return ensureBluetoothConnectionNative(flags) ;
	}

	public int updatePlaybackState(int[] info){
		return updatePlaybackStateNative(info);
	}

	public int updateMetaData(String[] info, int[] len){
		return updateMetaDataNative(info, len);
	}

	public String getActiveBtConnection(){
		return getActiveBtConnectionNative();
	}
	
	private native static boolean initializeConnUtilsNative(String connUtilsLibraryName);
	
	private native static int ensureConnectionNative(int flags);

	private native static int ensureWifiConnectionNative(int flags);
	
	private native static int getActiveInterfaceNative();
    
    private native static boolean showWifiNetworksNative();
    
    private native static boolean showTurnOnDialogNative();
  
  private native static boolean isAudibleAvailableNative();
    
    private native static boolean  usingAmzonNetworkProxyNative(Map network);
    
    private native static boolean setWirelessSwitchStateNative(boolean newstate);

	private native static int getBluetoothStateNative();

	private native static int getCurrentAudioModeNative();

	private native static int setBluetoothSwitchNative(boolean power);
	
	private native static int ensureBluetoothConnectionNative(int flags);
	
	private native static int updatePlaybackStateNative(int[] info);

	private native static int updateMetaDataNative(String[] info, int[] len);

	private native static String getActiveBtConnectionNative();
	
}

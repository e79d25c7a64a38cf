/*
 * Stand-in for the host framework: the interface of the older service provider, as the framework reaches it.
 */
package com.amazon.ebook.pl;

import com.amazon.ebook.pl.config.StorageConfiguration;
import com.amazon.ebook.pl.service.AudioFileMetadataReader;
import com.amazon.ebook.pl.service.AudioProvider;
import com.amazon.ebook.pl.service.CacheManager;
import com.amazon.ebook.pl.service.ClientManager;
import com.amazon.ebook.pl.service.ClockManager;
import com.amazon.ebook.pl.service.DataManager;
import com.amazon.ebook.pl.service.DeviceManager;
import com.amazon.ebook.pl.service.DisplayManager;
import com.amazon.ebook.pl.service.FileManager;
import com.amazon.ebook.pl.service.GestureManager;
import com.amazon.ebook.pl.service.LocationManager;
import com.amazon.ebook.pl.service.MotionManager;
import com.amazon.ebook.pl.service.NetworkManager;
import com.amazon.ebook.pl.service.PowerManager;
import com.amazon.ebook.pl.service.ReaderManager;
import com.amazon.ebook.pl.service.SensorManager;
import com.amazon.ebook.pl.service.SettingsManager;
import com.amazon.ebook.pl.service.ShadowManager;
import com.amazon.ebook.pl.service.SpeechOutput;
import com.amazon.ebook.pl.service.StorageManager;
import com.amazon.ebook.pl.service.TokenAuthentication;
import com.amazon.ebook.pl.service.TransferManager;
import com.amazon.ebook.pl.service.UserManager;
import com.amazon.ebook.pl.service.WanManager;

import java.io.OutputStream;

public interface h
{
    boolean isAvailable();
    AudioProvider audioService();
    SpeechOutput speechOutputService();
    PowerManager powerService();
    StorageManager storageService();
    WanManager wanService();
    GestureManager sensorService();
    MotionManager motionManager();
    FileManager fileService();
    DataManager dataService();
    ShadowManager shadowService();
    StorageConfiguration storageConfig();
    AudioFileMetadataReader audioFileMetadataService();
    DeviceManager deviceService();
    SettingsManager settingsService();
    ClockManager clockService();
    SensorManager sensorServiceImpl();
    CacheManager cacheService();
    DisplayManager displayService();
    UserManager userService();
    TransferManager transferManager();
    LocationManager locationService();
    ReaderManager readerService();
    NetworkManager networkService();
    TokenAuthentication tokenAuthService();
    OutputStream openLogStream(int handler);
    ClientManager clientService();
}

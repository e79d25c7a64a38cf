/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import java.util.Map;

public interface AudioFileMetadataService extends AudioFileMetadataReader
{
    Map getAudibleFileMetadata(String filename);
    Map getAudioFileMetadata(String filename);
}

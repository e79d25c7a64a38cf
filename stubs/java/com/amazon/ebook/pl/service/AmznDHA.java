/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

public interface AmznDHA
{
    byte[] signData(byte[] in);
    byte[] getPublicKey();
    String getx509Certificates();
}

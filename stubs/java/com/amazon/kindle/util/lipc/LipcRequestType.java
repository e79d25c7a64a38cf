/*
 * Stand-in for the host framework: the types of an IPC bus request.
 */
package com.amazon.kindle.util.lipc;

public class LipcRequestType
{
    public static final LipcRequestType GET_INT = new LipcRequestType("GET_INT");
    public static final LipcRequestType GET_STRING = new LipcRequestType("GET_STRING");
    public static final LipcRequestType SET_INT = new LipcRequestType("SET_INT");
    public static final LipcRequestType SET_STRING = new LipcRequestType("SET_STRING");
    public static final LipcRequestType ACCESS_HASHARRAY = new LipcRequestType("ACCESS_HASHARRAY");

    private final String name;

    private LipcRequestType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}

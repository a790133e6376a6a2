/*
 * Stand-in for the Adjust SDK's log levels, com.adjust.sdk.LogLevel (see Adjust).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, INFO
}

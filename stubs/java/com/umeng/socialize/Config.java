/*
 * Stand-in for the Umeng share SDK's Config (no registry serves the SDK): DEBUG makes the
 * share stand-ins log what they are asked to do.
 */
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}

/*
 * Discards every message, because log has an empty body.
 */
package com.syleto.digger;

public class Logger {
    public static void log(String msg){
    }
}

/*
 * Deprecated checked exception type that adds no members to Exception.
 */
package com.elnetec.sdk.exception;

@Deprecated
public class CrashHandler extends Exception {
}

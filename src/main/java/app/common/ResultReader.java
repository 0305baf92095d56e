/*
 * Single-method contract that parses an nn3 value, taking a SuspendCallback continuation.
 */
package app.common;

import ads_mobile_sdk.nn3;

import coroutine.SuspendCallback;

public interface ResultReader {

	Object parseResult(nn3 value, SuspendCallback continuation);

}

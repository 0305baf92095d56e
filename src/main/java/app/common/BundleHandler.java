/*
 * Single-method contract that parses a Bundle into a result, taking a SuspendCallback
 * continuation.
 */
package app.common;

import android.os.Bundle;

import coroutine.SuspendCallback;

public interface BundleHandler {

	Object parseBundle(Bundle bundle, SuspendCallback continuation);

}

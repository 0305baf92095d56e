/*
 * Final bl1 subclass that passes its five constructor arguments, including a TaskScope, unchanged
 * to bl1.
 */
package app.common;

import ads_mobile_sdk.ax0;
import ads_mobile_sdk.bl1;
import ads_mobile_sdk.kh3;
import ads_mobile_sdk.qr0;
import ads_mobile_sdk.ux2;

import concurrent.TaskScope;

public final class ScopedJobBuilder extends bl1 {
	public ScopedJobBuilder(ux2 ux2, kh3 kh3, ax0 ax0, TaskScope scope, qr0 qr0) {
		super(ux2, kh3, ax0, scope, qr0);
	}
}

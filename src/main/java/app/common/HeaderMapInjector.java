/*
 * Turns each entry of a map into a separately launched job. The constructor hands the scope and
 * map to ScopedMapTask, and both dispatch methods walk this.entries. For each key/value pair they
 * build an fc1 or gc1 job with their extra arguments and launch it in this.scope with EmptyContext
 * through a zj wrapper. They return UnitValue.INSTANCE after the loop, and the continuation is not
 * used.
 */
package app.common;

import ads_mobile_sdk.av0;
import ads_mobile_sdk.fc1;
import ads_mobile_sdk.gc1;
import ads_mobile_sdk.n13;
import ads_mobile_sdk.zj;

import concurrent.ScopeLauncher;
import concurrent.TaskScope;
import coroutine.EmptyContext;
import coroutine.SuspendCallback;
import lang.UnitValue;
import payload.Payload;

import java.util.Map;
import java.util.Set;

import ui.ScopedMapTask;

public final class HeaderMapInjector extends ScopedMapTask implements DriveSignInRunnable {
	public HeaderMapInjector(TaskScope scope, Map map) {
		super(scope, map);
	}
	@Override
	public final Object dispatchEntries(av0 av0, Payload payload, SuspendCallback continuation) {
		// An empty map launches nothing. Keys must be Strings or the cast throws, and launches
		// follow the map's iteration order.
		for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.entries).entrySet()) {
			String str = (String) entry.getKey();
			Object value = entry.getValue();
			fc1 job = new fc1(str, value, null, av0, payload);
			EmptyContext context = EmptyContext.INSTANCE;
			final TaskScope taskScope = (TaskScope) this.scope;

			ScopeLauncher.launch(taskScope, context, null, new zj(job, null), 2);
		}

		return UnitValue.INSTANCE;
	}

	@Override
	public final Object dispatchEntriesForRequest(n13 n13, ads_mobile_sdk.a2_2 a2_2, Payload payload, SuspendCallback continuation) {
		for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.entries).entrySet()) {
			String str = (String) entry.getKey();
			Object value = entry.getValue();
			gc1 job = new gc1(str, value, null, n13, a2_2, payload);
			EmptyContext context = EmptyContext.INSTANCE;
			final TaskScope taskScope = (TaskScope) this.scope;

			ScopeLauncher.launch(taskScope, context, null, new zj(job, null), 2);
		}

		return UnitValue.INSTANCE;
	}
}

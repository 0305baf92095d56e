package com.obdezo.clipboard;

/**
 * Runs an {@link OverlayService} step with an int argument.
 *
 * <ul>
 *   <li><b>0</b> — {@link OverlayService#applyConfigChange(int)}.</li>
 *   <li>other — {@link OverlayService#retryPromotion(int)}.</li>
 * </ul>
 */
public final class OverlayServiceTask implements Runnable {

	public final int mode;
	public final OverlayService service;
	public final int argument;

	/**
	 * mode is the last parameter. argument passes unchanged to whichever step runs.
	 */
	public OverlayServiceTask(OverlayService service, int argument, int mode) {
		this.mode = mode;
		this.service = service;
		this.argument = argument;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				service.applyConfigChange(argument);

				return;

			default:
				service.retryPromotion(argument);

				return;
		}
	}
}

package com.obdezo.clipboard;

/**
 * Runs an {@link OverlayService} step with an int argument.
 *
 * <ul>
 *   <li><b>0</b> — {@link OverlayService#applyConfigChange(OverlayService, int)}.</li>
 *   <li>other — {@link OverlayService#retryPromotion(OverlayService, int)}.</li>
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
				OverlayService.applyConfigChange(service, argument);

				return;

			default:
				OverlayService.retryPromotion(service, argument);

				return;
		}
	}
}

package com.jalrorel.sdk.android;

/**
 * Refreshable which passes a panel to its host.
 */
public final class CommandWrapper implements Refreshable {
	
  /**
   * The listener argument of the constructor is never stored.
   */
  private PanelHost store;
  private Panel command;

	/**
	 * Create a new command wrapper.
	 * 
	 * @param listener
	 *            not used
	 * @param handler
	 *            host which receives the panel
	 * @param command
	 *            panel to pass to the host
	 */
	public CommandWrapper(ScreenHandler listener, PanelHost handler, Panel command) {
		this.store = handler;
		this.command = command;
	}
	
	@Override
	public final void refresh() {
		// Each refresh shows the same panel again on the host.
		this.store.showPanel(this.command);
	}
}

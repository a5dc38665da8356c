package com.jalrorel.sdk.android;

/**
 * What shows the toolkit's panels (the SDK's user gives it): it lays a panel out on its screen (Panel.onLayout),
 * paints it and hands it the input, all of it while the panel is modal.
 */
public interface PanelHost {
	/**
	 * Called with the panel to show; the host lays the panel out before painting it.
	 */
	void showPanel(Panel panel);
}

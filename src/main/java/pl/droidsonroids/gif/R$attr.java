/*
 * Holds three integer attribute constants that R$styleable collects into its arrays.
 */
package pl.droidsonroids.gif;

public final class R$attr {
	private R$attr() {}

	public static final int freezesAnimation = 2130968932;
	public static final int gifSource = 2130968934;
	public static final int isOpaque = 2130968969;
}

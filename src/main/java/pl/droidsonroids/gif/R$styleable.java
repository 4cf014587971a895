package pl.droidsonroids.gif;

public final class R$styleable {
	private R$styleable() {}

	public static final int GifTextureView_gifSource = 0;
	public static final int GifTextureView_isOpaque = 1;
	public static final int GifView_freezesAnimation = 0;
	/**
	 * Index constants above are positions in these arrays; reordering entries breaks lookups.
	 */
	public static final int[] GifTextureView = {
			2130968934, 2130968969
	};
	public static final int[] GifView = {
			2130968932
	};
}

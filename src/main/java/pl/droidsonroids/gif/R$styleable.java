/*
 * Groups attribute constants into arrays, with index constants naming each entry's position.
 */
package pl.droidsonroids.gif;

public final class R$styleable {
	private R$styleable() {}

	public static final int GifTextureView_gifSource = 0;
	public static final int GifTextureView_isOpaque = 1;
	public static final int GifView_freezesAnimation = 0;
	/**
	 * Order matches the index constants: gifSource at 0, isOpaque at 1.
	 */
	public static final int[] GifTextureView = {
			R$attr.gifSource, R$attr.isOpaque
	};
	public static final int[] GifView = {
			R$attr.freezesAnimation
	};
}

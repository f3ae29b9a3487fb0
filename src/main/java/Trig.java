/**
 * Integer trigonometry for animations.
 */
public final class Trig {
	private Trig() {}

/**
 * Sine of an angle in 1/65536 of a turn, scaled by 64. For example, 16384 (a quarter turn)
 * gives 64.
 */
	public static int sin(int angle)
	{
		return (int) Math.floor(Math.sin(angle * Math.PI / 32768) * 64 + 0.5);
	}
}

/**
 * Design size of the screens, 176 x 208, and where that area starts in the view.
 */
public interface ScreenMetrics {
	int WIDTH = 176;
	int HEIGHT = 208;
	int originX = 0;
	int originY = 0;
}

/*
 * Projectile is one slanted or vertical line segment that falls through a rectangle shared by
 * every instance. setBounds sets that size before spawn places segments at random just above it.
 * Each advance moves the segment 36 pixels down, and sideways for wind, until its start passes the
 * bottom edge. draw skips segments that are wholly above the area or to either side of it.
 */
package unnamed;

final class Projectile {
	
	/**
	 * x,y表示线段起点坐标
	 * spanX,spanY表示线段终点相对起点的偏移
	 */
	private int x, y;
	
	private int spanX, spanY;
	
	private int dx, dy;
	
	private static int areaWidth;
	
	private static int areaHeight;
	
	private boolean active;
	
	static void setBounds(int boundWidth, int boundHeight) {
		areaWidth = boundWidth;
		areaHeight = boundHeight;
	}
	
	final boolean isActive() {
		return active;
	}

	final void deactivate() {
		active = false;
	}

	/**
	 * Wind 0 falls straight down. Wind 4 starts one area width to the right and drifts 36 left per
	 * step; wind 8 mirrors that. Any other wind value leaves spanX and dx as they were.
	 */
	final void spawn(int wind) {
		active = true;
		// 随机生成初始位置
		final int len = 10 + Random.nextInt(20);
		int left = Random.nextInt(areaWidth);
		final int top = Random.nextInt(areaHeight) - areaHeight;
        this.spanY = len;
        this.dy = 36;
        // 0: 竖直下落，4: 从右向左斜落，8: 从左向右斜落
        if (wind == 0) {
            this.spanX = 0;
            this.dx = 0;
        } else if (wind == 4) {
            left += areaWidth;
            this.spanX = -len;
            this.dx = -36;
        } else if (wind == 8) {
            left -= areaWidth;
            this.spanX = len;
            this.dx = 36;
        }
        this.x = left;
        this.y = top;
	}

	/**
	 * Only the start point is tested; once its y reaches areaHeight the segment becomes inactive
	 * and false is returned.
	 */
	final boolean advance() {
		this.x += dx;
		this.y += dy;
		if (this.y >= areaHeight) {
			this.active = false;
			return false;
		}
		return true;
	}
	
	/**
	 * Skips drawing while the lower end is at or above the top edge, or while the segment lies
	 * wholly left of 0 or right of areaWidth.
	 */
	final void draw(Painter g) {
		int x0 = x;
		int y0 = y;
		int x1 = x + spanX;
		int y1 = y + spanY;
		if (y1 <= 0) return;
		
        int left;
        int right;
        if (x0 > x1) {
			left = x1;
            right = x0;
        } else {
			left = x0;
            right = x1;
		}
		if (right <= 0 || left >= areaWidth) return;
        
		g.drawLine(x0, y0, x1, y1);
	}
}

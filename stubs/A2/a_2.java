// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its banner AdSize.
package A2;

/** A banner size in dp. */
public final class a_2 {
    public static final a_2 BANNER = new a_2(320, 50);
    public static final a_2 LARGE_BANNER = new a_2(320, 100);

    private final int width;
    private final int height;

    public a_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

/*
 * Converts between angles and values on several linear scales (percent 0 to 100, a 0 to 70 scale,
 * a 0 to 38 scale and a 0 to 15 output), each scale using an angle span read once from a view
 * class. It also forwards a level and two mode values to PlayerServiceClient.
 */
package unnamed;

public class AngleConverter {

    /**
     * Read once when the class loads; every conversion below is a plain proportion against one of
     * these spans.
     */
    private static final double percentRange, barRange, scaleRange, dialRange;
    static {
        percentRange = DialPointerView.getAngleRange();
        barRange = RotaryDialView.getAngleRange();
        scaleRange = DialCoverView.getAngleRange();
        dialRange = DialCoverView.getAngleRange();
    }

    public static double percentToAngle(final double percent) {
        // Linear, so 100 percent gives the whole percentRange and 50 gives half of it.
        return percentRange /100 * percent;
    }

    public static double angleToPercent(final double angle) {
        return 100 /percentRange * angle;
    }

    public static double barToAngle(final double db) {
        return barRange /70 * db;
    }

    public static double angleToBar(final double angle) {
        // Any angle whose magnitude is below one bar segment snaps to 0; larger angles use the
        // inverse of barToAngle, so barRange maps back to 70.
        return Math.abs(angle) < RotaryDialView.getBAR_SEGMENT_ANGLE() ? 0 : 70 /barRange * angle;
    }

    public static double scaleToAngle(final double scale) {
        return scaleRange /38 * scale;
    }

    public static double angleToScale(final double angle) {
        return 38 /scaleRange * angle;
    }

    public static double angleToDial(final double angle) {
        return 15 /dialRange * angle;
    }

    public static void setLevel(final int level) {
        // The level passes through levelToDegrees before it reaches the player service.
        PlayerServiceClient.setVolumeBalance(levelToDegrees(level));
    }

    public static void setDisplayMode(final int mode) {
        PlayerServiceClient.setBassEffectLevel(mode);
    }

    public static void setOverlayMode(final int mode) {
        PlayerServiceClient.setTrebleEffectLevel(mode);
    }

    /**
     * Subtracts 35 so that level 35 becomes 0, then swaps the differences ±31 to ±35 for fixed
     * degrees; every other difference is returned unchanged. For example, level 70 gives 35 and
     * then 96, level 4 gives -31 and then -40, and level 40 gives 5.
     */
    public static int levelToDegrees(final int level){
        int degree = level - 35;
        switch (degree){
            case  35: degree = 96;
                break;
            case 34: degree = 80;
                break;
            case 33: degree = 60;
                break;
            case 32: degree = 50;
                break;
            case 31: degree = 40;
                break;
            case -35: degree = -96;
                break;
            case -34: degree = -80;
                break;
            case -33: degree = -60;
                break;
            case -32: degree = -50;
                break;
            case -31: degree = -40;
                break;
        }
        return degree;
    }
}

/*
 * Resource ids that NavigationScreen.toManeuver passes to IconCompat.createWithResource.
 */
package app.navigation;

public abstract class ManeuverIcons {

    public static int arrive = 2131231182;
    public static int straight = 2131231183;
    public static int turnLeft = 2131231184;
    public static int turnRight = 2131231185;

}

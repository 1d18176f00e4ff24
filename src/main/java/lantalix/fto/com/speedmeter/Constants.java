/*
 * Shared names for the preferences file, its keys and the three stored unit values, which the main
 * and options screens use to read and write settings.
 */
package lantalix.fto.com.speedmeter;

public class Constants {

    public static final String PREFNAME = "preferences";
    public static final String FRAME = "frame";
    public static final String MAXSPEED = "maxSpeed";
    public static final String KILOMETER = "kilometer";
    public static final String METER = "meter";
    public static final String MILE = "mile";
    public static final String ISMAXSPEEDENABLE = "isMaxSpeedEnable";
    public static final String ISGRAPHENABLE = "isGraphEnable";

}

/*
 * Turns GPS speeds in metres per second into m/s, miles per hour (× 2.236) or kilometres per hour
 * (× 3.6).
 */
package lantalix.fto.com.speedmeter;

public class Converter {

    public float toSI(float speed) {
        // M/S
        return speed;
    }

    public float toMile(float speed) {
        // MPH
        return speed * 2.236f;
    }

    public float toKilometer(float speed) {
        // km/H
        return speed * 3.6f;
    }
}

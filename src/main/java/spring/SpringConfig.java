/*
 * Holds the tension and friction that Spring reads on every advance. fromBouncinessAndSpeed
 * derives tension from bounciness and friction from speed through StyleableAttrs, and DEFAULT uses
 * 40 and 7.
 */
package spring;

import app.tortavex.StyleableAttrs;

public class SpringConfig {
    public static SpringConfig DEFAULT = fromBouncinessAndSpeed(40.0d, 7.0d);

    public double friction;
    public double tension;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    public static SpringConfig fromBouncinessAndSpeed(double bounciness, double speed) {
        return new SpringConfig(StyleableAttrs.scaleLarge(bounciness), StyleableAttrs.scaleSmall(speed));
    }
}

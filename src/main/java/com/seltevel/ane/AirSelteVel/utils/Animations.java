/*
 * Defines an empty class whose only member is a no-argument constructor.
 */
package com.seltevel.ane.AirSelteVel.utils;

public class Animations {

    public Animations() {

    }
}

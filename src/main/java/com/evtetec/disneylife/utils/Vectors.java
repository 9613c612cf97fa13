/*
 * Provides a mutable 2D vector: set, add and normalize change the instance and return it so calls
 * can chain, while multiply and randomizeVelocityDirection build a new vector and leave their
 * input as it is.
 */
package com.evtetec.disneylife.utils;

import java.util.Random;

public class Vectors {

    /**
     * A 2D vector for positions, velocities and forces; the operations change it in place.
     */
    public static class Vector2 {
        /**
         * Static, so one generator serves every vector.
         */
        private static final Random RANDOM = new Random();

        public double x;
        public double y;

        public Vector2(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public Vector2(Vector2 other) {
            this(other.x, other.y);
        }

        public Vector2 set(double x, double y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Vector2 add(Vector2 other) {
            this.x += other.x;
            this.y += other.y;
            return this;
        }

        /**
         * Euclidean length: (3, 4) gives 5.
         */
        public double length() {
            return Math.sqrt(x * x + y * y);
        }

        /** Scales to length 1; a zero vector stays zero. */
        public Vector2 normalize() {
            double length = length();
            // Skipping a zero length avoids dividing 0 by 0, which would make both parts NaN.
            if (length > 0) {
                this.x /= length;
                this.y /= length;
            }
            return this;
        }

        public static Vector2 multiply(Vector2 vector, double factor) {
            return new Vector2(vector.x * factor, vector.y * factor);
        }

        /** The same speed in a random direction. */
        public static Vector2 randomizeVelocityDirection(Vector2 velocity) {
            // Only the magnitude carries over: (3, 4) keeps speed 5 at an angle drawn evenly from
            // [0, 2π).
            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            double speed = velocity.length();
            return new Vector2(speed * Math.cos(angle), speed * Math.sin(angle));
        }

        @Override
        public String toString() {
            return "(" + x + ", " + y + ")";
        }
    }
}

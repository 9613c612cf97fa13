package com.evtetec.disneylife.utils;

public class Easing
{
    /**
     * At t=0 each returns b and at t=d returns b+c; easeInOut gives b+c/2 at t=d/2. A d of zero
     * yields NaN or infinite values.
     */
    public static class Sine
    {
        // t: current time, b: beginning value, c: change in value, d: duration
        public static float easeIn (float t, float b, float c, float d)
        {
            return -c * (float)Math.cos(t/d * (Math.PI/2)) + c + b;
        }

        public static float easeOut (float t, float b, float c, float d)
        {
            return c * (float)Math.sin(t/d * (Math.PI/2)) + b;
        }

        public static float easeInOut (float t, float b, float c, float d)
        {
            return -c/2 * ((float)Math.cos(Math.PI*t/d) - 1) + b;
        }
    }
}

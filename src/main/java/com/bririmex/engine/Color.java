/*
 * An RGBA colour with float channels that normally run from 0 to 1. It can be built from floats,
 * from 0..255 ints, from a packed 0xRRGGBB int, from a hex string, or from HSV. rgb() packs the
 * colour back into a 24-bit int without alpha. setHSV and the mix overloads change the colour in
 * place, and both leave alpha alone except where mix blends it.
 */
package com.bririmex.engine;

public class Color {
    public float r;
    public float g;
    public float b;
    public float a;

    /**
     * Defaults to opaque white.
     */
    public Color() {
        r = 1.0f;
        g = 1.0f;
        b = 1.0f;
        a = 1.0f;
    }

    public Color(float _red, float _green, float _blue, float _alpha) {
        r = _red;
        g = _green;
        b = _blue;
        a = _alpha;
    }

    public Color(float _red, float _green, float _blue) {
        r = _red;
        g = _green;
        b = _blue;
        a = 1;
    }

    /**
     * Java picks this overload for int arguments, which are scaled down from 0..255. For example,
     * (255, 128, 0, 255) gives r 1.0, g about 0.502, b 0 and a 1.0.
     */
    public Color(int r, int g, int b, int a) {
        this.r = r / 255.0f;
        this.g = g / 255.0f;
        this.b = b / 255.0f;
        this.a = a / 255.0f;
    }

    public Color(int r, int g, int b) {
        this.r = r / 255.0f;
        this.g = g / 255.0f;
        this.b = b / 255.0f;
        this.a = 1;
    }

    public Color(Color c) {
        r = c.r;
        g = c.g;
        b = c.b;
        a = c.a;
    }

    /**
     * For "#FF8000", the '#' is removed and the rest is parsed in base 16 to 0xFF8000, giving r =
     * 0xFF/255 = 1.0, g = 0x80/255 ≈ 0.502 and b = 0. Alpha is always 1.
     */
    public Color(String hex) {
        hex = hex.replace("#", "");
        int color = Integer.parseInt(hex, 16);
        r = (color >> 16) / 255.0f;
        g = ((color >> 8) & 0xFF) / 255.0f;
        b = (color & 0xFF) / 255.0f;
        a = 1;
    }

    public Color(int color) {
        r = red(color);
        g = green(color);
        b = blue(color);
        a = 1;
    }

    /**
     * The red byte is not masked, so the input's top 8 bits must be zero for the result to stay
     * within 0..1.
     */
    static float red(int color) {
        return (color >> 16) / 255.0f;
    }

    static float green(int color) {
        return ((color >> 8) & 0xFF) / 255.0f;
    }

    static float blue(int color) {
        return (color & 0xFF) / 255.0f;
    }

    /**
     * Each channel is scaled to 0..255 and truncated, then shifted in as red, green, blue. For
     * example, g 0.502 becomes 128, and r 1, g 0.502, b 0 packs to 0xFF8000.
     */
    public int rgb() {

        int result = 0;

        result += (int) (r * 255);
        result = result << 8;
        result += (int) (g * 255);
        result = result << 8;
        result += (int) (b * 255);

        return result;
    }

    public void set(Color c) {
        r = c.r;
        g = c.g;
        b = c.b;
        a = c.a;
    }

    public void set(float _red, float _green, float _blue, float _alpha) {
        r = _red;
        g = _green;
        b = _blue;
        a = _alpha;
    }

    public void set(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = 1.0f;
    }

    public void set(int r, int g, int b, int a) {
        this.r = r / 255.0f;
        this.g = g / 255.0f;
        this.b = b / 255.0f;
        this.a = a / 255.0f;
    }

    public void set(int r, int g, int b) {
        this.r = r / 255.0f;
        this.g = g / 255.0f;
        this.b = b / 255.0f;
        this.a = 1.0f;
    }

    /**
     * The arguments arrive in a, r, g, b order and are reordered for the int constructor, so they
     * are scaled from 0..255.
     */
    public static Color argb(int a, int r, int g, int b) {
        Color color = new Color(r, g, b, a);
        return color;
    }

    /**
     * Hue is in degrees, and saturation and value run from 0 to 100. Alpha is never changed here.
     */
    public void setHSV(int hue, int saturation, int value) {
        float brightness = value / 100.0f;
        // With zero saturation the colour is a grey at the given brightness, whatever the hue.
        if (saturation <= 0.0) {
            r = brightness;
            g = brightness;
            b = brightness;
        } else {
            float hh = hue;
            if (hh >= 360.0) hh = 0.0f;
            // hh picks one of six 60-degree sectors, and ff is the position within it. For hue 90,
            // saturation 100 and value 100, hh is 1.5, so i is 1 and ff is 0.5. That gives p 0, q
            // 0.5 and t 0.5, so case 1 yields r 0.5, g 1, b 0.
            hh /= 60.0;
            long i = (long) hh;
            float ff = hh - i;
            float p = brightness * (1.0f - saturation / 100.0f);
            float q = brightness * (1.0f - (saturation / 100.0f * ff));
            float t = brightness * (1.0f - (saturation / 100.0f * (1.0f - ff)));

            switch ((int) i) {
                case 0:
                    r = brightness;
                    g = t;
                    b = p;
                    break;
                case 1:
                    r = q;
                    g = brightness;
                    b = p;
                    break;
                case 2:
                    r = p;
                    g = brightness;
                    b = t;
                    break;

                case 3:
                    r = p;
                    g = q;
                    b = brightness;
                    break;
                case 4:
                    r = t;
                    g = p;
                    b = brightness;
                    break;
                case 5:
                // Any sector above 4 uses the case 5 formula.
                default:
                    r = brightness;
                    g = p;
                    b = q;
                    break;
            }
        }
    }

    /**
     * The int overloads scale to 0..1 and, when no alpha is given, blend towards full alpha.
     */
    public void mix(int _red, int _green, int _blue, float t) {
        this.mix(_red / 255.0f, _green / 255.0f, _blue / 255.0f, 1.0f, t);
    }

    public void mix(int _red, int _green, int _blue, int _alpha, float t) {
        this.mix(_red / 255.0f, _green / 255.0f, _blue / 255.0f, _alpha / 255.0f, t);
    }

    public void mix(float _red, float _green, float _blue, float t) {
        this.mix(_red, _green, _blue, 1, t);
    }

    public void mix(Color color, float t) {
        this.mix(color.r, color.g, color.b, color.a, t);
    }

    /**
     * t is the weight kept from this colour: 1 keeps it and 0 replaces it with the argument. For
     * example, r 1.0 mixed with 0.0 at t 0.25 gives 1.0*0.25 + 0.75*0 = 0.25.
     */
    public void mix(float _red, float _green, float _blue, float _alpha, float t) {
        float _t = 1.0f - t;

        this.r = this.r * t + _t * _red;
        this.g = this.g * t + _t * _green;
        this.b = this.b * t + _t * _blue;
        this.a = this.a * t + _t * _alpha;
    }
}

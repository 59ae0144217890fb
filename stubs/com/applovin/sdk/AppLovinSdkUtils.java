/* Stand-in for the AppLovin SDK's AppLovinSdkUtils: only the Size value class the project uses. */
package com.applovin.sdk;

/**
 * Unlike AppLovin's class, this stub has no static helpers such as dpToPx or isTablet.
 */
public class AppLovinSdkUtils {

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Size)) return false;
            Size size = (Size) other;
            return width == size.width && height == size.height;
        }

        @Override
        public int hashCode() {
            return 31 * width + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }
}

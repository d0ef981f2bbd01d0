/*
 * Multiplies a height by a fixed ratio and truncates toward zero, e.g. 1000 gives 349 for banners
 * and 1414 for popups.
 */
package sources.main.helper;

public class ViewHelper {

    public static int getBannerFormatHeight(int height) {
        return (int) (height * 0.3490136570561457);
    }

    public static int getPopupFormatHeight(int height) {
        return (int) (height * 1.4142857142857144);
    }
}

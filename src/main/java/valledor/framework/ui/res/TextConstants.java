/*
 * Declares twenty-six private static String fields, textA through textZ, and no methods, so only
 * code inside this class could read them.
 */
package valledor.framework.ui.res;

public final class TextConstants {
    private static String textA = "", textB = "", textC = "", textD = "", textE = "", textF = "", textG = "", textH = "";
    private static String textI = "", textJ = "", textK = "", textL = "", textM = "", textN = "";
    private static String textO = "", textP = "", textQ = "", textR = "", textS = "", textT = "";
    private static String textU = "", textV = "", textW = "", textX = "";
    private static String textY = "", textZ = "";
}

/*
 * Holds integer constants named after attributes, which other code uses as fixed resource
 * identifiers; the class has no state or behaviour beyond these values.
 */
package app.ids.appcompat;

/**
 * Each field is a public static final int set from a literal, so the Java compiler copies the
 * value into every class that reads it, and a changed value only reaches those classes once they
 * are recompiled.
 */
public final class AttrResourceIds {
    public static final int alpha = 2130903082;

    public static final int coordinatorLayoutStyle = 2130903296;

    public static final int font = 2130903453;

    public static final int fontProviderAuthority = 2130903455;

    public static final int fontProviderCerts = 2130903456;

    public static final int fontProviderFetchStrategy = 2130903457;

    public static final int fontProviderFetchTimeout = 2130903458;

    public static final int fontProviderPackage = 2130903459;

    public static final int fontProviderQuery = 2130903460;

    public static final int fontStyle = 2130903462;

    public static final int fontVariationSettings = 2130903463;

    public static final int fontWeight = 2130903464;

    public static final int keylines = 2130903545;

    public static final int layout_anchor = 2130903555;

    public static final int layout_anchorGravity = 2130903556;

    public static final int layout_behavior = 2130903557;

    public static final int layout_dodgeInsetEdges = 2130903602;

    public static final int layout_insetEdge = 2130903611;

    public static final int layout_keyline = 2130903612;

    public static final int statusBarBackground = 2130903852;

    public static final int ttcIndex = 2130904022;
}

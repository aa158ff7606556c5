/*
 * Holds integer constants named after text appearance and widget styles, giving other code fixed
 * identifiers where a style resource is expected.
 */
package app.ids.appcompat;

/**
 * Each value is a compile-time constant and is inlined at its use sites.
 */
public final class CompatStyleResourceIds {
    public static final int TextAppearance_Compat_Notification = 2131755430;

    public static final int TextAppearance_Compat_Notification_Info = 2131755431;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131755432;

    public static final int TextAppearance_Compat_Notification_Time = 2131755433;

    public static final int TextAppearance_Compat_Notification_Title = 2131755434;

    public static final int Widget_Compat_NotificationActionContainer = 2131755756;

    public static final int Widget_Compat_NotificationActionText = 2131755757;

    public static final int Widget_Support_CoordinatorLayout = 2131756029;
}

// Stand-in for RxPermissions' Permission: one runtime permission and whether the app holds it.
package com.luck.picture.lib.permissions;

/**
 * The state of one permission when it was asked for.
 */
public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}

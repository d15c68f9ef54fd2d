package com.lorrizo.hurdlex.inherit;

/**
 * Fragments may implement this interface when requiring some permissions to be granted.
 */
public interface PermissionsFragment {

    /**
     * Return a string array containing permissions required from this object's parent Activity.
     */
    String[] requiredPermissions();
}

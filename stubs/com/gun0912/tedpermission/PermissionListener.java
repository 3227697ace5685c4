package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stand-in for TedPermission's listener (the library is not served by Maven Central).
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}

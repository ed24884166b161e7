// Stand-in for Nammu's PermissionCallback (not served here): the answer to a permission request.
package pl.tajchert.nammu;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}

/*
 * Contract for asking for document permission and displaying a text message.
 */
package norvomex.antivirus;

public interface PermissionHandler {

    void askForDocumentPermission();

    void showMessage(String message);
}

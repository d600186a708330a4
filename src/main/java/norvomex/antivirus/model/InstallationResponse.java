package norvomex.antivirus.model;

/**
 * Reply of appinstallation.php; only its arrival is used.
 */
public class InstallationResponse {
}
